/*
 * Runs the launcher's install steps against one HttpServer that answers from a shared map of
 * request paths to bytes, then checks the files written under HOME. Before each test, earlier
 * files are removed and ServicePrefs is reset. The map is never cleared, so a set put by one test
 * is still served to the tests after it.
 */
package net.TorraRen;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.*;

// The launcher's installation, from a loopback update server.
class LaunchInstallIT {
    static final String HOME = "c:\\aspect7\\";
    static Map<String, byte[]> served = new HashMap<>();
    static HttpServer updates;

    @BeforeAll
    static void serve() throws Exception {
        // The key is the request up to its first '?', so a request of /Aspect7/packages/x.zip?v=1
        // looks up /Aspect7/packages/x.zip. A key that is not in the map gives null, and a request
        // with no '?' makes indexOf return -1 and substring throw.
        updates = Loopback.serve(request -> served.get(request.substring(0, request.indexOf('?'))));
        // Both hosts point at the same server, so whichever host the launcher tries reaches the
        // map.
        AspectLaunch.ServerHost1 = Loopback.url(updates);
        AspectLaunch.ServerHost2 = Loopback.url(updates);
    }

    @BeforeEach
    void fresh() {
        Loopback.removeWindowsFiles();
        AspectLaunch.ServicePrefs = new TServicePrefs("");
    }

    @AfterAll
    static void clean() {
        updates.stop(0);
        Loopback.removeWindowsFiles();
    }

    @Test
    void serviceFilesDownloadAndServiceBatFollows() throws Exception {
        // Each name is followed by its content; the service._at body holds the __ServiceDir__,
        // __prunsrvexe__ and __ServiceName__ markers that the batch step fills in.
        served.put("/Aspect7/packages/service_static.html", Loopback.fileSet("AspectServicew.exe", "w", "Elevate32.exe", "e", "Elevate64.exe", "e",
                "prunmgr.exe", "m", "prunsrv32.exe", "p", "prunsrv64.exe", "p", "service._at", "\"__ServiceDir__\\__prunsrvexe__\" //%1//__ServiceName__"));
        assertTrue(AspectLaunch.installServiceStaticFiles());
        assertEquals("e", Loopback.read(HOME + "bin\\service\\Elevate64.exe"));
        assertTrue(AspectLaunch.installServiceBatch());
        // Worked case: __ServiceDir__ became c:\aspect7\bin\service, __prunsrvexe__ became
        // prunsrv64.exe and __ServiceName__ became AspectService, while //%1// passed through
        // unchanged.
        assertEquals("\"c:\\aspect7\\bin\\service\\prunsrv64.exe\" //%1//AspectService", Loopback.read(HOME + "bin\\service\\service.bat"));
    }

    @Test
    void installedServiceGetsTheServedMethodsUpdate() throws Exception {
        // Every static and class file exists, with a one-letter body, before doInstallation runs.
        for (String name : AspectLaunch.arServiceStaticFiles) Loopback.write(HOME + "bin\\service\\" + name, "s");
        for (String name : AspectLaunch.arServiceClassFiles) Loopback.write(HOME + "bin\\service\\" + name, "c");
        byte[] methods = Loopback.zip("net/TorraRen/AspectServiceMethods.class", "new");
        served.put("/Aspect7/packages/service_classes.html", Loopback.fileSet("AspectService.jar", "s", "AspectServiceMethods.jar", methods));
        assertTrue(AspectLaunch.doInstallation());
        // The served AspectServiceMethods.jar must land byte for byte under the name
        // AspectServiceMethodsUpdate.jar.
        assertArrayEquals(methods, utils.getFile(HOME + "bin\\service\\AspectServiceMethodsUpdate.jar"));
    }

    @Test
    void missingSetIsNotValid() {
        // With no launcher set in the map, the install reports false and writes no
        // AspectLaunch.jar.
        assertFalse(AspectLaunch.installAspectLaunchFiles());
        assertFalse(utils.fileExists(HOME + "bin\\service\\AspectLaunch.jar"));
    }

