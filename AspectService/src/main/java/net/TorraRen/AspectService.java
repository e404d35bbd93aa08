package net.TorraRen;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * The loop here only drives the service. The work is done by AspectServiceMethods, called by
 * reflection through a TClassLoader that start() replaces every pass, so the class is defined
 * again from its jar each time.
 */
public class AspectService 
{

	// A flag to indicate stop processing
	private static volatile boolean stop = false;
	
	// This service can be updated dynamically via a jar file.
	public static TClassLoader Loader = null;
	
	// The loaded class that contains methods to perform service task
	public static Class MethodsClass = null;
	
	// Version of the service
	public static String Version = "1.00";

	// Jars are read afresh: a cached jar outlives the update that overwrites it in place
	static { java.net.URLConnection.setDefaultUseCaches("jar", false); }

	// Returns a date time for the last loop thru method
	public static long LastLoop = new Date().getTime();
	
	// If a process is running we need to wait for its exit.  We don't want to terminate it
	// unless it stops responding.
	public static boolean ProcessRunning = false;
	
	// The fully qualified name of the Class that contains methods to perform service task urls
	// resolved as follows:
	//		C:\.....next_to_this_jar.jar!/net/TorraRen/AspectServiceMethods.class
	public static String ClassMethodsFilename = getClassMethodsFilename();
	
	// Process launched is handled by threads that listen to output lines.
	public static TListenerThread OutputThread = null;
	public static TListenerThread ErrorThread = null;
	
	// Seconds between checks that a running Aspect7 process is still responsive
	public static int IntervalBetweenCheckForResponse = 300;
	
	// Local server started by the service
	public static TLocalServer LocalServer = new TLocalServer();
	
	// Indexes into the result of splitPath()
	public static final int DRIVE = 0;
	public static final int DIR = 1;
	public static final int NAME = 2;
	public static final int EXT = 3;
	
	// Return a copy of the array grown to newSize, or null if Sub is not an array.
	// Used in readInputStream()
	public static Object arrayGrow(Object Sub, int newSize)
	{
	    // Sub must not be null. newSize must be at least the current length or the copy throws;
	    // the added elements keep their default value, 0 for bytes.
	    Class cl = Sub.getClass();
	    if (!cl.isArray()) return null;
	    Class componentType = cl.getComponentType();
	    int length = Array.getLength(Sub);
	    Object newArray = java.lang.reflect.Array.newInstance(componentType, newSize);
	    System.arraycopy(Sub, 0, newArray, 0, length);
	    return newArray;
	}
	
	
	// Convert a string to an integer value
	public static int ival(String valx)
	{
		int result = 0;
		// The prefix test runs before trimming, so " 0x1F" takes the decimal path, fails and gives
		// 0. A null valx throws here, outside both catches. Upper-casing turns "0x" into "0X",
		// which Integer.decode accepts like "#": "0x1f" gives 31.
		if (!valx.startsWith("0x") && !valx.startsWith("#")) {
			// Decimal text goes through double and the cast truncates toward zero: "12.9" gives 12
			// and "-3.7" gives -3. Out-of-range values clamp, so "1e10" gives 2147483647.
			// Unparsable text gives 0.
			try { result = (int)Double.parseDouble(valx.trim()); } catch (Exception e) { result = 0; }
		}
		else {
			// HEX VALUE
			try { result = Integer.decode(valx.toUpperCase()).intValue(); } catch (Exception e) { result = 0; }
		}
		return result;
	}
	
	
	// Replace chars in string.
	public static String replaceChar(String s1, char from, char to)
	{
 
	     StringBuilder input = new StringBuilder(s1);

	     for(int i = 0; i < input.length(); i++){
	         if(input.charAt(i) == from){
	             input.setCharAt(i, to);
	         }
	     }

	     return input.toString();
	}	
	
	
	// Method to remove trailing backslash
	public static String removeTrailingSlash(String input)
	{
		// Only one trailing separator is removed: "c:\a\\" becomes "c:\a\". A null input throws.
		if (input.length() < 1) return input;
		if (input.endsWith("\\") || input.endsWith("/")) {
			return input.substring(0, input.length()-1);
		}
		return input;
	}


	// Method to return true if file exists for specified filename.
	public static boolean fileExists(String filenamex)
	{
		boolean result = false;
		try {
			File fx = new File(filenamex);
			// Any exception, such as from a null name, is printed and reported as false.
			if (fx.exists()) result = true;
		} catch (Exception e) {
    		System.out.println("fileExists: " + e.toString());
		}
		return result;
	}


