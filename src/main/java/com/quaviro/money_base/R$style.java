package com.quaviro.money_base;

/**
 * Resource ID constants; values must match the compiled resource table.
 */
public final class R$style {
    public static final int AdLoad = 2131623936;
    public static final int AppTheme1 = 2131623948;

    private R$style() {
    }
}
