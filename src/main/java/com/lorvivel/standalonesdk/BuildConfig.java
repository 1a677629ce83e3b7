package com.lorvivel.standalonesdk;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.lorvivel.standalonesdk";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "see";
  public static final int MIN_SDK_VERSION = 19;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorvivel.standalonesdk";
  public static final int VERSION_CODE = 495;
  public static final String VERSION_NAME = "5.6.10";
}
