package com.zalrafen.myndyou;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrafen.myndyou";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "PRODUCTION";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "1.69";
  public static final String MYNDYOU_BASE_URL = " https://mobile-prod.sampleapp.example/appapi/";
  public static final String LOGS_BASE_URL = "https://api.coralogix.com/api/v1/logs/";
  public static final boolean SHOULD_RECORDING_PHONE_CALL_VOICE = true;
  public static final boolean IS_LORVIVEL_ENABLED = false;
}