	// Method to return true if specified filename is a directory
	public static boolean fileIsDirectory(String filenamex)
	{
		boolean result = false;
		try {
			File fx = new File(filenamex);
			if (fx.isDirectory()) result = true;
		} catch (Exception e) {
    		System.out.println("fileExists: " + e.toString());
		}
		return result;
	}


	// Method to get file size.  Returns -1 if file does not exist.  Returns 0 if file
	// exists but is empty.
	public static long fileSize(String filenamex)
	{
		long result = -1;
		// A directory gives -1 like a missing file, so a directory's length is never reported as a
		// size.
		if (fileExists(filenamex) && !fileIsDirectory(filenamex)) {
			result = new File(filenamex).length();
		}
		return result;
	}

	// Method to return the drive, dir, name and ext for a filename
	public static String[] splitPath(String filenamex) 
	{
		// Absent parts stay null, and null or empty input returns four nulls. Example:
		// "c:/dir/sub/file.txt" gives "c:", "\dir\sub\", "file", ".txt". The extension keeps its
		// dot and DIR uses backslashes.
		String[] result = new String[4];
		if (filenamex == null || filenamex.length() < 1) return result;
		String filename = filenamex.replace('/','\\');
		// With no separator the name is split at the last dot only: "a.b.c" gives name "a.b" and
		// ext ".c"; ".cfg" gives an empty name.
		if (filename.indexOf("\\") < 0) {
			result[DRIVE] = null;
			result[DIR] = null;
			if (filename.indexOf(".") < 0) {
				result[NAME] = filename;
				result[EXT] = null;
			}
			else {
				int px = filename.lastIndexOf('.');
				result[NAME] = filename.substring(0, px);
				result[EXT] = filename.substring(px);
			}
			return result;
		}
		// Remove any bookmark from a web address
		int lastHash = filename.indexOf('#');
		// The fragment is cut only for web-style names, and only when something follows the '#'; a
		// trailing '#' is kept.
		if (lastHash >= 0 && lastHash < filename.length()-1) {
			if (filename.toUpperCase().startsWith("WWW.") || filename.toUpperCase().startsWith("HTTP:") || filename.toUpperCase().startsWith("HTTPS:")) {
				filename = filename.substring(0, lastHash);
			}
		}
		// Remove any URL query after the filename
		int lastQuestion = filename.indexOf('?');
		// Any '?' cuts the query whatever the prefix, unless it is the last character.
		if (lastQuestion >= 0 && lastQuestion < filename.length()-1) {
			filename = filename.substring(0, lastQuestion);
		}

		
		// Drive ends after the first colon; the dir starts there
		int lastColon = filename.indexOf(':');
		if (lastColon >= 0) {
			lastColon++;
			result[DRIVE] = filename.substring(0, lastColon);
		}
		else {
			lastColon = 0;
		}
		
		// Only a dot after the last separator starts the extension: "c:\v1.2\readme" has none.
		int lastDot = filename.lastIndexOf('.');
		if (lastDot > filename.lastIndexOf('\\')) {
			result[EXT] = filename.substring(lastDot);
		}
		else {
			lastDot = filename.length();
		}
		
		int firstSlash = filename.indexOf('\\');
		int lastSlash = filename.lastIndexOf('\\');
		// With two or more separators, DIR runs from after the drive to the last separator. With
		// one, DIR is set only when there is no drive and the separator is not first: "dir\f.txt"
		// gives "dir\", while "\f.txt" and "c:\f.txt" get no DIR.
		if (firstSlash != lastSlash) {
			result[DIR] = filename.substring(lastColon, lastSlash+1);
		}
		else if (lastColon == 0 && firstSlash > 0) {
			result[DIR] = filename.substring(lastColon, firstSlash+1);
		}
		
		// A name ending in a separator leaves NAME null.
		if (lastSlash >= 0 && lastSlash < filename.length()-1) {
			if (filename.indexOf(".") < 0) {
				result[NAME] = filename.substring(lastSlash+1);
			}
			else {
				if (lastSlash+1 <= lastDot) result[NAME] = filename.substring(lastSlash+1, lastDot);
			}
		}
		
		return result;
	}


	// Return the drive portion of a filename
	public static String fileDrive(String filename) {
		// Get the string array of filename parts
		String[] sa = splitPath(filename);
		if (sa == null) return "";
		// Drive parts [0] is null if no drive 
		if (sa[DRIVE] == null) return "";
		// Return drive part without path
		return sa[DRIVE];
	} 

