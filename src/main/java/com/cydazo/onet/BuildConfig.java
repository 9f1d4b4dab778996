package com.cydazo.onet;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
