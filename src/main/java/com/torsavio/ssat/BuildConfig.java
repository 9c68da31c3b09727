package com.torsavio.ssat;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.torsavio.ssat";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.18.0";
  public static final int VERSION_CODE = 106;
}
