package net.TorraRen;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

// Class loader that defines the AspectServiceMethods class from a jar entry, zip entry or URL
public class TClassLoader extends ClassLoader 
{

	
	// This mechanism allows an array to be grown by new size specified.
	// Especially useful for byte arrays when used as buffers for output streams etc.
	private Object arrayGrow(Object Sub, int newSize)
	{
	    Class cl = Sub.getClass();
	    if (!cl.isArray()) return null;
	    Class componentType = cl.getComponentType();
	    int length = Array.getLength(Sub);
	    Object newArray = java.lang.reflect.Array.newInstance(componentType, newSize);
	    System.arraycopy(Sub, 0, newArray, 0, length);
	    return newArray;
	}

	
	// Replace chars in string.
	private String replaceChar(String s1, char from, char to)
	{
 
	     StringBuilder input = new StringBuilder(s1);

	     for(int i = 0; i < input.length(); i++){
	         if(input.charAt(i) == from){
	             input.setCharAt(i, to);
	         }
	     }

	     return input.toString();
	}	
	
	
	// Method to get an inputstream from a url/filename.  Must have the full
	// path to the resource e.g.
	//    FILE:/path/{jarfile.jar}/{file_in_jar}
	//    FILE:/path/{zipfile.zip}/{file_in_zip}
	// Returns null if the resource cannot be opened.
	public InputStream getInputStream(String filenamex) 
	{
		InputStream is = null;
		try {
			// Open url
			URL url = new URL(filenamex);
			// Jar or zip is chosen by ".JAR" or ".ZIP" anywhere in the name, in any case. A name
			// with both is treated as a jar.
			boolean FileIsaJar = (filenamex.toUpperCase().indexOf(".JAR") >= 0);
			boolean FileIsaZip = (filenamex.toUpperCase().indexOf(".ZIP") >= 0);
			if (FileIsaJar || FileIsaZip) {
				// Find the end of the jar/zip name; the rest is the entry name
				int jx = -1;
				if (FileIsaJar) {
					jx = filenamex.toUpperCase().indexOf(".JAR");
				}
				else if (FileIsaZip) {
					jx = filenamex.toUpperCase().indexOf(".ZIP");
				}
				// Scans from the extension to the next separator; if none follows, charAt throws
				// and the method returns null.
				for (; filenamex.charAt(jx) != '/' && filenamex.charAt(jx) != '\\'; jx++) ;
				String jarfilename = filenamex.substring(0, jx);
				// The entry is everything after that separator.
				// "FILE:/c:/a/m.jar/net/TorraRen/AspectServiceMethods.class" gives jar
				// "c:/a/m.jar", once the slashes after "FILE:" are skipped, and entry
				// "net/TorraRen/AspectServiceMethods.class".
				String entryfilename = filenamex.substring((jarfilename.length()+1), (filenamex.length()));
				int fx = 5;		// "FILE:"
				if (filenamex.toUpperCase().startsWith("FILE:")) {
					// Backslashes become slashes only for counting the leading slashes;
					// jarfilename keeps its own separators.
					filenamex = replaceChar(filenamex,'\\','/');
					// Skip the slashes after "FILE:"
					for (; filenamex.charAt(fx) == '/'; fx++) ;
					jarfilename = jarfilename.substring(fx, jarfilename.length());
				}
				JarFile jar = null;
				ZipFile zipfile = null;
				if (FileIsaJar) {
					File jarFile = new File (jarfilename);
					// A missing jar leaves the result null without an exception. A missing zip or
					// a missing entry throws and also ends as null.
					// The entry is read whole so that the archive is closed before returning.
					if(jarFile.exists()){
						jar = new JarFile(jarfilename);
						try { is = new ByteArrayInputStream(jar.getInputStream(jar.getJarEntry(entryfilename)).readAllBytes()); } finally { jar.close(); }
					}
				}
				else if (FileIsaZip) {
					zipfile = new ZipFile(jarfilename);
					try { is = new ByteArrayInputStream(zipfile.getInputStream(zipfile.getEntry(entryfilename)).readAllBytes()); } finally { zipfile.close(); }
				}
 			}
			else {
				is = new BufferedInputStream(url.openStream());
			}
		} catch (Exception e) {
    		System.out.println("getInputStream: " + e.toString());
    	}
		return is;
	}
	


