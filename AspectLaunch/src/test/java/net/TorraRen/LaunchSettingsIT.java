/*
 * Checks that writing the launcher's prefs rewrites servicepref.txt with the mode flags and keeps
 * the MaxMem line it read.
 */
package net.TorraRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

// The launcher keeps its settings, MaxMem with them, in the servicepref.txt that the service reads.
class LaunchSettingsIT {

    @AfterEach
    void clean() {
        Loopback.removeWindowsFiles();
    }

    @Test
    void settingsKeepMaxMemInTheServicesFile() {
        String serviceFile = "c:\\aspect7\\bin\\service\\servicepref.txt";
        Loopback.removeWindowsFiles();
        Loopback.write(serviceFile, "Enabled=true\r\nMaxMem=1024\r\n");
        AspectLaunch.ServicePrefs = new TServicePrefs(Loopback.read(AspectLaunch.ServicePrefFilename));
        AspectLaunch.ServicePrefs.setIsServer(true);
        AspectLaunch.writeServicePrefs();
        // Worked case: from Enabled=true and MaxMem=1024, with IsServer set, the file holds all
        // five keys in this order, with MaxMem last.
        assertEquals("Enabled=true\r\nIsSupport=false\r\nIsDevelopment=false\r\nIsServer=true\r\nMaxMem=1024\r\n", Loopback.read(serviceFile));
    }
}
