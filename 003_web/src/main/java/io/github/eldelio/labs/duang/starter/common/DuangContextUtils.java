package io.github.eldelio.labs.duang.starter.common;

public class DuangContextUtils {

    public static final String APP_NAME_PROPERTY = "app.name";

    public static final String DEFAULT_APP_NAME = "application";

    /**
     * The name the application was launched with (-Dapp.name=...), never null.
     */
    public static String getAppName() {
        return System.getProperty(APP_NAME_PROPERTY, DEFAULT_APP_NAME);
    }
}
