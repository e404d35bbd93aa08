package net.TorraRen;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.util.List;
import org.junit.jupiter.api.*;

// The running Aspect7 processes that a launch kills, and the wait for GreenLight after it.
class LaunchAspectIT {

    @Test
    void aspect7ProcessesAreFoundAndGreenLightAwaited() throws Exception {
        int self = (int) ProcessHandle.current().pid();
        Process notJava = new ProcessBuilder("sleep", "60").start();
        HttpServer greenLight = Loopback.serve(request -> (request.contains("ID=Ping") ? "ok" : request.contains("ID=getPID") ? "4242" : "").getBytes());
        Loopback.removeWindowsFiles();
        Loopback.greenLightPort("c:\\aspect7\\greenlight\\preferences.txt", greenLight);
        // where the methods class records them; on Linux "c:\aspect7\bin" is a folder of its own
        new File("c:\\aspect7\\bin/service").mkdirs();
        Loopback.write("c:\\aspect7\\bin/service/pid.csv", "Aspect7," + notJava.pid() + "\r\n");
        Loopback.write("c:\\aspect7\\bin/service/LastPID.txt", Integer.toString(self));
        try {
            assertTrue(AspectLaunch.getJavaPIDs().contains(self));
            assertFalse(AspectLaunch.getJavaPIDs().contains((int) notJava.pid()));
            assertEquals(List.of(4242, self), AspectLaunch.getRunningAspect7PIDs());
            assertTrue(AspectLaunch.waitForGreenLight());
        } finally {
            notJava.destroy();
            greenLight.stop(0);
            Loopback.removeWindowsFiles();
        }
    }
}
