package com.quaviro.money_base;

/**
 * Resource ID constants; values must match the compiled resource table.
 */
public final class R$xml {
    public static final int file_paths = 2131755008;

    private R$xml() {
    }
}
