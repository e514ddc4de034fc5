/*
 * Stand-in for Tencent MTA's StatConfig (the SDK is not served by any package registry here).
 * Only the members the app calls. There is no remote configuration: a custom property is always
 * its default, and the report strategy is only kept.
 */
package com.tencent.stat;

public class StatConfig {
    private static StatReportStrategy strategy = StatReportStrategy.PERIOD;
    private static int sendPeriodMinutes;

    public static String getCustomProperty(String key, String defaultValue) {
        return defaultValue;
    }

    public static void setStatSendStrategy(StatReportStrategy reportStrategy) {
        strategy = reportStrategy;
    }

    public static void setSendPeriodMinutes(int minutes) {
        sendPeriodMinutes = minutes;
    }
}