	// Return the dir portion of a filename
	public static String fileDir(String filename) {
		// Get the string array of filename parts
		String[] sa = splitPath(filename);
		if (sa == null) return "";
		// Dir part [1] is null if no dir
		if (sa[DIR] == null) return "";
		// Return dir part 
		return sa[DIR];
	} 

	// Return the name portion of a filename
	public static String fileName(String filename) {
		// Get the string array of filename parts
		String[] sa = splitPath(filename);
		if (sa == null) return "";
		// Name part is [2]
		if (sa[NAME] == null) return "";
		// Return name part without path
		return sa[NAME];
	} 


	// Return the ext portion of a filename
	public static String fileExt(String filename) {
		// Get the string array of filename parts
		String[] sa = splitPath(filename);
		if (sa == null) return "";
		// Ext part is [3]
		if (sa[EXT] == null) return "";
		// Return ext part without path
		return sa[EXT];
	} 


	// Method to get file date.  Returns -1 if file does not exist or if a directory.
	public static long fileModified(String filenamex) 
	{
		long result = -1;
		if (fileExists(filenamex) && !fileIsDirectory(filenamex)) {
			result = new File(filenamex).lastModified();
		}
		return result;
	}
    
	
	// Method to read a file and return the bytes
	public static byte[] getFile(String filenamex)
	{
		byte[] outputdata = null;
		try {
			// The whole file goes into one array, so it must be under 2 GB for the int length. Any
			// failure, including a missing file, is printed and gives null.
			try (RandomAccessFile raf = new RandomAccessFile(filenamex, "r")) {
				byte[] rafb = new byte[(int)raf.length()];
				raf.read(rafb);
				outputdata = rafb;
			}
		} catch (Exception e) {
			System.out.println("getFile: " + e.toString());
			outputdata = null;
		}
		return outputdata;
	}
	
	
	// Method to write bytes to file.  Will over write any existing file.
	public static boolean writeFile(String filenamex, byte[] datax) 
	{
		return writeFile(filenamex, datax, false);
	}
	
	
	// Method to write bytes to file with choice to overwrite or append bytes.  Creates sub directory to
	// file if it doesn't already exist.
	public static boolean writeFile(String filenamex, byte[] datax, boolean appendx) 
	{
		boolean result = false;
		try {
			// The parent directory comes from DRIVE plus DIR: "c:\a\b.txt" gives "c:" + "\a\",
			// which is trimmed and turned into "c:/a".
			String[] splt = splitPath(filenamex);
			String path = "\\";
			// Drive e.g. c:
			if (splt[DRIVE] != null) path = splt[DRIVE];
			// Dir e.g. \
			if (splt[DIR] != null) path += splt[DIR];
			// Remove any trailing delim 
			path = removeTrailingSlash(path);
			// Swap backslash for slash
			path = replaceChar(path, '\\','/');
			File fx = new File(path);
			// If the directory is still missing after mkdirs, opening the file throws and the
			// method returns false.
			if (!fx.exists()) fx.mkdirs();
			try (RandomAccessFile raf = new RandomAccessFile(filenamex, "rw")) {
				if (appendx) {
					raf.seek(raf.length());
				}
				else {
					// Truncating first leaves no tail of a longer old file; append mode writes from
					// the current end instead.
					raf.setLength(0);
				}
				raf.write(datax);
			}
			result = true;
		} catch (Exception e) {
			System.out.println("writeFile: " + e.toString());
		}
		return result;	
	}
	    
	    
	// Delete a physical file.  Returns true if the file does not exist afterwards.
	// If the first delete does not succeed, a garbage collection is requested
	// and the delete is tried once more.
	public static boolean deleteFile(String filenamex) {
		boolean result = false;
		File fx = new File(filenamex);
		if (fx.exists() == false) return true;
		fx.delete();
		if (fx.exists()) {
			// On Windows a file still held open by an unreachable stream cannot be deleted; a
			// collection may release it before the retry.
			System.gc();
			fx.delete();
		}
		if (fx.exists() == false) return true;
		return result;
	}

	
    // Method to return array of bytes for an inputstream
    public static byte[] readInputStream(InputStream x)
    {
    	byte[] readdata = null;
    	try {
    		// An empty stream returns null, not an empty array. Each chunk of up to 64 KiB grows
    		// readdata by exactly the bytes read.
    		byte[] sdata = new byte[65536];
    		int slen = 0;
        	int srpos = 0;
    		while (true) {
    			slen = x.read(sdata);
    			if (slen < 0) break;
    			if (readdata == null) {
    				readdata = new byte[slen];
    			}
    			else {
    				// Grow data array to be large enough for data to be appended
    				readdata = (byte[])arrayGrow(readdata, readdata.length+slen);
    			}
    			// Append chunk
                System.arraycopy(sdata, 0, readdata, srpos, slen);
    			srpos += slen;
    		}
    	} catch (Exception e) {
    		System.out.println("readInputStream: " + e.toString());
    		// A read error discards what was already read.
    		readdata = null;
    	}
    	return readdata;
    }

    
	/*
	 * Reads a file out of a jar and returns the resulting file contents
	 * Note: Be sure to check the return value against null!
	 */    
    public static byte[] getJarEntry(String jar_path, String res_path)
    {
        URL url = null;
        InputStream jar_src = null;
        byte[] jar_binary = null;
		try {
			// Only res_path has backslashes turned into slashes. "c:\a\m.jar" with "net\A.class"
			// gives "jar:file:/c:\a\m.jar!/net/A.class".
			url = new URL("jar:file:/" + jar_path + "!/" + replaceChar(res_path, '\\', '/'));
			jar_src = url.openStream();
		} catch (Exception e) {
			System.out.println("getJarEntry: " + e.toString());
			return null;
		}
        if (jar_src != null) {
			BufferedInputStream bis = new BufferedInputStream(jar_src);
			jar_binary = readInputStream(bis);
			try {
				bis.close();
			} catch (Exception e) {
				System.out.println("getJarEntry: " + e.toString());
				// A close failure drops the bytes already read and returns null.
				return null;
			}
        }
		else {
    		System.out.println("getJarEntry: Cannot get inputstream: " + res_path + " in jar " + jar_path);
		}
		return jar_binary;
    }

    
    // Convert from the byte array to a String, one char per byte
    public static String byteToString(byte[] bytes)
    {
    	// Each signed byte is widened, so 0x41 gives 'A' but 0xE9 gives U+FFE9, not U+00E9. Null
    	// gives "".
    	if (bytes == null) return "";
    	StringBuilder sb = new StringBuilder();
    	for (int i=0; i<bytes.length; i++) {
    		sb.append((char)bytes[i]);
    	}
    	return sb.toString();
    }	
	    
	    

