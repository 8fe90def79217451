package com.MimeTor.SHinTaiwanapp;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
