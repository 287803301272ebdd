/**
 * Stand-in for the module IAPIUtils that APIUtils requires but does not hold: the interfaces of
 * APIUtils, only.
 */
module IAPIUtils {
    requires transitive ICommonBaseUtils;
    requires transitive java.net.http;

    exports com.bh.at.iapiutils;
}
