// Stand-in for the module ConstantsUtil, which APIUtils requires but does not hold.
package com.bh.constutil;

/**
 * The process helpers: only the ones APIUtils uses.
 */
public final class Util {
    private Util() {
    }

    /**
     * Reports the exception on standard error, then ends the process with the given status.
     */
    public static void exit(final int status, final Exception ex) {
        ex.printStackTrace();
        System.exit(status);
    }
}
