package com.brareno.android.tournament.prod;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.sampleleaguecup.sport.android";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "whitelabel";
    public static final int VERSION_CODE = 1441207125;
    public static final String VERSION_NAME = "3.1.10";
}
