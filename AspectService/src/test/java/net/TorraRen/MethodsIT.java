/*
 * Before each test, all files under c:\aspect7 are removed and a fresh TClassLoader loads the
 * methods class from the built jar. Each test then calls the class through AspectService or by
 * reflection, with loopback HttpServers answering for GreenLight and the update server. Results
 * are checked through the files written and the service log.
 */
package net.TorraRen;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import org.junit.jupiter.api.*;

// The Aspect7 update, the responsiveness check, the methods update and the install: the methods
// class as a pass of the service loads it, from the built AspectServiceMethods.jar beside
// AspectService.jar, and calls it through AspectService.
class MethodsIT {
    static final String SERVICE_DIR = "c:\\aspect7\\bin\\service\\";
    /**
     * This suffix turns a jar path into the jar: URL of the methods class inside that jar.
     */
    static final String CLASS_IN = "!/net/TorraRen/AspectServiceMethods.class";
    // relative to /, as the code's "jar:file:/" + path URLs need it
    static final String BUILT_JAR = AspectService.ClassMethodsFilename.substring("jar:file:/".length(), AspectService.ClassMethodsFilename.indexOf('!'));

    @BeforeEach
    void load() {
        Loopback.removeWindowsFiles();
        AspectService.Loader = new TClassLoader();
        // Each test gets a new loader and a newly loaded class, so static fields set by reflection
        // in one test are not carried into the next.
        AspectService.MethodsClass = AspectService.Loader.findClass(AspectService.ClassMethodsFilename);
    }

    @AfterEach
    void clean() {
        Loopback.removeWindowsFiles();
    }

    @Test
    void responsiveOnlyWhileEveryPartIsWithinItsLimit() throws Exception {
        // A one-slot array, so each assignment below changes what the handler returns.
        String[] answer = {""};
        // Only CheckThreadResponse queries get the answer; every other request gets null.
        HttpServer greenLight = Loopback.serve(request -> request.contains("query=CheckThreadResponse") ? answer[0].getBytes() : null);
        Loopback.greenLightPort("c:\\aspect7\\GreenLight\\preferences.txt", greenLight);
        try {
            // Every part sits at its limit, 300 for the first four and 600 for TransportQueue, and
            // this must still count as responsive.
            answer[0] = "NotificationServer=300|NotificationClient=300|SocketQueue=300|TaskScheduler=300|TransportQueue=600|PID=7";
            assertTrue(AspectService.isAspect7Responsive());
            // Each part set one past its limit, sent alone with PID, must make the check fail.
            String[] lagging = {"NotificationServer=301", "NotificationClient=301", "SocketQueue=301", "TaskScheduler=301", "TransportQueue=601"};
            for (String part : lagging) {
                answer[0] = part + "|PID=7";
                assertFalse(AspectService.isAspect7Responsive(), part);
            }
        } finally {
            greenLight.stop(0);
        }
    }

    @Test
    void validUpdateReplacesTheJarAndCorruptOneStays() throws Exception {
        byte[] built = utils.getFile(BUILT_JAR);
        byte[] classBytes = utils.getJarEntry(BUILT_JAR, "net/TorraRen/AspectServiceMethods.class");
        // The current jar holds the real class bytes plus an extra entry, so it differs from the
        // built jar and a later replacement shows.
        utils.writeFile(SERVICE_DIR + "AspectServiceMethods.jar", Loopback.zip("net/TorraRen/AspectServiceMethods.class", classBytes, "old.txt", "old"));
        String current = "jar:file:/" + SERVICE_DIR + "AspectServiceMethods.jar" + CLASS_IN;
        assertNotNull(new TClassLoader().findClass(current));

        // A jar without the methods class must be refused, left in place and logged as corrupt.
        utils.writeFile(SERVICE_DIR + "AspectServiceMethodsUpdate.jar", Loopback.zip("net/TorraRen/Other.class", "x"));
        assertFalse(AspectService.updateServiceMethods());
        assertTrue(utils.fileExists(SERVICE_DIR + "AspectServiceMethodsUpdate.jar"));
        assertTrue(Loopback.read(Loopback.serviceLog()).contains("AspectServiceMethodsUpdate.jar appears to be corrupt"));

        utils.writeFile(SERVICE_DIR + "AspectServiceMethodsUpdate.jar", built);
        // Its time is set one minute ahead of the current jar before the update is tried.
        new File(SERVICE_DIR + "AspectServiceMethodsUpdate.jar").setLastModified(System.currentTimeMillis() + 60000);
        assertTrue(AspectService.updateServiceMethods());
        assertArrayEquals(built, utils.getFile(SERVICE_DIR + "AspectServiceMethods.jar"));
        assertFalse(utils.fileExists(SERVICE_DIR + "AspectServiceMethodsUpdate.jar"));
        // The class still loads from the same URL after the swap.
        assertNotNull(new TClassLoader().findClass(current));
    }

    @Test
    void aspect7UpdateStaysWhenTheJarCannotBeWritten() throws Exception {
        // A folder at Aspect7.jar blocks the replacement, so the call returns false and the update
        // is kept.
        new File("c:\\aspect7\\Aspect7.jar").mkdirs();
        utils.writeFile("c:\\aspect7\\Aspect7Update.jar", Loopback.zip("packages/aspect/core/main.asp", "new"));
        assertEquals(Boolean.FALSE, AspectService.Loader.executeMethod(AspectService.MethodsClass, "installAspect7Update"));
        assertTrue(utils.fileExists("c:\\aspect7\\Aspect7Update.jar"));
    }

    @Test
    void installsBetaForSupportAndLaunchesWithMaxMem() throws Exception {
        Loopback.write(SERVICE_DIR + "servicepref.txt", "IsSupport=true\r\nMaxMem=1024\r\n");
        byte[] beta = Loopback.zip("packages/aspect/core/main.asp", "main");
        byte[] set = Loopback.fileSet("Aspect7Beta.jar", beta);
        HttpServer updates = Loopback.serve(request -> request.startsWith("/Aspect7/packages/aspect7beta.html") ? set : null);
        // The hosts are static fields of the loaded methods class, so they are set by reflection
        // on that class.
        AspectService.MethodsClass.getField("ServerHost1").set(null, Loopback.url(updates));
        AspectService.MethodsClass.getField("ServerHost2").set(null, Loopback.url(updates));
        try {
            // The launch is expected to report false, yet the beta install before it must still
            // take effect.
            assertFalse(AspectService.launchAspect7());
        } finally {
            updates.stop(0);
        }
        assertArrayEquals(beta, utils.getFile("c:\\aspect7\\Aspect7.jar"));
        String log = Loopback.read(Loopback.serviceLog());
        assertTrue(log.contains("Validate: c:\\aspect7\\Aspect7Beta.jar,"), log);
        // MaxMem=1024 from servicepref.txt appears as -Xmx1024m, and support mode picks the
        // Aspect_Support package list.
        assertTrue(log.contains(" -Xms32m -Xmx1024m -Xss16m -jar Aspect7.jar packageurl=http://www.updates.example/Aspect7/packages/Aspect_Support/Aspect_Support_packages.csv"), log);
    }
}
