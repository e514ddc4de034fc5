package com.quaviro.money_base;

/**
 * Resource ID constants; values must match the compiled resource table.
 */
public final class R$string {
    public static final int app_name = 2131558461;

    private R$string() {
    }
}
