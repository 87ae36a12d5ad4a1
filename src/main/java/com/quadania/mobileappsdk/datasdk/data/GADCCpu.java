package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 采集 CPU 信息：核数与 /proc/cpuinfo 中的型号
 */
public class GADCCpu extends GADCIData {

    public GADCCpu(Context context) {
        super(context);
    }

    @Override
    public GADCHashMap build() {
        dataMap.clear();
        dataMap.put("cpu_cores", Runtime.getRuntime().availableProcessors());
        dataMap.put("cpu_name", cpuName());
        return dataMap;
    }

    /**
     * The first "Hardware" or "model name" line of /proc/cpuinfo, or "" when there is none.
     */
    private static String cpuName() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("Hardware") || line.startsWith("model name")) {
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
        }
        return "";
    }
}
