package com.quadania.mobileappsdk.datasdk.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * 采集基站信息（GADCWrappedData 按类名反射调用）：运营商 mcc/mnc，GSM 的 lac/cid
 */
public class GADCBaseStation extends GADCIData {

    public GADCBaseStation(Context context) {
        super(context);
    }

    @SuppressLint("MissingPermission")
    @Override
    public GADCHashMap build() {
        dataMap.clear();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getNetworkOperator();
        if (operator != null && operator.length() > 3) {
            dataMap.put("mcc", operator.substring(0, 3));
            dataMap.put("mnc", operator.substring(3));
        }
        try {
            CellLocation location = tm.getCellLocation();
            if (location instanceof GsmCellLocation) {
                dataMap.put("lac", ((GsmCellLocation) location).getLac());
                dataMap.put("cid", ((GsmCellLocation) location).getCid());
            }
        } catch (SecurityException e) {
            // no location permission: the cell is left out
        }
        return dataMap;
    }
}