    @Test
    void supportInstallsTheBetaAsAspect7() throws Exception {
        byte[] beta = Loopback.zip("packages/aspect/core/main.asp", "main");
        served.put("/Aspect7/packages/aspect7beta.html", Loopback.fileSet("Aspect7Beta.jar", beta));
        // In support mode the aspect7beta set is fetched, and its Aspect7Beta.jar is written as
        // Aspect7.jar, as the asserts below show.
        AspectLaunch.ServicePrefs.setIsSupport(true);
        assertTrue(AspectLaunch.installAspect7());
        assertArrayEquals(beta, utils.getFile(HOME + "Aspect7.jar"));
        assertTrue(AspectLaunch.isAspect7Installed());
    }

    @Test
    void packagesDownloadAndTheWaitEnds() {
        String[] names = {"Aspect6_Core", "Aspect_BackOffice", "diagnostics", "GreenLight", "Library", "packages", "pos_aloha", "POS_Generic",
                "POS_Micros3700", "POS_Microsale", "POS_OnePos", "POS_Par_Siva", "POS_SoftTouch", "POS_SoftTouch_DBF"};
        // The body of each zip is its own name, so the reads below can tell all 14 files apart.
        for (String name : names) served.put("/Aspect7/packages/" + name + ".zip", name.getBytes());
        // Preemptive, so a wait inside installPackages that never ends fails after 30 s instead of
        // hanging the run.
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> AspectLaunch.installPackages());
        for (String name : names) assertEquals(name, Loopback.read(HOME + "packages\\" + name + ".zip"));
    }

    @Test
    void aspect7BatchStartsTheLauncherInEachMode() {
        // Each row holds the flag suffix and the expected tail: the default gets -Xmx128m, Support
        // and Development get 256m, and Server gets 512m. Development also passes Support.
        String[][] modes = {{"", "-Xmx128m -Xss16m -jar AspectLaunch.jar\r\n"}, {"Support", "-Xmx256m -Xss16m -jar AspectLaunch.jar Support\r\n"},
                {"Development", "-Xmx256m -Xss16m -jar AspectLaunch.jar Support Development\r\n"}, {"Server", "-Xmx512m -Xss16m -jar AspectLaunch.jar Server\r\n"}};
        for (String[] mode : modes) {
            // With the empty suffix the text is Is=true, which serves as the default row.
            AspectLaunch.ServicePrefs = new TServicePrefs("Is" + mode[0] + "=true");
            AspectLaunch.createAspect7Batch();
            String bat = Loopback.read(HOME + "Aspect7.bat");
            assertTrue(bat.startsWith("c:\r\ncd \\aspect7\\bin\\service\\\r\nstart \"Aspect\" \""), bat);
            // Only the two ends are checked, so the java path between them is left free.
            assertTrue(bat.endsWith("bin\\javaw.exe\" -Xms32m " + mode[1]), bat);
        }
    }

    @Test
    void aspect7UpdateReplacesTheJarUnlessCorrupt() throws Exception {
        Loopback.write(HOME + "Aspect7.jar", "old");
        Loopback.write(HOME + "Aspect7Update.jar", "not a jar");
        assertFalse(AspectLaunch.installAspect7Update());
        assertEquals("old", Loopback.read(HOME + "Aspect7.jar"));

        byte[] update = Loopback.zip("packages/aspect/core/main.asp", "new");
        utils.writeFile(HOME + "Aspect7Update.jar", update);
        // The update's time is set one minute after the time of the jar just written.
        new File(HOME + "Aspect7Update.jar").setLastModified(System.currentTimeMillis() + 60000);
        assertTrue(AspectLaunch.installAspect7Update());
        assertArrayEquals(update, utils.getFile(HOME + "Aspect7.jar"));
        assertFalse(utils.fileExists(HOME + "Aspect7Update.jar"));

        utils.deleteFile(HOME + "Aspect7.jar");
        // A folder now sits at Aspect7.jar, so the update cannot be written there as a file, and
        // the update file must remain.
        new File(HOME + "Aspect7.jar").mkdirs();
        utils.writeFile(HOME + "Aspect7Update.jar", update);
        assertFalse(AspectLaunch.installAspect7Update());
        assertTrue(utils.fileExists(HOME + "Aspect7Update.jar"));
    }

    @Test
    void archiveItselfIsCopiedWhole() {
        Loopback.write(HOME + "set.zip", "zip");
        assertTrue(utils.copyResource(HOME + "set.zip", HOME + "copy.zip"));
        assertEquals("zip", Loopback.read(HOME + "copy.zip"));
    }
}
