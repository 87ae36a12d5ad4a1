package com.quadania.fir.eagle;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