	// Try the parent implementation first.  Otherwise read the class bytes from the
	// named jar URL or file and define AspectServiceMethods from them.
	protected Class findClass(String name)
	{
		// Try using the parent to see if already loaded
		try {
			// The base ClassLoader.findClass throws ClassNotFoundException, so this normally falls
			// through to manual loading.
			Class cx = super.findClass(name);
			if (cx != null) return cx;
		} catch (Exception e) {
			// OK - this means we have to load the class manually
		}

		InputStream is = null;

        // Try opening stream to inline jar
        if (name.toUpperCase().indexOf("JAR!") > 0) {
        	// Names containing "JAR!" after the first character, such as jar: URLs, are opened
        	// directly; all others go through getInputStream.
        	try {
        		System.out.println("findClass: opening:" + name);
        		is = new URL(name).openStream();
        	} catch (Exception e) {
        		System.out.println("findClass: " + e.toString());
        	}
        }
        // Load indirect
        else {
    		is = getInputStream(name);
        }
        
         
		byte[] data = null;

		// If it was a  url or file, we have to load it with the same methods
        // used when retrieving a basic class
		if (is != null) {
			
			// Create a buffer that will hold our class
			byte[] thisbytes = new byte[2048];
			int thislen = 0;
			int thispos = 0;
			// The loop ends at the first read returning 0 or -1. A read error gives null, like a
			// missing class.
			data = new byte[0];
			do {
				try {
					thislen = is.read(thisbytes);			
					if (thislen > 0) {
						// Grow data array to be large enough for data to be appended
						data = (byte[])arrayGrow(data, data.length+thislen);
						// Append chunk
		                System.arraycopy(thisbytes, 0, data, thispos, thislen);
		    			thispos += thislen;
					}
                } catch (Exception e) {
                	try { is.close(); } catch (Exception x) { }
                	return null;
				}
			} while (thislen > 0);
			try { is.close(); } catch (Exception e) { }
			
			Class cx = null;
			try {
				// The bytes are always defined as net.TorraRen.AspectServiceMethods,
				// whatever name was passed. Defining that name twice in one loader throws
				// LinkageError, so each loader serves one definition.
				cx = defineClass("net.TorraRen.AspectServiceMethods", data, 0, thispos, getClass().getProtectionDomain());
				if (cx == null) return null;
			} catch (Exception e) {
				return null;
			}
        	return cx;
		}

		// Indicate no class created
		return null;	 
	}  


	//  Look in cache and if not there defineclass and resolveclass
	public Class loadClass(String classname)
	{
		try {
			// Parent-first lookup; a failure is printed and gives null instead of
			// ClassNotFoundException.
			return super.loadClass(classname);
		} catch (Exception e) {
			System.out.println("TClassLoader.loadClass(): " + e.toString());
		}
		return null;
	}
	
	
	// Invoke a no-argument method on a new instance of the class
	public Object executeMethod(Class xclass, String methodname) 
	{
		Object result = null;
		try {
			// Each call makes a new instance with the no-argument constructor, so instance state
			// does not carry between calls. Only methods declared on the class itself are found.
			// Any failure, including an exception thrown by the method, gives null.
			result = xclass.getDeclaredMethod(methodname).invoke(xclass.newInstance());
		} catch (Exception e) {
			System.out.println(e.toString());
			result = null;
		}
		return result;
	}
	
	
	// Invoke a method with the given argument types and values on a new instance of the class
	public Object executeMethod(Class xclass, String methodname, Class[] argclasses, Object[] argvalues)
	{
		Object result = null;
		try {
			// argclasses must match the declared parameter types exactly.
			result = xclass.getDeclaredMethod(methodname, argclasses).invoke(xclass.newInstance(), argvalues);
		} catch (Exception e) {
			System.out.println("TClassLoader.executeMethod3() " + e.toString());
			result = null;
		}
		return result;
	}
	

}
