/*
 * Stand-in for Tencent MTA's StatReportStrategy (not served here): the strategy the app names.
 */
package com.tencent.stat;

public enum StatReportStrategy {
    PERIOD
}
