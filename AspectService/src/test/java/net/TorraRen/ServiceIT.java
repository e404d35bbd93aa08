/*
 * Starts the service once, on a daemon thread so it cannot keep the JVM alive, and runs the
 * ordered tests against it while it keeps looping. The status test comes first, then the
 * GreenLight tests, whose log lines build up over the passes, and last the port's handling of a
 * client that sends nothing.
 */
package net.TorraRen;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import org.junit.jupiter.api.*;

// Start, status, watchdog and service log: the service started as main() starts it, from
// AspectService.jar, with AspectServiceMethods.jar beside it and GreenLight played by a loopback
// server.
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ServiceIT {
    /**
     * Volatile because the service's GreenLight calls read it on other threads while a test
     * changes it.
     */
    static volatile String ping = "ok";
    static HttpServer greenLight;

    @BeforeAll
    static void start() throws Exception {
        Loopback.removeWindowsFiles();
        // Any other query gets an empty body, and getPID always answers 4242, the PID that the
        // kill test looks for.
        greenLight = Loopback.serve(request -> (request.contains("ID=Ping") ? ping : request.contains("ID=getPID") ? "4242" : "").getBytes());
        Loopback.greenLightPort("c:\\aspect7\\GreenLight\\preferences.txt", greenLight);
        Loopback.write("c:\\aspect7\\Aspect7.jar", "installed");
        Thread service = new Thread(() -> AspectService.main(new String[0]));
        service.setDaemon(true);
        service.start();
    }

    @AfterAll
    static void clean() {
        greenLight.stop(0);
        Loopback.removeWindowsFiles();
    }

    @Test
    @Order(1)
    void statusAnswersAndMethodsComeFromTheirJarEveryPass() throws Exception {
        String status = "";
        // Polls up to 100 times, 100 ms apart, until the status reply starts with Version.
        for (int i = 0; i < 100 && !status.startsWith("Version"); i++, Thread.sleep(100)) {
            status = utils.byteToString(utils.getURL("http://127.0.0.1:6604")).trim();
        }
        // Processing=true means the last loop ended less than 120000 ms ago; Enabled=true comes
        // with no servicepref.txt written.
        assertTrue(status.matches("Version=1\\.00\\|MethodsVersion=1\\.057\\|ProcessRunning=false\\|Enabled=true\\|LastLoop=\\d+\\|MsSinceLastLoop=\\d+\\|Processing=true"), status);

        String jar = new File(AspectService.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent() + "/AspectServiceMethods.jar";
        assertEquals("jar:file:" + jar + "!/net/TorraRen/AspectServiceMethods.class", AspectService.ClassMethodsFilename);
        Class first = AspectService.MethodsClass;
        assertTrue(first.getClassLoader() instanceof TClassLoader);
        // Waits up to 150 × 100 ms, about 15 s, for a later pass to swap in a newly loaded class.
        for (int i = 0; i < 150 && AspectService.MethodsClass == first; i++) Thread.sleep(100);
        assertNotSame(first, AspectService.MethodsClass);
    }

    @Test
    @Order(2)
    void greenLightAnsweringLeavesAspect7Alone() throws Exception {
        String log = Loopback.waitFor(Loopback.serviceLog(), "Greenlight server responsive = true", 15);
        assertTrue(log.contains("Greenlight server responsive = true"), log);
        assertFalse(log.contains("Starting Aspect7"), log);
        // The first log line must open with a time of the form dd-dd-dddd dd:dd:dd:ddd followed by
        // a comma.
        assertTrue(log.split("\r\n")[0].matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d:\\d{3},.*"), log);
    }

    @Test
    @Order(3)
    void greenLightSilentKillsAndLaunches() throws Exception {
        // An empty Ping reply makes GreenLight count as unresponsive on the next pass.
        ping = "";
        String log = Loopback.waitFor(Loopback.serviceLog(), "Unable to start Aspect7", 30);
        assertTrue(log.contains("Greenlight server responsive = false"), log);
        assertTrue(log.contains("getRunningAspect7PIDs adding GreenLight server: 4242"), log);
        assertTrue(log.contains("Terminating process: 4242"), log);
        assertTrue(log.contains("Unable to launch taskkill"), log);
        assertTrue(log.contains("Starting process: "), log);
        assertTrue(log.contains("-jar Aspect7.jar packageurl=http://www.updates.example/Aspect7/packages/aspect_backoffice/Aspect_BackOffice_packages.csv"), log);
        assertTrue(log.contains("Unable to start process to launch Aspect7"), log);
        // The kill is expected to fail here, as it did in the pass logged above.
        assertFalse(AspectService.killAllAspect7Processes());
    }

    @Test
    @Order(4)
    void clientThatSendsNothingDoesNotHoldTheStatus() throws Exception {
        // The silent socket connects first. One thread serves the port, so the asking socket is
        // answered only after the 5 s read timeout drops the silent one, which fits inside its own
        // 15 s limit.
        try (Socket silent = new Socket("127.0.0.1", 6604); Socket asking = new Socket("127.0.0.1", 6604)) {
            asking.setSoTimeout(15000);
            asking.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
            assertEquals("HTTP/1.0 200", new BufferedReader(new InputStreamReader(asking.getInputStream())).readLine());
        }
    }
}
