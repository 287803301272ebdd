/**
 * Stand-in for the module CommonBaseUtils that APIUtils requires but does not hold: its JSON and
 * MIME helpers, over org.json and everit-json-schema.
 */
module CommonBaseUtils {
    requires transitive ICommonBaseUtils;
    requires org.json;
    requires everit.json.schema;

    exports com.bh.commonbaseutils;
}