    // Invoke Thread.sleep()
	public static void sleep(long milli)
	{
		// An interrupt ends the sleep early and is otherwise ignored.
		try { Thread.sleep(milli); } catch (Exception x) { ;}
	}
    

	// Determine if service is enabled.
	public static boolean isServiceEnabled() 
	{
		Object result = Loader.executeMethod(MethodsClass, "isServiceEnabled");
		// executeMethod returns null on any reflective failure. Unboxing that null throws
		// NullPointerException, which start() catches and logs. The same holds for every Boolean
		// result below.
		return ((Boolean)result).booleanValue();
	}


	// Method to add line to service log
	public static void appendToLog(String linex) 
	{
		// getDeclaredMethod needs the exact parameter types, so the methods class must declare
		// appendToLog(String).
		Class[] argClasses = { String.class };
		Object[] argValues = { linex };
		Loader.executeMethod(MethodsClass, "appendToLog", argClasses, argValues);			
	}

	
	// Method to launch Aspect7
	public static boolean launchAspect7() 
	{
		// ProcessRunning is set before the listeners start, and either listener clears it when its
		// stream ends. Both streams are read so the child does not stall on a full pipe.
		Process process = (Process)Loader.executeMethod(MethodsClass, "launchAspect7");
		if (process != null) {
			ProcessRunning = true;
			OutputThread = new TListenerThread("OutputStream", process.getInputStream());
			OutputThread.start();
			ErrorThread = new TListenerThread("ErrorStream", process.getErrorStream());
			ErrorThread.start();
			return true;
		}
		appendToLog("Unable to start process to launch Aspect7");
		return false;
	}


