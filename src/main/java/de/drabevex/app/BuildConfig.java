package de.drabevex.app;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "de.drabevex.app";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "eltern";
    public static final int VERSION_CODE = 46;
    public static final String VERSION_NAME = "1.2.5";
    public static final String APP_CENTER_SECRET = "YOUR_APP_CENTER_SECRET";
    public static final String OPT_IN_URL = "elternwrapperapp://privacy/optin";
    public static final String OPT_OUT_URL = "elternwrapperapp://privacy/optout";
}
