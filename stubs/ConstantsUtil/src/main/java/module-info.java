/**
 * Stand-in for the module ConstantsUtil that APIUtils requires but does not hold.
 */
module ConstantsUtil {
    exports com.bh.constutil;
}
