package br.com.solvovia.ilocate.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "br.com.solvovia.ilocate.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 20181112;
  public static final String VERSION_NAME = "2.12.7.0";
  public static final String HOST = "https://api.delivery-app.example/";
  public static final String MQTT = "tcp://mqtt.delivery-app.example:1884";
}
