/*
 * Runs the built AspectService jar as a child process and checks that the launcher sees it listed
 * and answering, and sees neither once it is killed.
 */
package net.TorraRen;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.*;

// The launcher sees the service running when net.exe lists it, and responsive when 6604 answers.
class LaunchServiceIT {

    @Test
    void builtServiceIsListedAndAnswersTheStopRequest() throws Exception {
        // Three levels up from where AspectLaunch's classes load is the folder that holds both
        // projects, which the AspectService jar path below starts from.
        File root = new File(AspectLaunch.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().getParentFile().getParentFile();
        Path dir = Files.createTempDirectory("service");
        Files.writeString(dir.resolve("c:\\aspect7\\bin\\service\\servicepref.txt"), "Enabled=false\r\n");
        assertFalse(utils.isServiceRunning());
        assertFalse(AspectLaunch.stopServiceClass());
        // The proxy properties send the service's plain HTTP to loopback port 9, and all output
        // goes to out.txt in the temp folder.
        Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=9",
                "-jar", root + "/AspectService/target/AspectService.jar").directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.txt").toFile()).start();
        try {
            // Waits up to 100 × 100 ms, about 10 s, for the service to answer.
            for (int i = 0; i < 100 && !utils.isServiceResponsive(); i++) Thread.sleep(100);
            assertTrue(utils.isServiceRunning());
            assertTrue(AspectLaunch.stopServiceClass());
        } finally {
            service.destroy();
            service.waitFor();
            Loopback.remove(dir.toFile());
            Loopback.removeWindowsFiles();
        }
        assertFalse(utils.isServiceRunning());
        assertFalse(utils.isServiceResponsive());
    }
}
