// Stand-in for the module ConstantsUtil, which APIUtils requires but does not hold.
package com.bh.constutil;

/**
 * The shared constants: only the ones APIUtils uses.
 */
public final class Const {
    public static final String COLON = ":";

    private Const() {
    }
}
