/**
 * Declares the APIUtils module, exports its package and registers APIUtilsFactory as the service
 * provider of IAPIUtilsFactory.
 */
module APIUtils {
    // Dependencies
    requires ConstantsUtil;
    requires ICommonBaseUtils;
    requires CommonBaseUtils;
    requires java.net.http;
    requires org.slf4j;
    requires IAPIUtils;
    requires org.jetbrains.annotations;

    exports com.bh.at.apiutils;

    provides com.bh.at.iapiutils.IAPIUtilsFactory with
            com.bh.at.apiutils.APIUtilsFactory;
}
