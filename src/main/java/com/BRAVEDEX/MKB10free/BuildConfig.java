package com.BRAVEDEX.MKB10free;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