	// Fully qualified name of methods class
	public static String getClassMethodsFilename() 
	{
		// URL looks like:
		// file:/c:/source/classes/net/TorraRen/AspectService.class
		// file:/c:/JavaApps/AspectService/AspectService.jar!/net/TorraRen/AspectService.class
		String loc = AspectService.class.getResource("AspectService.class").getPath();
		String result = "";
		// If running from jar
		int px = loc.indexOf("!");
		if (px >= 0) {
			loc = loc.substring(0, px);
			// Directory holding the running jar
			loc = fileDir(loc);
			loc += "AspectServiceMethods.jar!";
			loc += "/net/TorraRen/AspectServiceMethods.class";
			// jar:file:/c:/JavaApps/AspectService/AspectServiceMethods.jar!/net/TorraRen/AspectServiceMethods.class
			result = "jar:file:" + loc;
		}
		else {
			result = "FILE:///c:/DevRoot/Development/Java/AspectServiceMethods/classes/net/TorraRen/AspectServiceMethods.class";
		}
		// The "JAR!" in the result makes TClassLoader.findClass open it directly as a URL.
		result = replaceChar(result, '\\', '/');
		return result;
	}
	
	
	// Get version
	public static String getVersion() {
		return Version;
	}

	
	// Get version of methods class
	public static String getMethodsVersion() {
		Object result = Loader.executeMethod(MethodsClass, "getVersion");
		return ((String)result);
	}

	

	// Get pids of running processes matching the specified value
	public static ArrayList getProcessPIDs(String imageNamex) {
		Class[] argClasses = { String.class };
		Object[] argValues = { imageNamex };
		Object result = Loader.executeMethod(MethodsClass, "getProcessPIDs", argClasses, argValues);			
		if (result == null) return null;
		return (ArrayList)result;
	}


	// Get pids of running Aspect7 processes
	public static ArrayList getRunningAspect7PIDs() {
		Object result = Loader.executeMethod(MethodsClass, "getRunningAspect7PIDs");
		if (result == null) return null;
		return (ArrayList)result;
	}

	
	// Kill a process which has specified PID
	public static boolean killProcess(int pidx) {
		// The methods class must declare killProcess(Integer); getDeclaredMethod does not match
		// Integer.class to an int parameter.
		Class[] argClasses = { Integer.class };
		Object[] argValues = { pidx };
		Object result = Loader.executeMethod(MethodsClass, "killProcess", argClasses, argValues);				
		return ((Boolean)result).booleanValue();
	}
	
	
	// Kill all Aspect7 processes
	public static boolean killAllAspect7Processes()
	{
		Object result = Loader.executeMethod(MethodsClass, "killAllAspect7Processes");
		return ((Boolean)result).booleanValue();	
	}


	// Method to determine if Aspect7 process is actually working
	public static boolean isAspect7Responsive()
	{
		Object result = Loader.executeMethod(MethodsClass, "isAspect7Responsive");
		return ((Boolean)result).booleanValue();	
	}


	// If AspectServiceMethodsUpdate.jar exists in the service directory, we will replace the current
	// AspectServiceMethods.jar if it is missing, differs in size or is older.
	public static boolean updateServiceMethods() 
	{
		boolean result = true;
		String CurrentJar = "c:\\aspect7\\bin\\service\\AspectServiceMethods.jar";
		String UpdateJar = "c:\\aspect7\\bin\\service\\AspectServiceMethodsUpdate.jar";
		// An empty update file is ignored.
		if (fileExists(UpdateJar) && fileSize(UpdateJar) > 0) {
			File CurrentFile = new File(CurrentJar);
			File UpdateFile = new File(UpdateJar);
			// If the update file differs, we can replace current
			if (!CurrentFile.exists() || CurrentFile.length() != UpdateFile.length() || CurrentFile.lastModified() < UpdateFile.lastModified()) {
				// Check that the update is valid before applying
				byte[] cbytes = getJarEntry(UpdateJar, "net/TorraRen/AspectServiceMethods.class");
 				// A missing entry gives null, which byteToString turns into "", so the update
 				// counts as corrupt. An entry of only whitespace or control characters counts as
 				// empty too.
 				if (byteToString(cbytes).trim().length() > 0) {
					appendToLog("Updating AspectServiceMethods jar");
					appendToLog("Current: " + CurrentJar + " " + fileModified(CurrentJar) + " " + fileSize(CurrentJar) + " bytes");
					appendToLog("Update: " + UpdateJar + " " + fileModified(UpdateJar) + " " + fileSize(UpdateJar) + " bytes");
					byte[] updateBytes = getFile(UpdateJar);
					if (updateBytes == null || updateBytes.length <= 0) {
						appendToLog("Error reading: " + UpdateJar);
						return false;
					}
					// writeFile truncates the current jar in place before writing.
					if (writeFile(CurrentJar, updateBytes) == false) {
						appendToLog("Error writing: " + CurrentJar);
						return false;
					}
	 				appendToLog("Update successful");
					// The update file is deleted only after a successful write; any earlier return
					// leaves it for the next pass. deleteFile retries once after a collection.
					UpdateFile.delete();
					deleteFile(UpdateJar);
				}
				else {
					appendToLog("AspectServiceMethodsUpdate.jar appears to be corrupt");
					return false;
				}
			}
		}
		return result;
	}
	
