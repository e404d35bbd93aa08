/*
 * Runs AspectService.start on a daemon thread with Enabled=false, checks that the service only
 * logs that it is disabled, and then that stop lets the thread end.
 */
package net.TorraRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

// A disabled service does nothing but say so, and stop() ends its loop after the pass.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServiceStopIT {
    static Thread service = new Thread(() -> AspectService.start(new String[0]));

    @BeforeAll
    static void start() {
        Loopback.removeWindowsFiles();
        // Written before the thread starts, so the first pass already reads it.
        Loopback.write("c:\\aspect7\\bin\\service\\servicepref.txt", "Enabled=false\r\n");
        service.setDaemon(true);
        service.start();
    }

    @AfterAll
    static void clean() {
        Loopback.removeWindowsFiles();
    }

    @Test
    @Order(1)
    void disabledServiceOnlySaysSo() throws Exception {
        String log = Loopback.waitFor(Loopback.serviceLog(), "Service disabled", 15);
        assertTrue(log.contains("Service disabled"), log);
        assertFalse(log.contains("Greenlight"), log);
        assertFalse(log.contains("Aspect7"), log);
    }

    @Test
    @Order(2)
    void stopEndsTheLoopAfterThePass() throws Exception {
        AspectService.stop(new String[0]);
        // Waits up to 15 s for the loop to finish its pass and for the thread to end.
        service.join(15000);
        assertFalse(service.isAlive());
    }
}
