package io.github.eldelio.labs.duang.starter.common;

public class DuangContextUtils {

    /**
     * The name the application was launched with (-Dapp.name=...), "application" when none; never
     * null.
     */
    public static String getAppName() {
        return System.getProperty("app.name", "application");
    }
}
