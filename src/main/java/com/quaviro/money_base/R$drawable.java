package com.quaviro.money_base;

/**
 * Resource ID constants; values must match the compiled resource table.
 */
public final class R$drawable {
    public static final int ad_tag = 2131165274;

    private R$drawable() {
    }
}
