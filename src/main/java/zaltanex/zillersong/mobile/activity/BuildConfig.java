package zaltanex.zillersong.mobile.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "zaltanex.zillersong.mobile.activity";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 221;
  public static final String VERSION_NAME = "6.106.2";
}
