package com.mimenia.procharts;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mimenia.procharts.blue";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "blue";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.1.3";
}
