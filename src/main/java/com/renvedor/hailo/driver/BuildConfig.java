package com.renvedor.hailo.driver;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvedor.hailo.driver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BetaBuild";
  public static final int VERSION_CODE = 26080110;
  public static final String VERSION_NAME = "26.08.01-10";
  public static final String BASE_URL = "https://test.backend.example";
  public static final boolean USE_GPS_PREFERRED = true;
  public static final String TRACKING_MODE_NAME = "GPS-PREF";
}
