/**
 * Stand-in for the module ICommonBaseUtils that APIUtils requires but does not hold.
 */
module ICommonBaseUtils {
    exports com.bh.icommonbaseutils;
}
