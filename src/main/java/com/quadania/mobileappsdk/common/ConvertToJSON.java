package com.quadania.mobileappsdk.common;

import org.json.JSONArray;

/**
 * Table to JSON text.
 */
public class ConvertToJSON {

    /**
     * Each row becomes an array of its strings: [["a","b"],["c"]].
     */
    public static String array2json(String[][] rows) {
        JSONArray array = new JSONArray();
        if (rows != null) {
            for (String[] row : rows) {
                JSONArray line = new JSONArray();
                if (row != null) {
                    for (String cell : row) {
                        line.put(cell);
                    }
                }
                array.put(line);
            }
        }
        return array.toString();
    }
}