	// Service loop: reload the methods class each pass, check that a running Aspect7
	// is responsive, or relaunch Aspect7 when Greenlight is not responding.
	public static void start(String[] args) 
	{
		// Start local server
		LocalServer.start();
		
		long LastTime = 0;
		long ServiceLoopSeconds = 10;
		
		Loader = new TClassLoader();
		while (stop == false) {
			try {
				// Make sure we have latest AspectServiceMethods jar
				updateServiceMethods();
				
				// Get class to perform service task
				MethodsClass = Loader.findClass(ClassMethodsFilename);
				
				// MethodsClass is null when the jar or entry could not be opened or defining the
				// class failed.
				if (MethodsClass != null) {				
					if (isServiceEnabled()) {
						long TimeNow = new Date().getTime();
						
						// Get current setting for IntervalBetweenCheckForResponse
						IntervalBetweenCheckForResponse = ((Integer)Loader.executeMethod(MethodsClass, "getIntervalBetweenCheckForResponse")).intValue();
						// Both settings are re-read every pass. A null from either call throws at
						// the cast and skips the rest of the pass.
						ServiceLoopSeconds = ((Integer)Loader.executeMethod(MethodsClass, "getServiceLoopDelay")).intValue();
						
						// If we need to check that a running process is responding normally...
						if (AspectService.ProcessRunning) {
							// Compares whole seconds: with the default 300, the check waits until
							// at least 301 seconds have passed. LastTime starts at 0, so the first
							// pass with a running process checks at once.
							if ((TimeNow - LastTime)/1000 > AspectService.IntervalBetweenCheckForResponse) {
								if (!isAspect7Responsive()) {
									AspectService.appendToLog("Running process is not responsive.  Terminating Aspect7 processes");
									killAllAspect7Processes();
								}
								// Reset whether or not processes were killed. ProcessRunning stays
								// true until a listener thread sees its stream end.
								LastTime = new Date().getTime();
							}
						}
						
						// Otherwise with no process running determine if Aspect7 is working
						else {
							// Greenlight is polled only while no launched process is tracked.
							boolean Responding = ((Boolean)Loader.executeMethod(MethodsClass, "isGreenlightResponding")).booleanValue();
							AspectService.appendToLog("Greenlight server responsive = " + Responding);
							// Greenlight is not responding, so restart Aspect7
							if (!Responding) {

								// Stop Aspect7 processes
								AspectService.appendToLog("Terminating existing Aspect7 processes");
								killAllAspect7Processes();
								
								// Start Aspect7
								AspectService.appendToLog("Starting Aspect7");
								if (launchAspect7()) {
									AspectService.appendToLog("Launched Aspect7");
									// The first responsiveness check comes a full interval after
									// launch.
									LastTime = new Date().getTime();
								}
								else {
									AspectService.appendToLog("Unable to start Aspect7");
									// Sleep for 5 mins if unable to start Aspect7
									AspectService.sleep(300000);
								}
							}
						}
					}
					
					// If the service is not enabled, stop doing things
					else {
						AspectService.appendToLog("Service disabled");
					}
				}
				
				// If unable to load the method class.....
				else {
					// appendToLog also goes through MethodsClass, so with it null this message
					// does not reach the service log; executeMethod only prints the exception.
					AspectService.appendToLog("Unable to load service methods class");
				}
			} catch (Exception e) {
				// Any exception in a pass is logged and the loop goes on to the next pass.
				AspectService.appendToLog("Unexpected exception: " + e.toString());
			}

			// Check again shortly
			LastLoop = new Date().getTime();
			// A loader may define a class name only once, so a fresh loader is made for the next
			// pass's findClass.
			Loader = new TClassLoader();
			AspectService.sleep(ServiceLoopSeconds*1000);
		}
		
		
	}
	
	
	
	public static void stop(String[] args) 
	{
		// The loop reads the flag only between passes, so stopping waits for the current sleep to
		// end.
		stop = true;
	}


	public static void main(String[] args)  
	{
		start(args);
	}

	

	
}
