/*
 * Background thread that downloads the third-party libraries, logs completion, and then clears
 * AspectLaunch.InstallingThirdPartyLibraries, the flag main waits on, whatever the download
 * result.
 */
package net.TorraRen;

// ===================================================================================================================================
// Download third party libraries
// ===================================================================================================================================
final class LibrariesInstallThread extends Thread {
	public void run() {
		AspectLaunch.installThirdPartyLibraries();
		AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, "Third-party libraries downloaded");
		AspectLaunch.InstallingThirdPartyLibraries = false;
	}
}
