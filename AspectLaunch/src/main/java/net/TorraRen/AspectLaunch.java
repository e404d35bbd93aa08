/*
 * Installs and launches the desktop application on Windows. main reads mode flags into
 * ServicePrefs and starts TLocalServer to show progress. It runs doInstallation to check or
 * download the application, launcher, service, package, widget and library files under HomeDir. It
 * then either lets the Windows service start Aspect7.jar or starts it itself, and points the
 * browser at the GreenLight port. State is shared through public static fields: background
 * download threads clear the Installing* flags that main polls, and every step writes to the one
 * InstallProgress log. A file counts as present when it exists and has a non-zero size.
 */
package net.TorraRen;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class AspectLaunch {

	// Installation progress and status
	public static TInstallProgress InstallProgress = new TInstallProgress();
	

	// Aspect Folders and Files
	public static String HomeDir = utils.getHomeDirectory();
	/**
	 * Static initializers run in textual order, so HomeDir must stay above this field and
	 * ServicePrefs, which are built from it when the class loads.
	 */
	public static String ServicePrefFilename = utils.addTrailingSlash(HomeDir) + "bin\\service\\servicepref.txt";
	/**
	 * Parsed once when the class loads; main then turns on flags from the command line and saves
	 * the result, so later code sees the merged support, server and development modes.
	 */
	public static TServicePrefs ServicePrefs = new TServicePrefs(utils.byteToString(utils.getFile(ServicePrefFilename)));
	// Update server hosts
	public static String ServerHost1 = "http://203.0.113.10";
	/**
	 * ServerHost1 is tried first and ServerHost2 is the fallback; getServerIP may replace both,
	 * which is why doInstallation calls it before any download starts.
	 */
	public static String ServerHost2 = "https://203.0.113.10";
	/**
	 * Set in main from isDeployed; true when this class was loaded from a jar.
	 */
	public static boolean Deployed = false;
	/**
	 * These threads drain the launched process's standard output and error; main checks
	 * ThreadGetOutput before its final wait.
	 */
	public static TListenerThread ThreadGetOutput = null;
	public static TListenerThread ThreadGetError = null;
	/**
	 * Created and started in main before any browser launch; redirectBrowser and the
	 * setLaunchStatus calls assume it is non-null.
	 */
	public static TLocalServer LocalServer = null;
	/**
	 * Set by a restart argument; a restart suppresses the initial browser launch, the service
	 * start and the redirects after a successful launch.
	 */
	public static boolean IsRestart = false;
	/**
	 * Taken from a PID= argument; 0 means none, and killAllAspect7Processes leaves a process with
	 * this id running.
	 */
	public static int RestartPID = 0;
	/**
	 * Set true when launchAspect7 creates a child; main's final loop waits, checking once a
	 * second, until it becomes false.
	 */
	public static boolean ProcessRunning = false;
	/**
	 * Each fileset holds names relative to one directory. validateFileSet checks them, and
	 * updateFiles extracts them all from one downloaded archive when any is missing or empty.
	 * service._at is also the template that installServiceBatch reads.
	 */
	public static String[] arServiceStaticFiles = new String[]{"AspectServicew.exe","Elevate32.exe","Elevate64.exe","prunmgr.exe","prunsrv32.exe","prunsrv64.exe","service._at"};
	public static String[] arServiceClassFiles = new String[]{"AspectService.jar","AspectServiceMethods.jar"};
	public static String[] arAspectLaunchFiles = new String[]{"AspectLaunch.jar"};
	public static String[] arAspect7BetaFiles = new String[]{"Aspect7Beta.jar"};
	public static String[] arAspect7Files = new String[]{"Aspect7.jar"};
	// Third-Party Libraries
	public static String[] arLibraryChartFiles = new String[]{"jcommon-1.0.5.jar","jfreechart-1.0.2.jar"};
	public static String[] arLibrarySybaseFiles = new String[]{"jconn3.jar","jconn4.jar","jodbc.jar"};
	public static String[] arLibraryApacheCommonsFiles = new String[]{"commons-net-3.1.jar"};
	/**
	 * Fetched and validated only in server mode.
	 */
	public static String[] arLibraryMailFiles = new String[]{"activation.jar","dsn.jar","imap.jar","mail.jar","mailapi.jar","pop3.jar","smtp.jar"};
	// Installation flags
	public static boolean InstallingAspect7 = false;
	/**
	 * Each of these flags is raised before its download thread starts and cleared by that thread
	 * when it ends; main busy-waits on them with 100 ms sleeps.
	 */
	public static boolean InstallingAspectLaunch = false;
	public static boolean InstallingThirdPartyLibraries = false;
	public static boolean DownloadingServiceMethodsUpdate = false;
	/**
	 * Number of package download threads still running; raised before each start and lowered at
	 * the end of run, so installPackages can wait for zero.
	 */
	private static AtomicInteger cPackageThread = new AtomicInteger();
	/**
	 * Same counting scheme as cPackageThread, for installWidgetLibraries.
	 */
	private static AtomicInteger cWidgetThread = new AtomicInteger();
	/**
	 * Cache for getGreenlightPort; 0 means not read yet, so a port parsed as 0 is read again on
	 * every call.
	 */
	private static int GreenlightPort = 0;
	// =================================================================================================================================
	// Thread.sleep
	// =================================================================================================================================
	public static void sleep(long milliseconds) {
		// Interruption and any other exception are swallowed, so polling loops built on this keep
		// running.
		try { Thread.sleep(milliseconds); } catch (Exception e) {};
	}
	// ================================================================================
	// Validate a group of related files
	// ================================================================================
	// Group filesets for checking download and installation of files
	// ================================================================================
	public static boolean validateFileSet(int itemID, String path, String[] arFilenames) {
		// rc starts true and is only ever lowered, so one missing or zero-length file fails the
		// set, while the loop still logs every file; an empty name list returns true. Names are
		// appended directly to path, which must already end with a separator, e.g. a bin\service\
		// directory plus prunmgr.exe.
		boolean rc = true;
		for (int i = 0; i < arFilenames.length; i++) {
			String filename = path + arFilenames[i];
			if (utils.fileExists(filename)) {
				if (utils.fileSize(filename) == 0) {
					rc = false;
				}
				// The log line records name, size and modification time, so the install log shows
				// what each check found.
				InstallProgress.appendToLog(itemID,"Validate: "+filename+","+utils.fileSize(filename)+","+utils.formatDate(new Date(utils.fileModified(filename)),"MM-dd-yyyy HH:mm:ss"));
			} else {
				InstallProgress.appendToLog(itemID,"Validate: "+filename+" not found");
				rc = false;
			}
		}
		return rc;
	}
	// ========================================================================
	// If all files do not exist in a set, then update them by downloading
	// an archive from the update location
	// ========================================================================
	public static boolean updateFiles(int itemID, String path, String[] zarFilenames, String zUrl, String zUrlBackup) {
		// Nothing is downloaded when the set already validates; the result is always the latest
		// validation, so false means files are still missing or empty after any download attempt.
		boolean rc = validateFileSet(itemID, path, zarFilenames);
		// ======================
		// The set does not verify so download it
		// ======================
		if (!rc) {
			byte[] bz = utils.getURL(zUrl);
			// The backup host is tried only when the primary returns null and a backup URL was
			// given; an empty but non-null primary reply skips it and then fails the length check
			// below.
			if (bz == null) {
				if (zUrlBackup.length() > 0) {
					bz = utils.getURL(zUrlBackup);
				}
			}
			// =======================
			// Got the file so continue
			// =======================
			if (bz != null && bz.length > 0) {
				// The reply is handled as text: it is run through utils.tokenize and turned back
				// into bytes, and the result is saved and read as a zip archive.
				bz = utils.stringToByte(utils.tokenize(utils.byteToString(bz),false));
				// The archive is saved in the target directory, named from the URL's file name
				// plus .zip.
				String filename = path + utils.fileName(zUrl) + ".zip";
				utils.writeFile(filename, bz);
				// Copy files from .zip to destination directory
				for (int i = 0; i < zarFilenames.length; i++) {
					// The archive path followed by /name lets copyResource read each listed entry
					// out of the saved zip into path; an entry the archive lacks is then caught by
					// the revalidation.
					utils.copyResource(filename + "/" + zarFilenames[i],path + zarFilenames[i]);
				}
				// Validate the files
				rc = validateFileSet(itemID, path, zarFilenames);
			}
		}
		return rc;
	}
	// =========================================================================================================
	// Download and verify binary files for Windows Service
	// =========================================================================================================
	public static boolean installServiceStaticFiles() {
		// Both service filesets live in bin\service under HomeDir and report under
		// ITEM_INSTALL_SERVICE.
		String path = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\";
		return updateFiles(TInstallProgress.ITEM_INSTALL_SERVICE, path, arServiceStaticFiles,ServerHost1+"/Aspect7/packages/service_static.html",ServerHost2+"/Aspect7/packages/service_static.html");
	}
	// =======================================================================================================================================
	// Java class files for Windows Service
	// =======================================================================================================================================
	public static boolean installServiceClassFiles() {
		String path = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\";
		return updateFiles(TInstallProgress.ITEM_INSTALL_SERVICE, path, arServiceClassFiles,ServerHost1+"/Aspect7/packages/service_classes.html",ServerHost2+"/Aspect7/packages/service_classes.html");
	}
	// =========================================================================================================
	// Batch file that installs/starts Windows Service
	// =========================================================================================================
	public static boolean installServiceBatch() {
		// Returns false and writes nothing when service._at is absent, so it depends on the static
		// service files, which include that template, having been fetched first.
		boolean rc = false;
		String path = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\";
		String filename = "service._at";
		if (utils.fileExists(path + filename)) {
			// Replace path and name of service
			String main = utils.byteToString(utils.getFile(path + filename));
			// The template's placeholders are filled with the service name, the service directory
			// without its trailing slash, and the service runner that matches the JVM's bit width.
			main = utils.replaceSubstring(main,"__ServiceName__","AspectService");
			main = utils.replaceSubstring(main,"__ServiceDir__",utils.removeTrailingSlash(path));
			// Replace 32/64 bit service runner
			System.out.println("Java model="+utils.getJavaModel());
			// Any model other than 64 selects the 32-bit runner.
			main = utils.replaceSubstring(main,"__prunsrvexe__",utils.getJavaModel().equals("64")?"prunsrv64.exe":"prunsrv32.exe");
			// Save as service.bat
			utils.writeFile(path + "service.bat", utils.stringToByte(main));
			rc = true;
		}
		return rc;
	}
	// ============================================================================================================
	// Java class files for Aspect Launcher
	// ============================================================================================================
	public static boolean installAspectLaunchFiles() {
		String path = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\";
		return updateFiles(TInstallProgress.ITEM_ASPECTLAUNCH, path, arAspectLaunchFiles,ServerHost1+"/Aspect7/packages/aspect_launch.html",ServerHost2+"/Aspect7/packages/aspect_launch.html");
	}
	// ==================================================================
	// Validate that Aspect7 is installed properly
	// ==================================================================
	public static boolean isAspect7Installed() {
		// A present, non-empty Aspect7.jar still fails unless its packages/aspect/core/main.asp
		// entry holds non-blank text; only that last case is logged as corrupt.
		String filename = utils.addTrailingSlash(AspectLaunch.HomeDir) + "Aspect7.jar";
		if (utils.fileExists(filename) == false) return false;
		if (utils.fileSize(filename) == 0) return false;
		String zMain = utils.byteToString(utils.getJarEntry(filename, "packages/aspect/core/main.asp"));
		if (zMain.trim().length() == 0) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7,"Aspect7.jar file appears to be corrupt");
			return false;
		}
		return true;
	}
	// ========================================================================
	// Download Aspect7 jar files
	// ========================================================================
	public static boolean installAspect7() {
		// All downloads are skipped when the jar already passes isAspect7Installed.
		if (isAspect7Installed() == true) return true;
		String path = utils.addTrailingSlash(AspectLaunch.HomeDir);
		boolean rc = false;
		// Support or server mode downloads the beta build; on success it is copied over
		// Aspect7.jar, because that is the name launchAspect7 and isAspect7Installed use.
		if (ServicePrefs.getIsSupport() || ServicePrefs.getIsServer()) {
			rc = updateFiles(TInstallProgress.ITEM_ASPECT7, path, arAspect7BetaFiles,ServerHost1+"/Aspect7/packages/aspect7beta.html",ServerHost2+"/Aspect7/packages/aspect7beta.html");
			// Copy the beta to the regular file
			if (rc) {
				String filename = utils.addTrailingSlash(AspectLaunch.HomeDir) + "Aspect7Beta.jar";
				utils.writeFile(utils.addTrailingSlash(AspectLaunch.HomeDir) + "Aspect7.jar",utils.getFile(filename));
			} // downloaded
		} else {
			rc = updateFiles(TInstallProgress.ITEM_ASPECT7, path, arAspect7Files,ServerHost1+"/Aspect7/packages/aspect7.html",ServerHost2+"/Aspect7/packages/aspect7.html");
		} // Release vs Beta
		return rc;
	} // installAspect7
	// ===================================================================================================================================
	// Check if a download file for replacing the Aspect7 jar exists, and if so, replace it
	// ===================================================================================================================================
	public static Boolean installAspect7Update() {
		// Returns true when no Aspect7Update.jar exists or when it is not newer than Aspect7.jar;
		// in the older case the update file stays on disk.
		String filename = utils.addTrailingSlash(AspectLaunch.HomeDir) + "Aspect7Update.jar";
		String zMain;
		if (utils.fileExists(filename)) {
			zMain = utils.byteToString(utils.getJarEntry(filename, "packages/aspect/core/main.asp"));
			if (zMain.trim().length() == 0) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7,"Aborting update because Aspect7Update.jar file appears to be corrupt");
				return false;
			}
			// Compare timestamps
			String oldfn = utils.addTrailingSlash(AspectLaunch.HomeDir) + "Aspect7.jar";
			// Modification times decide: an update stamped later than the current jar is copied
			// over it. The update is deleted only after the write reports success, so a failed
			// write keeps it for the next run.
			if (utils.fileModified(filename) > utils.fileModified(oldfn)) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7,"Updating Aspect7 jar");
				InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7,"Current: "+oldfn+" "+utils.fileModified(oldfn)+" "+utils.fileSize(oldfn)+" bytes");
				InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7,"Update: "+filename+" "+utils.fileModified(filename)+" "+utils.fileSize(filename)+" bytes");
				// Replace contents of old file with update file
				byte[] bz = utils.getFile(filename);
				if (bz != null && bz.length > 0 && utils.writeFile(oldfn, bz)) {
					InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7,"Updated Aspect7");
					utils.deleteFile(filename);
					return true;
				} else {
					InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7,"Unable to update Aspect7");
					return false;
				}
			}
		}
		return true;
	}
	// ===============================================================================================================
	// Check if an update exists for the service methods jar and download it if updated
	// ===============================================================================================================
	public static Boolean downloadServiceMethodsUpdate() {
		byte[] bz;
		// Try to download the update
		InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE,"Downloading service methods update");
		bz = utils.getURL(ServerHost1+"/Aspect7/packages/service_classes.html");
		// Unlike updateFiles, the backup host is also tried when the primary returns an empty
		// body.
		if (bz == null || bz.length == 0) bz = utils.getURL(ServerHost2+"/Aspect7/packages/service_classes.html");
		if (bz != null && bz.length > 0) {
			// Cleanup the file
			bz = utils.stringToByte(utils.tokenize(utils.byteToString(bz),false));
			// Write it back out
			String filename = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\service_classes_update.zip";
			// The cleaned archive is kept as service_classes_update.zip, and only
			// AspectServiceMethods.jar is pulled from it and saved as
			// AspectServiceMethodsUpdate.jar, beside the live jar rather than over it.
			utils.writeFile(filename, bz);
			// Extract the jar file from it
			byte[] zjar=  utils.getJarEntry(filename, "AspectServiceMethods.jar");
			// A failed extraction is logged but still returns true; only a failed download returns
			// false.
			if (zjar != null && zjar.length > 0) {
				utils.writeFile(utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\AspectServiceMethodsUpdate.jar",zjar);
				InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE,"Ok.  Downloaded service methods update");
			} else {
				InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE,"Error.  Unable to extract service methods update");
			}
		} else {
			InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE,"Error: Unable to download service methods update");
			return false;
		}
		return true;
	}	
	// =======================================================================
	// Copy preferences from the user directory to c:\aspect7
	// =======================================================================
	public static void copyPreferences() {
		// ======================================
		// Check for user files
		// ======================================
		String sUserHome = (String)System.getProperties().get("user.home");
		// Everything below runs only when user.home holds an aspect directory; each copy step
		// leaves an existing target in c:\aspect7 alone.
		sUserHome = utils.addTrailingSlash(sUserHome);
		String sAspectDir = utils.addTrailingSlash(sUserHome + "aspect");
		if (utils.fileExists(sAspectDir) && utils.fileIsDirectory(sAspectDir)) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_INFO,"Creating Aspect7 directory");
			if (utils.fileExists("c:\\aspect7") == false) {
				(new File("c:\\aspect7")).mkdirs();
			}
			// ======================================
			// Copy localprefs.csv
			// ======================================
			String filespec = sAspectDir + "localprefs.csv";
			String newfilespec = "c:\\Aspect7\\localprefs.csv";
			if (utils.fileExists(filespec) && utils.fileExists(newfilespec) == false) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_INFO,"Copying local preferences from user directory");
				utils.copyResource(filespec, newfilespec);
			}
			// ====================================================================================================
			// Update localprefs.csv to point to the new location
			// ====================================================================================================
			String filename = "c:\\Aspect7\\localprefs.csv";
			// This rewrite runs on every call, not only after a copy: the first comma field is
			// replaced and the fields are joined again, e.g. olddir,a,b becomes c:\aspect7\,a,b.
			// An empty read skips it.
			String zData = utils.byteToString(utils.getFile(filename));
			if (zData.length() > 0) {
				String[] arLocal = utils.getSubStringArray(zData,',',false);
				if (arLocal != null && arLocal.length > 0) {
					arLocal[0] = "c:\\aspect7\\";
					String s = "";
					for (int i = 0; i < arLocal.length; i++) {
						if (i > 0) s +=",";
						s += arLocal[i];
					}
					utils.writeFile(filename,utils.stringToByte(s));
				}
			}
			// ======================================
			// Copy preferences.txt (Back Office)
			// ======================================
			filespec = sAspectDir + "Aspect_BackOffice\\preferences.txt";
			// The back-office and GreenLight copies follow the same copy-if-absent rule;
			// getGreenlightPort prefers the GreenLight copy made here.
			newfilespec = "c:\\Aspect7\\Aspect_BackOffice\\preferences.txt";
			if (utils.fileExists(filespec) && utils.fileExists(newfilespec) == false) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_INFO,"Copying local preferences from user directory");
				utils.copyResource(filespec, newfilespec);
			}
			// ======================================
			// Copy preferences.txt (GreenLight)
			// ======================================
			filespec = sAspectDir + "GreenLight\\preferences.txt";
			newfilespec = "c:\\Aspect7\\GreenLight\\preferences.txt";
			if (utils.fileExists(filespec) && utils.fileExists(newfilespec) == false) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_INFO,"Copying local preferences from user directory");
				utils.copyResource(filespec, newfilespec);
			}
		}
	} // copyPreferences
	// =======================================================================
	// Download third-party libraries
	// =======================================================================
	public static boolean installThirdPartyLibraries() {
		// The result of each updateFiles call is discarded and true is returned; callers learn the
		// state from librariesInstalled and the log.
		String path = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\lib\\";
		updateFiles(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, path, arLibraryChartFiles,ServerHost1+"/Aspect7/packages/chart.html",ServerHost2+"/Aspect7/packages/chart.html");
		updateFiles(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, path, arLibrarySybaseFiles,ServerHost1+"/Aspect7/packages/sybase.html",ServerHost2+"/Aspect7/packages/sybase.html");
		updateFiles(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, path, arLibraryApacheCommonsFiles,ServerHost1+"/Aspect7/packages/apache_commons.html",ServerHost2+"/Aspect7/packages/apache_commons.html");
		// Mail
		if (ServicePrefs.getIsServer()) {
			// Mail libraries are fetched only in server mode, matching the check in
			// librariesInstalled.
			updateFiles(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, path, arLibraryMailFiles,ServerHost1+"/Aspect7/packages/mail.html",ServerHost2+"/Aspect7/packages/mail.html");
		}
		return true;
	} // installThirdPartyLibraries
	// =================================================================================
	// Write Aspect7.bat, which starts AspectLaunch.jar in the current mode
	// =================================================================================
	public static boolean createAspect7Batch() {
		// The batch first switches to the launcher jar's drive and directory so that the bare
		// AspectLaunch.jar in the start line resolves. start then runs javaw as a separate process
		// under the window title Aspect.
		String sSource = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\AspectLaunch.jar";
		String sDestination = utils.addTrailingSlash(AspectLaunch.HomeDir) + "Aspect7.bat";
		StringBuilder sb = new StringBuilder();
		// ============================================================================================
		// Change to the drive letter of the executable
		// ============================================================================================
		sb.append(utils.fileDrive(sSource) + "\r\n");
		// ============================================================================================
		// cd to the path of the executable
		// ============================================================================================
		sb.append("cd "+utils.fileDir(sSource)+"\r\n");
		// ============================================================================================
		// Start a new independent instance of java passing the launch mode
		// ============================================================================================
		if (ServicePrefs.getIsServer()) {
			// The first matching mode decides heap and arguments, in the order server,
			// development, support, release. With server and support both set, the line gets
			// -Xmx512m and only Server; development also passes Support. main reads these words
			// back as mode flags.
			sb.append("start \"Aspect\" \""+utils.addTrailingSlash(utils.getJavaHome())+"bin\\javaw.exe\" -Xms32m -Xmx512m -Xss16m -jar AspectLaunch.jar Server\r\n");
		} else
		if (ServicePrefs.getIsDevelopment()) {
			sb.append("start \"Aspect\" \""+utils.addTrailingSlash(utils.getJavaHome())+"bin\\javaw.exe\" -Xms32m -Xmx256m -Xss16m -jar AspectLaunch.jar Support Development\r\n");
		} else
		if (ServicePrefs.getIsSupport()) {
			sb.append("start \"Aspect\" \""+utils.addTrailingSlash(utils.getJavaHome())+"bin\\javaw.exe\" -Xms32m -Xmx256m -Xss16m -jar AspectLaunch.jar Support\r\n");
		} else {
			sb.append("start \"Aspect\" \""+utils.addTrailingSlash(utils.getJavaHome())+"bin\\javaw.exe\" -Xms32m -Xmx128m -Xss16m -jar AspectLaunch.jar\r\n");
		}
		utils.writeFile(sDestination, utils.stringToByte(sb.toString()));
		return true;
	} // createAspect7Batch
	
	// ===================================================================================================
	// Start Aspect Service
	// ===================================================================================================
	public static boolean startService() {
		// =======================================================
		// Check Aspect Service Status
		// =======================================================
		if (utils.isServiceRunning()) {
			return true;
		}
		// ==================================
		// Use batch file to launch service
		// ==================================
		InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Starting service");
		// On Windows XP service.bat is run directly; other versions go through the bundled elevate
		// helper, the 64-bit one when the ProgramFiles(X86) variable exists, which marks 64-bit
		// Windows.
		String path = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\";
		String filename = path + "service.bat";
		String elevate = System.getenv("ProgramFiles(X86)")==null?"elevate32.exe":"elevate64.exe";
		String command = "start";
		String[] arCommand;
		if (getOSName().equalsIgnoreCase("Windows XP")) {
			arCommand = new String[]{filename,command};
		} else {
			arCommand = new String[]{path+elevate,filename,command};
		}
		try {
			String s = "";
			for (int i = 0; i < arCommand.length; i++) {
				s += arCommand[i] + " ";
			}
			InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Starting UAC prompt: "+s);
			// The command runs with HomeDir as the working directory; reading its output until it
			// closes blocks this thread until the elevated command ends or the prompt is
			// dismissed.
			Process p = Runtime.getRuntime().exec(arCommand, null,new File(AspectLaunch.HomeDir));
			// =======================================================
			// Action only if service start was successful
			// =======================================================
			if (p != null) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Waiting for UAC response");
				// The child's error output is not read: its pipe is closed, with its input, so the
				// child cannot block on a full pipe
				p.getErrorStream().close();
				p.getOutputStream().close();
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = null;
				while ((line = input.readLine()) != null) {
					InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, line);
					Thread.yield();
				}
				input.close();
				InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "UAC prompt has terminated");
				try {
					// A fixed five-second pause gives the service time to come up before main
					// checks isServiceRunning.
					Thread.sleep(5000);
				} catch (Exception e) {}
			} else {
				InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE,"Unable to start service");
			}
		} catch (Exception e) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Start Service: "+e.toString());
		}
		// =======================================================
		// ALWAYS RETURN TRUE
		// =======================================================
		return true;
	} // startService
	// ================================================================================
	// Launch service batch
	// ================================================================================
	public static boolean launchBatch(String command) {
		// Builds the same elevated command line as startService, with command as the batch
		// argument, e.g. stop, delete or restart. Returns true once the child's output ends,
		// whatever the batch did, and false only when the process cannot be created or reading
		// throws.
		InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Exec service command: "+command);
		String path = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\";
		String filename = path + "service.bat";
		String elevate = System.getenv("ProgramFiles(X86)")==null?"elevate32.exe":"elevate64.exe";
		String[] ar;
		if (getOSName().equalsIgnoreCase("Windows XP")) {
			ar = new String[]{filename,command};
		} else {
			ar = new String[]{path+elevate,filename,command};
		}
		try {
			Process p = Runtime.getRuntime().exec(ar, null,new File(AspectLaunch.HomeDir));
			if (p != null) {
				p.getErrorStream().close();
				p.getOutputStream().close();
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
				String line = null;
				while ((line = input.readLine()) != null) {
					InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, line);
					Thread.yield();
				}
				input.close();
				// Running and responsive states are logged after the command because the outcome
				// is not part of the return value.
				InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Exec command complete.  Running:"+utils.isServiceRunning()+" Responsive:"+utils.isServiceResponsive());
				return true;
			}
			InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE,"Unable to exec service command");
		} catch (Exception e) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Error in launchBatch: "+e.toString());
		}
		return false;
	} // launchBatch
	// ====================================================
	// Send the stop command to the service threads
	// ====================================================
	public static boolean stopServiceClass() {
		// Asks the service's local HTTP listener on port 6604 to stop its threads; any non-empty
		// reply counts as success.
		InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Stopping service class");
		byte[] ba = utils.getURL("http://127.0.0.1:6604/Stop");
		String zData = utils.byteToString(ba);
		return zData.length() > 0;
	}
	// ===================================================================================================
	// Stop the Aspect Service
	// ===================================================================================================
	public static boolean stopService() {
		// Only stopService returns early when the service is not running; deleteService and
		// restartService always send the HTTP stop first, and none of the three acts on its
		// result.
		if (utils.isServiceRunning() == false) {
			return true;
		}
		stopServiceClass();
		return launchBatch("stop");
	}
	// ===================================================================================================
	// Delete the Aspect Service
	// ===================================================================================================
	public static boolean deleteService() {
		stopServiceClass();
		return launchBatch("delete");
	}
	// ===================================================================================================
	// Restart the Aspect Service
	// ===================================================================================================
	public static boolean restartService() {
		stopServiceClass();
		return launchBatch("restart");
	}
	// ========================================================================================
	// Replace the older jar file with newer
	// ========================================================================================
	public static boolean installServiceUpdate() {
		// Acts only when AspectServiceUpdate.jar exists, is newer than AspectService.jar and
		// contains a non-blank net/TorraRen/AspectService.class entry. This method copies no files
		// itself; it restarts the service through the batch. Every path returns true except a
		// corrupt update.
		boolean rc = true;
		String path = utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\";
		String oldJar = path + "AspectService.jar";
		String newJar = path + "AspectServiceUpdate.jar";
		if (utils.fileExists(newJar)) {
			if (utils.fileModified(newJar) > utils.fileModified(oldJar)) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Installing update to AspectService.jar");
				byte[] ba = utils.getJarEntry(newJar, "net/TorraRen/AspectService.class");
				String s = utils.byteToString(ba);
				if (s.trim().length() == 0) {
					InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "AspectServiceUpdate.jar file appears to be corrupt");
					return false;
				}
				if (restartService()) {
					// ======================================================
					// Wait for the service to become responsive again
					// ======================================================
					long msStart = new Date().getTime();
					long msDelay = 15000;
					while ((new Date().getTime()-msStart) < msDelay && utils.isServiceResponsive() == false) {
						InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Waiting for service to restart");
						sleep(1000);
					}
					InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Updated and restarted service");
				} else {
					InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Unable to update service because existing service cannot be deleted ");
				}
			}
		}
		return rc;
	}
	// =======================================================================================================================
	// Launch application
	// =======================================================================================================================
	public static boolean launchViewer(String fName) {
		// A leading slash before a drive-letter path is stripped: /C:/docs/a.pdf has its colon at
		// index 2, so it becomes C:/docs/a.pdf. A URL starting with http keeps its form because
		// its first character is not a slash.
		StringBuilder sbFile = new StringBuilder(fName);
		if (sbFile.length() > 0) {
			// Remove leading "/" for fullpath
			if (sbFile.indexOf(":", 0) > 1 && sbFile.charAt(0) == '/') {
				sbFile.deleteCharAt(0);
			}
		}
		try {
			InstallProgress.appendToLog(TInstallProgress.ITEM_INFO,"Launching "+sbFile.toString());
			// rundll32 with url.dll,FileProtocolHandler passes the quoted string to the Windows
			// handler registered for it, so URLs open in the default browser and files in their
			// associated program; exec does not wait for it.
			Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler \"" + sbFile.toString() + '"');
			InstallProgress.setStatus(TInstallProgress.ITEM_INFO, "Ok");
			return true;
		} catch (Exception e) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_INFO,"Error: " + e.toString());
			InstallProgress.setStatus(TInstallProgress.ITEM_INFO,"Error");
			return false;
		}
	}
	// ========================================================================================
	// Save local preferences
	// ========================================================================================
	public static boolean writeServicePrefs() {
		// Saves the merged ServicePrefs through toString to the file they were loaded from; this
		// method always returns true.
		utils.writeFile(ServicePrefFilename, utils.stringToByte(ServicePrefs.toString()));
		return true;
	} // writeServicePrefs
	
	// ===================================================================================================================================
	// Wait for GreenLight server to start
	// ===================================================================================================================================
	public static boolean waitForGreenLight() {
		// isGreenlightResponding is polled with a one-second sleep after each try, for up to 120
		// seconds from the start. That allows about 120 attempts, and a success still costs one
		// more second before returning.
		boolean isDetected = false;
		InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Waiting for GreenLight server...");
		int maxSeconds = 120;
		long msStart = (new java.util.Date()).getTime();
		while (isDetected == false && ((new java.util.Date()).getTime()-msStart)/1000 < maxSeconds) {
			isDetected = isGreenlightResponding();
			try { Thread.sleep(1000); } catch (Exception e) {};
		}
		if (isDetected) {
			InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Connected");
		} else {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Aspect is not responding after "+maxSeconds+" seconds");
		}
		return isDetected;
	}
	
	// ===================================================================================================================================
	// Instruct web server to redirect browser to Greenlight server
	// ===================================================================================================================================
	public static void redirectBrowser() {
		// The browser showing the local progress page is expected to fetch this redirect.
		// RedirectIssued is checked once a second, so the direct fallback launch happens after
		// about 10 seconds.
		LocalServer.setRedirect("http://127.0.0.1:"+Integer.toString(AspectLaunch.getGreenlightPort()));
		// Wait for browser to request redirect
		long msStart = (new java.util.Date()).getTime();
		while (LocalServer.RedirectIssued == false && ((new java.util.Date()).getTime()-msStart)/1000 < 10) {
			try { Thread.sleep(1000); } catch (Exception e) {};
		}
		// If no redirect has been requested in 10 seconds, then launch the browser
		if (LocalServer.RedirectIssued == false) {
			launchViewer(LocalServer.getRedirect());
		}
	}
	// ========================================================================================
	// Validate that the Windows Service files are installed
	// ========================================================================================
	public static boolean serviceInstalled() {
		// Both sets are validated even when the first fails, so the log lists every service file.
		boolean isStaticOk = validateFileSet(TInstallProgress.ITEM_INSTALL_SERVICE, utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\", arServiceStaticFiles);
		// ===========================
		// Class files
		// ===========================
		boolean isClassOk = validateFileSet(TInstallProgress.ITEM_INSTALL_SERVICE, utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\", arServiceClassFiles);
		return isStaticOk && isClassOk;
	} // serviceInstalled
	// ========================================================================================
	// Validate the Aspect Launch jar file
	// ========================================================================================
	public static boolean isAspectLaunchInstalled() {
		return validateFileSet(TInstallProgress.ITEM_ASPECTLAUNCH, utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\service\\", arAspectLaunchFiles);
	}

	// ===================================================================================================================================
	// Validate third party libraries
	// ===================================================================================================================================
	public static boolean librariesInstalled() {
		// Every check runs, so all missing files are logged; mail files count only in server mode,
		// and otherwise isMailOk stays true.
		boolean isChartOk = AspectLaunch.validateFileSet(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\lib\\", arLibraryChartFiles);
		boolean isSybaseOk = validateFileSet(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\lib\\", arLibrarySybaseFiles);
		boolean isApacheCommonsOk = validateFileSet(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\lib\\", arLibraryApacheCommonsFiles);
		boolean isMailOk = true;
		if (ServicePrefs.getIsServer()) {
			isMailOk = validateFileSet(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, utils.addTrailingSlash(AspectLaunch.HomeDir) + "bin\\lib\\", arLibraryMailFiles);
		}
		return isChartOk && isSybaseOk && isApacheCommonsOk && isMailOk;
	}
	// ===================================================================================================================================
	// Download official and user packages
	// ===================================================================================================================================
	public static boolean installPackages() {
		// Each missing or empty package under packages gets its own low-priority download thread,
		// which uses ServerHost1 only. This thread then sleeps in 100 ms steps until the counter
		// reaches zero. True and an installed status are reported even when downloads fail;
		// failures appear only in the log.
		InstallProgress.setStatus(TInstallProgress.ITEM_PACKAGES, "Verifying");
		String[] arPackages = new String[]{
				"Aspect6_Core.zip",
				"Aspect_BackOffice.zip",
				"diagnostics.zip",
				"GreenLight.zip",
				"Library.zip",
				"packages.zip",
				"pos_aloha.zip",
				"POS_Generic.zip",
				"POS_Micros3700.zip",
				"POS_Microsale.zip",
				"POS_OnePos.zip",
				"POS_Par_Siva.zip",
				"POS_SoftTouch.zip",
				"POS_SoftTouch_DBF.zip"
		};
		// Packages are saved exactly as downloaded, with no tokenizing or extraction.
		final String packageDir = utils.addTrailingSlash(AspectLaunch.HomeDir) + "packages\\";
		for (int i = 0; i < arPackages.length; i++) {
			final String sPackageName = arPackages[i];
			final String sFilename = packageDir + arPackages[i];
			if (utils.fileExists(sFilename) == false || utils.fileSize(sFilename) == 0) {
				Thread t = new Thread() {
					public void run() {
						// Download the package and save a local copy
						byte[] bData = utils.getURL(AspectLaunch.ServerHost1+"/Aspect7/packages/" + sPackageName);
						if (bData != null && bData.length > 0) {
							utils.writeFile(sFilename, bData);
							InstallProgress.appendToLog(TInstallProgress.ITEM_PACKAGES, "Downloaded package: " + sFilename);
						} else {
							InstallProgress.appendToLog(TInstallProgress.ITEM_PACKAGES, "Error downloading package: " + sFilename);
						}
						cPackageThread.decrementAndGet();
					} // run
				};
				InstallProgress.setStatus(TInstallProgress.ITEM_PACKAGES, "Downloading");
				t.setName("Download " + sPackageName);
				t.setPriority(Thread.MIN_PRIORITY);
				// The counter is raised before start so the wait loop below cannot read zero while
				// a thread is still pending.
				cPackageThread.incrementAndGet();
				t.start();
			} else {
				InstallProgress.appendToLog(TInstallProgress.ITEM_PACKAGES, "Package Ok: " + sFilename);
			}
		}
		while (cPackageThread.get() > 0) {
			try { Thread.sleep(100); } catch (Exception e) {};
		}
			InstallProgress.setStatus(TInstallProgress.ITEM_PACKAGES, "Ok: Packages Installed");
		return true;
	}
	// ===================================================================================================================================
	// Download Widget Libraries
	// ===================================================================================================================================
	public static boolean installWidgetLibraries() {
		InstallProgress.setStatus(TInstallProgress.ITEM_WIDGETS, "Verifying");
		String[] arPackageFilename = new String[]{
				"products_home_page.zip",
				"aspect_backoffice.zip",
				"foodvendors.zip",
				"inventory.zip",
				"labor.zip",
				"sales.zip",
				"packages.zip",
				"page_layouts.zip",
				"report_filters.zip",
				"system.zip"
		};
		// Paired by index with arPackageFilename: entry i's cache file is widgetlib_ followed by
		// arLibraryId[i], so both arrays must keep the same length and order.
		String[] arLibraryId = new String[]{
				"77NaWu0FhKDKXL7C70JpnKmy",
				"h0BE4ziTlLytqKxtWLMy5CVY",
				"L4HxWEciR8sT7E30IKVZXD70",
				"KAV7tpXDgrrC34l3qOMpj1Sy",
				"oi85fK8kFTQDVVcRTsBH6W5i",
				"VWaUGu88BMN0hDYWzZj57VpG",
				"rMMuwC9LKeu3Kai5gv1rgZ3h",
				"7Kr4ex62qE66ADd3WZV0wGIJ",
				"nFpjHacEGw60id5sTTeL4JlL",
				"K4Ui6j3Y1rwlvukPkOqn25Em"
		};
		String cacheDir = utils.addTrailingSlash(AspectLaunch.HomeDir) + "cache\\";
		for (int i = 0; i < arPackageFilename.length; i++) {
			// A library is downloaded only when its cache file is missing or empty; index 3, for
			// example, checks cache\widgetlib_ followed by the fourth id.
			final String sFilename = cacheDir + "widgetlib_" + arLibraryId[i];
			final String sZipFilename = arPackageFilename[i];
			if (utils.fileExists(sFilename) == false || utils.fileSize(sFilename) == 0) {
				Thread t = new Thread() {
					public void run() {
						// Download the library archive and save a local copy
						byte[] bData = utils.getURL("http://www.vendor.example/Aspect7/widget_libraries/" + sZipFilename);
						if (bData != null && bData.length > 0) {
							// Save the downloaded file
							String zzFilename = cacheDir + sZipFilename;
							utils.writeFile(zzFilename, bData);
							// Extract the library from zip
							byte[] bLib = utils.getJarEntry(zzFilename, "String");
							if (bLib != null && bData.length > 0) {
								// Save the extracted file
								utils.writeFile(sFilename, bLib);
								InstallProgress.appendToLog(TInstallProgress.ITEM_WIDGETS, "Downloaded library: " + sFilename+" ["+bData.length+" bytes]");
							} else {
								InstallProgress.appendToLog(TInstallProgress.ITEM_WIDGETS, "Error extracting "+sZipFilename+" from "+zzFilename);
							}
							utils.deleteFile(zzFilename);
						} else {
							InstallProgress.appendToLog(TInstallProgress.ITEM_WIDGETS, "Error downloading library: " + sFilename);
						}
						cWidgetThread.decrementAndGet();
					} // run
				};
				InstallProgress.setStatus(TInstallProgress.ITEM_WIDGETS, "Downloading");
				t.setName("Download " + sZipFilename);
				t.setPriority(Thread.MIN_PRIORITY);
				cWidgetThread.incrementAndGet();
				t.start();
			} else {
				InstallProgress.appendToLog(TInstallProgress.ITEM_WIDGETS, "Library Ok: " + sFilename);
			}
		}
		// Same wait-for-zero loop as installPackages; the status reads installed even when some
		// libraries failed.
		while (cWidgetThread.get() > 0) {
			try { Thread.sleep(100); } catch (Exception e) {};
		}
			InstallProgress.setStatus(TInstallProgress.ITEM_WIDGETS, "Ok: Libraries Installed");
		return true;
	}
	// ==============================================================================================================================
	// Return Java process IDs
	// ==============================================================================================================================
	public static ArrayList getJavaPIDs() {
		// Treats utils.listProcesses as comma-separated text with a header row. Returns null when
		// the listing is blank or the Image Name or PID column is missing; otherwise returns a
		// list of Integer PIDs, possibly empty.
		String s = utils.listProcesses();
		if (s.trim().length() == 0) {
			return null;
		}
		// Remove carriage returns
		s = utils.removeChar(s, '\r');
		String[] arLines = utils.getSubStringArray(s,'\n',false);
		if (arLines != null && arLines.length > 0) {
			int iImageName = -1;
			int iPID = -1;
			// Find index of Image Name and PID columns
			s = arLines[0].trim();
			// The header is the first line, or the second when the first is blank; the data loop
			// still starts at index 1, which does no harm because the header's Image Name value
			// matches no Java image.
			if (s.length() == 0 && arLines.length > 1) {
				s = arLines[1].trim();
			}
			String[] arFields = utils.getSubStringArray(s,',',true);
			for (int i = 0; i < arFields.length; i++) {
				if (arFields[i].equalsIgnoreCase("Image Name")) {
					iImageName = i;
				}
				if (arFields[i].equalsIgnoreCase("PID")) {
					iPID = i;
				}
			} // for each header token
			if (iImageName < 0 || iPID < 0) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "getProcessPIDs cannot get index of Image Name and PID");
				return null;
			} else {
				ArrayList arJavaPIDs = new ArrayList();
				// For each data row
				for (int i = 1; i < arLines.length; i++) {
					arFields = utils.getSubStringArray(arLines[i],',',true);
					// Rows too short to hold both columns are skipped. A header Image Name,PID
					// gives indexes 0 and 1, and then a row javaw.exe,4312 adds 4312; image names
					// match in any case.
					if (arFields != null && arFields.length > Math.max(iImageName, iPID)) {
						String sImageName = arFields[iImageName];
						if (sImageName.equalsIgnoreCase("JAVA.EXE") || sImageName.equalsIgnoreCase("JAVAW.EXE") || sImageName.equalsIgnoreCase("JP2LAUNCHER.EXE")) {
							Integer PID = new Integer(utils.ival(arFields[iPID]));
							arJavaPIDs.add(PID);
						}
					} // fields exist
				} // for each line
				return arJavaPIDs;
			} // found headers
		} // have lines
		return null;
	} // getJavaPIDs
	// ==============================================================================================================================
	// Return Aspect processes
	// ==============================================================================================================================
	public static ArrayList getRunningAspect7PIDs() {
		// Get a list of all Java Processes
		ArrayList arJavaPIDs = AspectLaunch.getJavaPIDs();
		// Without a process list no PID can be confirmed, so null is returned;
		// killAllAspect7Processes treats null as failure.
		if (arJavaPIDs == null) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "getRunningAspect7PIDs: arJavaPIDs=null");
			return null;
		}
		// ==========================
		// Add known processes
		// ==========================
		ArrayList al = new ArrayList();
		// From greenlight port
		int port = getGreenlightPort();
		// The PID reported by the GreenLight server is added without the Java-list check that the
		// file-based sources below get.
		if (port > 0) {
			String sGreenlightPID = utils.byteToString(utils.getURL("http://127.0.0.1:"+Integer.toString(port) +"/?Network=Greenlight&ID=getPID"));
			if (sGreenlightPID.trim().length() > 0) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"getRunningAspect7PIDs adding GreenLight server: "+sGreenlightPID);
				al.add(new Integer(utils.ival(sGreenlightPID)));
			}
		}
		// from pid.csv
		String s = utils.byteToString(utils.getFile(utils.addTrailingSlash(HomeDir)+"bin/service/pid.csv"));
		// An empty pid.csv returns here, so LastPID.txt is not read in that case.
		if (s.trim().length() == 0) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"getRunningAspect7PIDs found no recorded Aspect7 PIDs");
			return al;
		}
		s = utils.removeChar(s,'\r');
		String[] arLines = utils.getSubStringArray(s,'\n',false);
		if (arLines != null) {
			for (int i = 0; i < arLines.length; i++) {
				// The PID is each line's second comma field; it is kept only when positive,
				// present in the Java process list and not yet listed, so ids of ended processes
				// drop out.
				String[] arFields = utils.getSubStringArray(arLines[i],',',false);
				if (arFields != null && arFields.length > 1) {
					int PID = utils.ival(arFields[1]);
					if (PID > 0) {
						Integer objPID = new Integer(PID);
						if (arJavaPIDs.contains(objPID)) {
							if (!al.contains(objPID)) {
								al.add(objPID);
							}
						}
					} // valid PID
				} // valid line
			} // for each line
		} // have data
		// From LastPID.txt
		String sLastPID = utils.byteToString(utils.getFile(utils.addTrailingSlash(HomeDir)+"bin/service/LastPID.txt"));
		if (sLastPID.trim().length() > 0) {
			// LastPID.txt follows the same rules: positive, a running Java process, and not
			// already listed.
			int PID = utils.ival(sLastPID);
			if (PID > 0) {
				Integer objPID = new Integer(PID);
				if (arJavaPIDs.contains(objPID)) {
					if (!al.contains(objPID)) {
						al.add(objPID);
					}
				}
			}
		}
		// Show Java PIDs
		String sJavaPidsOut = "Java PIDs: ";
		for (int i=0; i < arJavaPIDs.size(); i++) {
			sJavaPidsOut += ((Integer)arJavaPIDs.get(i)).toString() + " ";
		}
		InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,sJavaPidsOut);
		// Show running PIDs
		String sLogOut = "Running Aspect7 PIDs: ";
		for (int i=0; i < al.size(); i++) {
			sLogOut += ((Integer)al.get(i)).toString() + " ";
		}
		InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,sLogOut);
		return al;
	} // getRunningAspect7PIDs
	// ============================================================================================================================
	// Kill a process
	// ============================================================================================================================
	public static Boolean killProcess(Integer PID) {
		// Zero or negative PIDs are refused without running anything. Otherwise taskkill runs with
		// /T to include child processes and /F to force the kill, and success means some output
		// line contains SUCCESS in any case.
		if (PID.intValue() > 0) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Terminating process: " + PID.toString());
			// Forward slashes in windir are turned into backslashes before system32\taskkill.exe
			// is appended.
			String exe = utils.replaceChar(utils.addTrailingSlash(System.getenv("windir")),'/','\\') + "system32\\taskkill.exe";
			String[] arCommand = new String[]{
					exe,
					"/T",
					"/F",
					"/PID",
					Integer.toString(PID)
			};
			try {
				Process p = Runtime.getRuntime().exec(arCommand,null, new File(System.getenv("windir")));
				String line;
				BufferedReader in;
				boolean rc = false;
				if (p != null) {
					p.getErrorStream().close();
					p.getOutputStream().close();
					in = new BufferedReader(new InputStreamReader(p.getInputStream()));
					line = null;
					while ((line = in.readLine()) != null) {
						if (line.toUpperCase().indexOf("SUCCESS") >= 0) rc = true;
						InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, line);
						Thread.yield();
					}
					in.close();
					if (rc) InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Successfully terminated PID: " + PID.toString());
					return rc;
				} else {
					InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Unable to execute command to kill process: " + PID.toString());
					return false;
				}
			} catch (Exception e) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Unable to launch taskkill: " + e.toString());
				return false;
			}
		} else {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Invalid PID in killProcess: " + PID.toString());
			return false;
		}
	} // killProcess
	// ===========================================================================================================================================
	// Kill all the processes for this Aspect instance
	// ===========================================================================================================================================
	public static Boolean killAllAspect7Processes() {
		// Returns false only when the PID list is unavailable. A failed kill just keeps pid.csv,
		// so the file is deleted only when every targeted process was killed, including when the
		// list is empty. The PID given as PID= on the command line is skipped.
		InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Terminating all Aspect7 processes");
		ArrayList arAspect7PIDs = getRunningAspect7PIDs();
		if (arAspect7PIDs == null) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Unable to get list of running Aspect7 processes");
			return false;
		} else {
			boolean deleteFile = true;
			for (int i = 0; i < arAspect7PIDs.size(); i++) {
				int PID = ((Integer)arAspect7PIDs.get(i)).intValue();
				// ========================================================
				// Don't kill the process given as the restart PID
				// ========================================================
				if (PID != RestartPID) {
					if (killProcess(PID) == false) {
						deleteFile = false;
					}
				}
			} // for each PID
			// Delete pid.csv
			if (deleteFile) {
				utils.deleteFile(utils.addTrailingSlash(HomeDir)+"bin/service/pid.csv");
			}
		} // PIDs exist
		return true;
	} // killAllAspect7Processes
	
	// ============================================================================
	// Launch Aspect7 with one or more configurations
	// ============================================================================
	public static boolean launchAspect7() {
		// Every earlier instance found by getRunningAspect7PIDs is killed first. The package URL
		// follows the order development, support, server, release, while the heap checks support
		// and then server. Support and server together therefore give the support package list
		// with -Xmx512m.
		killAllAspect7Processes();
		String javaExe = utils.addTrailingSlash(utils.getJavaHome())+"bin\\javaw.exe";
		// ==============================================
		// Default Aspect Back Office package csv url
		// ==============================================
		String packageUrl = "http://www.vendor.example/Aspect7/packages/aspect_backoffice/Aspect_BackOffice_packages.csv";
		if (ServicePrefs.getIsDevelopment()) {
			packageUrl = "http://www.vendor.example/Aspect7/packages/Aspect_Support/Aspect_Support_packages.csv";
		} else
		if (ServicePrefs.getIsSupport()) {
			packageUrl = "http://www.vendor.example/Aspect7/packages/Aspect_Support/Aspect_Support_packages.csv";
		} else
		if (ServicePrefs.getIsServer()) {
			packageUrl = "http://www.vendor.example/Aspect7/packages/Aspect_Server/Aspect_Server_packages.csv";
		}
		// =======================================================
		// Prepare arguments for java
		// =======================================================
		String pMaxHeap = ServicePrefs.getIsSupport()?"-Xmx256m":"-Xmx128m";
		if (ServicePrefs.getIsServer()) pMaxHeap="-Xmx512m";
		ArrayList v = new ArrayList();
		v.add(javaExe);
		v.add("-Xms32m");              // Minimum heap size
		v.add(pMaxHeap);               // Maximum heap size
		v.add("-Xss16m");              // Thread stack size
		v.add("-jar");                 // Jar manifest file defines main class
		v.add("Aspect7.jar");          // Jar
		v.add("packageurl="+packageUrl);
		if (ServicePrefs.getIsDevelopment()) {
			v.add("-development");
		}
		String[] aCommand = new String[v.size()];
		for (int i = 0; i < v.size(); i++) {
			aCommand[i] = (String)v.get(i);
		}
		// =======================================================
		// Log command and create process
		// =======================================================
		try {
			// Show command line in log
			String sCommand = "Starting process:";
			for (int i = 0; i < aCommand.length; i++) {
				sCommand += " " + aCommand[i];
			}
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Starting process: "+sCommand);
			// Launch in new process
			Process p = Runtime.getRuntime().exec(aCommand,null, new File(utils.addTrailingSlash(AspectLaunch.HomeDir)));
			// Start listeners on stoutput and stderror
			if (p != null) {
				// Both streams need a reader, or the child can block on a full pipe;
				// ProcessRunning is what main waits on before it exits.
				ProcessRunning = true;
				ThreadGetOutput = new TListenerThread("output",p.getInputStream());
				ThreadGetOutput.start();
				ThreadGetError = new TListenerThread("error",p.getErrorStream());
				ThreadGetError.start();
			}
		} catch (Exception e) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"launchAspect7: "+e.toString());
			return false;
		}
		return true;
	} // launchAspect7
	// =============================================================================================================
	// Return true if greenlight server is online
	// =============================================================================================================
	public static boolean isGreenlightResponding() {
		// Pings the GreenLight port and returns true only when the whole reply equals ok, in any
		// case. A port of 0 or less, such as the -1 from getGreenlightPort, returns false without
		// a request.
		boolean rc = false;
		// ================================================================================
		// Get the port number for Greenlight from the saved greenlight port file
		// ================================================================================
		int port = getGreenlightPort();
		if (port > 0) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Testing for GreenLight server on port: "+port);
			String url = "http://127.0.0.1:"+Integer.toString(port) + "/?Network=Greenlight&ID=Ping";
			String zResponse = utils.byteToString(utils.getURL(url));
			if (zResponse.trim().length() > 0) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Got response from GreenLight server: "+zResponse);
			}
			return zResponse.equalsIgnoreCase("ok");
		} else {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Error: isGreenlightResponding: Invalid port");
		}
		return rc;	}
	/**
	 * Asks the support host whether this customer's direct socket is open. An empty hash id
	 * returns false at once. The plain-HTTP port is tried first, and the HTTPS port only when the
	 * reply is empty. A true result needs a reply that starts with OPENED, after trimming and in
	 * any case.
	 */
	public static boolean isDirectSocketConnected() {
		// ============================================================
		// Return false if we do not have a hash id
		// ============================================================
		String customerId = utils.getHashID();
		if (customerId.length() == 0) return false;
		String url = "http://203.0.113.10:4446/?Network=Aspect_Support&ID=IsDirectSocketConnected2&CustomerID="+customerId;
		String zResponse = utils.byteToString(utils.getURL(url));
		if (zResponse.length() == 0) {
			url = "https://203.0.113.10:4447/?Network=Aspect_Support&ID=IsDirectSocketConnected2&CustomerID="+customerId;
			zResponse = utils.byteToString(utils.getURL(url));
		}
		System.out.println("isDirectSocketConnected s="+zResponse);
		return zResponse.trim().toUpperCase().startsWith("OPENED");
	}	
	// =================================================================================================================================
	// Return true if executing from jar
	// =================================================================================================================================
	public static boolean isDeployed() {
		// A class loaded from a jar has a resource URL whose file part contains !, ending in
		// !/net/TorraRen/AspectLaunch.class; loaded from a classes directory it has no !, and the
		// result is false.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		URL url = loader.getResource("net/TorraRen/AspectLaunch.class");
		return url.getFile().indexOf("!")>0;
	}
	// =================================================================================================================================
	// Return port number for Greenlight server
	// =================================================================================================================================
	public static int getGreenlightPort() {
		// Reads once and caches. c:\aspect7\greenlight\preferences.txt is preferred, then the copy
		// under the user-home aspect directory. The port is the seventh comma field, e.g.
		// a,b,c,d,e,f,6601 gives 6601. A missing file caches the default 6601, while a file with
		// fewer than seven fields returns -1 uncached, so the next call reads it again.
		if (GreenlightPort != 0) return GreenlightPort;
		String filename = "c:\\aspect7\\greenlight\\preferences.txt";
		if (utils.fileExists(filename) == false) {
			String sUserHome = (String)System.getProperties().get("user.home");
			sUserHome = utils.addTrailingSlash(sUserHome);
			String sAspectDir = utils.addTrailingSlash(sUserHome + "aspect");
			filename = sAspectDir + "greenlight\\preferences.txt";
		}
		// Read preferences.txt
		if (utils.fileExists(filename)) {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Reading GreenLight port from "+filename);
			String zData = utils.byteToString(utils.getFile(filename));
			String[] arFields = utils.getSubStringArray(zData, ',', false);
			if (arFields == null) return -1;
			if (arFields.length < 7) return -1;
			GreenlightPort = utils.ival(arFields[6]);
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"GreenLight port: "+Integer.toString(GreenlightPort));
		} else {
			InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Error reading GreenLight port from "+filename + ".  Using default");
			GreenlightPort = 6601;
		}
		return GreenlightPort ;
	}
	/**
	 * Compared with Windows XP by startService and launchBatch to decide whether service.bat needs
	 * the elevate helper.
	 */
	public static String getOSName() {
		return System.getProperty("os.name");
	}
	public static String getOSVersion() {
		return System.getProperty("os.version");
	}
	// =================================================================================================================================
	// Get primary server ip addresses
	// =================================================================================================================================
	public static boolean getServerIP() {
		byte[] ba = utils.getURL("http://www.vendor.example/serverip.txt");
		String zData = utils.byteToString(ba);
		if (zData.trim().length() > 0) {
			String sIP = "";
			String[] ar = utils.getSubStringArray(zData,',',false);
			if (ar != null && ar.length > 1) {
				sIP = ar[1];
				if (sIP.length() > 0) {
					ServerHost1 = "http://"+sIP;
					ServerHost2 = "https://"+sIP;
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Order matters. getServerIP runs first so download threads see the final hosts. The
	 * application jar, launcher jar and third-party libraries download on background threads
	 * tracked by Installing* flags; the remaining steps run on this thread. installServiceBatch
	 * follows the service file step because it needs service._at from it. Always returns true.
	 */
	public static boolean doInstallation() {
		// serverip.txt decides where the downloads go
		getServerIP();
		// =======================================================
		// Download Aspect7 jar file 
		// =======================================================
		if (isAspect7Installed() == false) {
			// The flag is raised before the thread starts so main's wait loop cannot miss a
			// pending download.
			InstallingAspect7 = true;
			Thread t = new Thread() {
				public void run() {
					InstallProgress.setStatus(TInstallProgress.ITEM_ASPECT7,AspectLaunch.installAspect7() ? "Ok: Aspect Installed" : "Unable to install Aspect");
					InstallingAspect7 = false;
				} // run
			}; // run
			InstallProgress.setStatus(TInstallProgress.ITEM_ASPECT7,"Downloading");
			t.setName("Download_Aspect7");
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		} else {
			InstallProgress.setStatus(TInstallProgress.ITEM_ASPECT7,"Ok: Aspect Installed");
		} // download Aspect7
		// =======================================================
		// Download Aspect Launch jar file 
		// =======================================================
		if (isAspectLaunchInstalled() == false) {
			InstallingAspectLaunch = true;
			Thread t = new Thread() {
				public void run() {
					AspectLaunch.installAspectLaunchFiles();
					// The status reads installed whatever installAspectLaunchFiles returned.
					InstallProgress.setStatus(TInstallProgress.ITEM_ASPECTLAUNCH,"Ok: Aspect Launch Installed");
					InstallingAspectLaunch = false;
				} // run
			}; // run
			InstallProgress.setStatus(TInstallProgress.ITEM_ASPECTLAUNCH,"Downloading");
			t.setName("Download_AspectLaunch");
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		} else {
			InstallProgress.setStatus(TInstallProgress.ITEM_ASPECTLAUNCH,"Ok: Aspect Launch Installed");
		}
		// ==================================================
		// Download Service jar files
		// ==================================================
		if (serviceInstalled() == false) {
			// A fresh install fetches both service sets, while an installed service pulls the
			// newest methods jar as an update file instead; either way the status reads installed.
			InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Installing service");
			installServiceStaticFiles();
			installServiceClassFiles();
			InstallProgress.setStatus(TInstallProgress.ITEM_INSTALL_SERVICE,"Ok: Service Installed");
		} else {
			InstallProgress.setStatus(TInstallProgress.ITEM_INSTALL_SERVICE,"Ok: Service Installed");
			downloadServiceMethodsUpdate();
		}
		// ==================================================
		// Create service.bat file (done every launch)
		// ===================================================
		InstallProgress.appendToLog(TInstallProgress.ITEM_INSTALL_SERVICE, "Creating service.bat");
		installServiceBatch();
		// =====================================
		// Install service update if necessary
		// =====================================
		installServiceUpdate();
		// =====================================
		// Install Aspect7 update if necessary
		// =====================================
		installAspect7Update();
		// ==================================================
		// Download package files
		// ===================================================
		installPackages();
		installWidgetLibraries();
		// ===========================================================
		// Copy preferences from (user) directory to (c:\) drive
		// ===========================================================
		copyPreferences();
		// =========================================================
		// Download third party libraries
		// =========================================================
		if (librariesInstalled() == false) {
			InstallingThirdPartyLibraries = true;
			Thread t = new Thread() {
				@Override
				public void run() {
					// Does the same work as LibrariesInstallThread, but sets a status rather than
					// appending a log line.
					installThirdPartyLibraries();
					InstallProgress.setStatus(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, "Ok: Supporting Libraries Installed");
					InstallingThirdPartyLibraries = false;
				}
			};
			t.setName("Download_Libraries");
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		} else {
			InstallProgress.setStatus(TInstallProgress.ITEM_THIRDPARTYLIBRARIES, "Ok: Supporting Libraries Installed");
		}
		// =========================================================
		// Create Aspect7.bat for Aspect launch
		// =========================================================
		createAspect7Batch();
		return true;
	} // doInstallation
	// ===========================
	// Main entry point
	// ===========================
	public static void main(String[] args) {
		// ======================================= ============================================
		// Load preferences from command line arguments
		// ======================================== ============================================
		if (args != null) {
			// Each argument may carry one leading dash and matches in any case, so -Server, server
			// and SERVER all set server mode; arguments only turn flags on. A PID= argument sets
			// RestartPID through getParamValue.
			for (int i = 0; i < args.length; i++) {
				String s = args[i];
				if (s.startsWith("-")) s = s.substring(1);
				if (s.equalsIgnoreCase("support")) {
					ServicePrefs.setIsSupport(true);
				}
				if (s.equalsIgnoreCase("server")) {
					ServicePrefs.setIsServer(true);
				}
				if (s.equalsIgnoreCase("development")) {
					ServicePrefs.setIsDevelopment(true);
				}
				if (s.equalsIgnoreCase("restart")) {
					IsRestart = true;
				}
				if (s.toUpperCase().startsWith("PID=")) {
					RestartPID = utils.ival(utils.getParamValue(s, "PID", ','));
				}
			} // for each argument
		} // have arguments
			// ====================================
			// Save current service preferences
			// ====================================
		writeServicePrefs();
		Deployed = isDeployed();
		// ==============================================
		// Start web server
		// Browser will register interest once it loads
		// ==============================================
		LocalServer = new TLocalServer();
		LocalServer.start();
		// Wait for Web server thread to start before proceeding
		LocalServer.waitForReady();
		InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Started");
		// =======================================
		// Log our operating system
		// =======================================
		InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "OSName: "+getOSName()+" OSVersion: "+getOSVersion());
		// =================================================================
		// Redirect browser to GreenLight server if it is already running
		// =================================================================
		if (IsRestart == false) {
			// On a restart no browser is opened here. Otherwise the browser goes straight to a
			// running GreenLight server, with RedirectIssued set since it already has its target,
			// or else to the local progress page.
			InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Testing connection...");
			if (isGreenlightResponding()) {
				InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Connected...");
				// =======================================================
				// Launch the browser to aspect greenlight
				// =======================================================
				launchViewer("http://127.0.0.1:" + Integer.toString(AspectLaunch.getGreenlightPort()));
				LocalServer.RedirectIssued = true;
			} else {
				// =======================================================
				// Launch the builtin server and open a browser to it
				// =======================================================
				launchViewer("http://127.0.0.1:"+Integer.toString(LocalServer.getListenPort())+"/?Home.html");
			}
		}
		// ======================================
		// Install or restart the service
		// ======================================
		doInstallation();
		// A restart leaves the service alone; otherwise a stopped service is started once
		// installation has run.
		if (IsRestart == false) {
			if (utils.isServiceRunning() == false) {
				startService();
			}
		}
		// ===============================================================================
		// The user may try to launch aspect again while installation completes itself
		// Determine if the service is enabled and/or running again after installation
		// ===============================================================================
		boolean isServiceRunning = utils.isServiceRunning();
		boolean isAspectRunning = isGreenlightResponding();
		InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Service Started:"+isServiceRunning+" Enabled:"+ServicePrefs.getEnabled()+" Responsive:"+utils.isServiceResponsive()+" Aspect Running:"+isAspectRunning+" IsRestart:"+IsRestart+" RestartPID:"+RestartPID);
		// ==========================================================================
		// If my service is enabled and it is still running, then do not launch Aspect
		// ==========================================================================
		boolean serviceStartsAspect7 = isServiceRunning && ServicePrefs.getEnabled();
		// Launching is left to the service only when it is running and enabled and its status page
		// answers with MsSinceLastLoop of at most 120000 ms. A value of 150000 means no loop for
		// two and a half minutes, so this launcher starts the application itself.
		if (serviceStartsAspect7) {
			// Validate that the service is responsive
			String zServiceStatus = utils.byteToString(utils.getURL("http://127.0.0.1:6604"));
			if (zServiceStatus.length() > 0) {
				String sMsSinceLastLoop = utils.getParamValue(zServiceStatus, "MsSinceLastLoop", '|');
				if (utils.ival(sMsSinceLastLoop) > 120000L) {
					serviceStartsAspect7 = false;
					InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Service is enabled but not processing");
				}
			} else {
				InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Service is enabled but not responsive");
				serviceStartsAspect7 = false;
			}
		}
		// Wait for installation
		while (InstallingAspect7) {
			sleep(100);
		}
		// ========================================================================================================
		// Log service information
		// ========================================================================================================
		if (serviceStartsAspect7) {
			if (isAspectRunning==false) {
				InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "(Aspect will be started by the service)");
			}
			// Launch status codes sent to the local server in this method are 1 while connecting,
			// 2 once connected and 3 on failure.
			LocalServer.setLaunchStatus(1);
			InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Connecting...");
			isAspectRunning = waitForGreenLight();
			if (isAspectRunning) {
				LocalServer.setLaunchStatus(2);
				if (IsRestart==false) redirectBrowser();
			} else {
				// Service should've started Aspect. so start it.
				InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Service was unable to start Aspect");
				InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Starting Aspect...");
				// When the service has not brought GreenLight up within 120 seconds, this process
				// launches the application, then restarts the service whatever the outcome.
				launchAspect7();
				LocalServer.setLaunchStatus(1);
				InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Connecting...");
				isAspectRunning = waitForGreenLight();				
				if (isAspectRunning) {
					LocalServer.setLaunchStatus(2);
					if (IsRestart==false) redirectBrowser();
				} else {
					LocalServer.setLaunchStatus(3);
					InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Unable to start Aspect");
				}
				// Restart service
				restartService();
			} // could not connect to Aspect
		} else {
			// Do not start Aspect if we are restarting and it is running
			if (IsRestart == false && isAspectRunning) {
				// On a restart the application is launched again even when GreenLight answered,
				// and launchAspect7 first kills every instance except RestartPID.
				InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Not starting Aspect because it is already running");
				LocalServer.setLaunchStatus(2);
				redirectBrowser();
			} else {
				// =======================================================
				// Launch Aspect
				// =======================================================
				InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Starting Aspect...");
				launchAspect7();
				LocalServer.setLaunchStatus(1);
				InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Connecting...");
				isAspectRunning = waitForGreenLight();
				if (isAspectRunning) {
					LocalServer.setLaunchStatus(2);
					if (IsRestart==false) redirectBrowser();
				} else {
					LocalServer.setLaunchStatus(3);
					InstallProgress.setStatus(TInstallProgress.ITEM_LAUNCH_ASPECT7,"Unable to start Aspect");
				}
			} // not running
		} // !serviceStartsAspect7
		// ===========================================================================
		//  At this point we are running Aspect and if Service is installed we may
		// have restarted the service.
		// ===========================================================================
		// ===========================================================================
		// Wait for all active installation threads to complete
		// ===========================================================================
		InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Waiting for downloads to complete");
		// System.exit below would end these threads mid-download, so their flags are waited on
		// first.
		while (InstallingThirdPartyLibraries || InstallingAspectLaunch) {
			sleep(100);
		}
		InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "All downloads complete");
		// ==============================================================================================
		// Wait for the thread that is listening on standard output to terminate
		// ==============================================================================================
		if (ThreadGetOutput != null) {
			// =====================================================================
			// The Aspect process is running but the web server is not responsive
			// =====================================================================
			if (ThreadGetOutput.isAlive()) {
				// Reached only when this process launched the application and its output listener
				// is still alive while GreenLight never answered; after one more 120-second wait,
				// all instances are killed and the launcher exits.
				if (isAspectRunning == false) {
					InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Aspect is running but Greenlight is not responding");
					isAspectRunning = waitForGreenLight();
					if (isAspectRunning == false) {
						LocalServer.setLaunchStatus(3);
						InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "GreenLight server not responding.  Terminating Aspect.");
						killAllAspect7Processes();
						LocalServer.stopServer();
						System.exit(0);
					} else {
						InstallProgress.appendToLog(TInstallProgress.ITEM_LAUNCH_ASPECT7, "Greenlight Server is responsive");
					}
				}
			}
			InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Waiting on output thread.  IsAlive="+ThreadGetOutput.isAlive());
			// ==============================================
			// Wait for Aspect process to terminate
			// ==============================================
			while (ProcessRunning) {
				try { Thread.sleep(1000); } catch (Exception e) {};
			}
		}
		LocalServer.stopServer();
		InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Terminating");
		// System.exit ends any threads still running, which a normal return from main would not.
		System.exit(0);
	} // main
	
	
} // AspectLaunch
