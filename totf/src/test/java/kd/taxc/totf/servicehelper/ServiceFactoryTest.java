/*
 * Checks that ServiceFactory maps a registered name to one shared DeclareServiceImpl instance. An
 * unknown name must throw a RuntimeException whose message embeds the cluster and app names.
 */
package kd.taxc.totf.servicehelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import kd.taxc.totf.mservice.declare.DeclareServiceImpl;

import org.junit.jupiter.api.Test;

class ServiceFactoryTest {

    @Test
    void aRegisteredNameGivesOneInstance() {
        Object service = ServiceFactory.getService("DeclareService");
        assertEquals(DeclareServiceImpl.class, service.getClass());
        assertSame(service, ServiceFactory.getService("DeclareService"));
    }

    @Test
    void anUnknownNameThrowsWithClusterAndApp() {
        // The message reads these properties, so they are set before the failing lookup.
        System.setProperty("clusterName", "cluster1");
        System.setProperty("appName", "totf");
        assertEquals("NoSuchService对应的服务实现在cluster1: totf未找到",
                assertThrows(RuntimeException.class, () -> ServiceFactory.getService("NoSuchService")).getMessage());
    }
}
