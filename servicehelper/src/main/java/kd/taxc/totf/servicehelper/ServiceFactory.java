/*
 * Resolves a service name to an implementation class name from a fixed table and returns the
 * container's singleton for that class. Names are matched exactly, and any name missing from the
 * table raises a RuntimeException.
 */
package kd.taxc.totf.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.instance.Instance;

public class ServiceFactory {

    /**
     * Filled only by the static block. Keys are the names getService accepts and values are fully
     * qualified class names.
     */
    private static Map<String, String> serviceMap =new ConcurrentHashMap<String, String>();

    static {
        serviceMap.put("DeclareService", "kd.taxc.totf.mservice.declare.DeclareServiceImpl");
        serviceMap.put("TaxableListQueryService", "kd.taxc.totf.mservice.taxrange.TaxableListQueryServiceImpl");
        serviceMap.put("WaterFundTaxbookDataUpgradeService", "kd.taxc.totf.mservice.upgrade.WaterFundTaxbookDataUpgradeService");
        serviceMap.put("OthersTaxbookDataUpgradeService", "kd.taxc.totf.mservice.upgrade.OthersTaxbookDataUpgradeService");
        serviceMap.put("JsxzsyTaxbookDataUpgradeService", "kd.taxc.totf.mservice.upgrade.JsxzsyTaxbookDataUpgradeService");
        serviceMap.put("InvoiceNameUpgradeService","kd.taxc.totf.mservice.upgrade.InvoiceNameUpgradeService");
    }


    public static Object getService(String serviceName) {
        String className = serviceMap.get(serviceName);
        // A null serviceName makes ConcurrentHashMap.get throw NullPointerException before this
        // check is reached.
        if (className == null) {
            String appName = Instance.getAppName();
            String clusterName = Instance.getClusterName();
            // The arguments fill %1$s, %2$s and %3$s in the order service name, cluster, app.
            throw new RuntimeException(String.format(ResManager.loadKDString("%1$s对应的服务实现在%2$s: %3$s未找到", "ServiceFactory_0", "taxc-totf-mservice", new Object[0]), serviceName, clusterName, appName));

        }
        // The class name, not the service name, keys the container lookup.
        return TypesContainer.getOrRegisterSingletonInstance(className);
    }


}
