/*
 * Starts the launcher's local server on its own thread, then asks each route over HTTP and checks
 * the page, the progress table, the status and the redirect replies.
 */
package net.TorraRen;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.*;

// The progress page and the routes that it asks, served by the launcher's own server.
class LaunchPageIT {

    // The server sends a line break after the body's length
    static String ask(String query) {
        // The port is read from the server because a failed bind makes it move on to the next
        // port.
        return utils.byteToString(utils.getURL("http://127.0.0.1:" + AspectLaunch.LocalServer.getListenPort() + "/?" + query)).trim();
    }

    @Test
    void routesAnswerThePageAndItsQuestions() throws Exception {
        AspectLaunch.LocalServer = new TLocalServer();
        AspectLaunch.LocalServer.start();
        AspectLaunch.LocalServer.waitForReady();
        try {
            String page = ask("Home.html");
            // The Home route returns the template loaded on the first request, compared here with
            // AspectLaunch.html from the class path.
            assertEquals(utils.byteToString(getClass().getResourceAsStream("/AspectLaunch.html").readAllBytes()).trim(), page);
            assertTrue(page.contains("function util_toggleVisible(id, toggle)"), page);

            AspectLaunch.InstallProgress.setStatus(TInstallProgress.ITEM_PACKAGES, "Downloading");
            String table = ask("Table");
            assertTrue(table.contains("onclick=\"util_toggleVisible('Table4',true)\""), table);
            assertTrue(table.contains("Downloading"), table);
            // TableUpdate is matched before Table, so this reply is the update form of the table.
            assertTrue(ask("TableUpdate").contains("ID=\"Table4Update\""));

            assertEquals("0", ask("Status"));
            assertEquals("", ask("Redirect"));
            // Reset because the earlier Redirect request already set it, so the final check proves
            // that the second request set it again.
            AspectLaunch.LocalServer.RedirectIssued = false;
            AspectLaunch.LocalServer.setLaunchStatus(2);
            AspectLaunch.LocalServer.setRedirect("http://127.0.0.1:6601");
            assertEquals("2", ask("Status"));
            assertEquals("http://127.0.0.1:6601", ask("Redirect"));
            assertTrue(AspectLaunch.LocalServer.RedirectIssued);
        } finally {
            AspectLaunch.LocalServer.stopServer();
            Loopback.removeWindowsFiles();
        }
    }
}
