package com.galbevel.sdk.utils;

import java.io.File;

public class GSortUtils {

    /** Sorts the files in place, the oldest (least recently modified) first. */
    public static void bubbleSort(File[] files) {
        for (int i = 0; i < files.length - 1; i++) {
            for (int j = 0; j < files.length - 1 - i; j++) {
                if (files[j].lastModified() > files[j + 1].lastModified()) {
                    File t = files[j];
                    files[j] = files[j + 1];
                    files[j + 1] = t;
                }
            }
        }
    }
}
