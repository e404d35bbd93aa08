/*
 * Static helpers used across the service: delimited-text splitting, key=value lookup,
 * case-insensitive replacement, percent-style encoding, Windows-style path splitting, whole-file,
 * URL and archive-entry reads and writes, a timestamped log, and health checks. fileDrive,
 * fileDir, fileName, fileExt and writeFile all parse paths through splitPath. getHomeDirectory and
 * getHashID read fields of a local preferences CSV located by getLocalPrefDirectory. The check
 * methods build on these: isServiceResponsive queries TLocalServer's port, and isAspect7Running
 * tries a local port read from a preferences file, then a remote query keyed by the hash ID. The
 * I/O helpers print their exceptions and return null or false instead of throwing.
 */
package net.TorraRen;

import java.lang.reflect.Array;

public class utils {
    /**
     * Indexes into the four-slot array returned by splitPath.
     */
    public static final int DRIVE = 0;
    public static final int DIR = 1;
    public static final int NAME = 2;
    public static final int EXT = 3;
    // The hex digits that tokenize's decoder accepts after %FF
    private static final String HEX_DIGITS = "0123456789ABCDEFabcdef";

    //----------------------------------------------------------------------------------------
    public static String formatDate(java.util.Date date, String szFormat) {
        // The cast assumes the default formatter is a SimpleDateFormat; applyPattern then replaces
        // its locale pattern with szFormat.
        java.text.SimpleDateFormat p = (java.text.SimpleDateFormat) java.text.DateFormat.getInstance();
        p.applyPattern(szFormat);
        return p.format(date);
    }

    //----------------------------------------------------------------------------------------
    public static int ival(String szVal) {
        // Example: "0x1f" is uppercased to "0X1F", which Integer.decode reads as 31, and "#ff"
        // gives 255. Other text is parsed as a double and truncated, so " 7.9 " gives 7. Any parse
        // failure gives 0, but a null argument throws at startsWith, outside the try.
        if ((szVal.startsWith("0x")) || (szVal.startsWith("#"))) {
            try {
                return Integer.decode(szVal.toUpperCase()).intValue();
            } catch (Exception e) {
                return 0;
            }
        } else {
            try {
                return (int) Double.parseDouble(szVal.trim());
            } catch (Exception e) {
                return 0;
            }
        }
    }

    //----------------------------------------------------------------------------------------
    public static String replaceChar(String s, char a, char b) {
        StringBuilder sb = new StringBuilder(s);
        for (int i=0; i<sb.length(); i++) {
            if (sb.charAt(i)==a) {
                sb.setCharAt(i, b);
            }
        }
        return sb.toString();
    }

    //--------------------------------------------------------------------------------
    // Encodes non-alphanumeric characters as %XX behind a "%%%%" marker, or decodes such text
    public static String tokenize(String s, boolean tokenize) {
        // The marker prefixes encoded output and is stripped on decoding. Input that already
        // starts with it is returned as is, so encoding twice changes nothing. Example:
        // tokenize("a b", true) gives "%%%%a%20b".
        String s1 = "%%%%";
        StringBuilder tmp = new StringBuilder();

        if (tokenize == true) {
            if (s.startsWith(s1) == true) {
                return s;
            }
            for (int i=0; i<s.length(); i++) {
                char ch = s.charAt(i);
                // A letter or digit right after char 0xFF is encoded too, so that %FF is not read
                // as the start of a four digit code.
                if ((((ch>='A') && (ch<='Z')) || ((ch>='a') && (ch<='z')) || ((ch>='0') && (ch<='9'))) && ((i==0) || (s.charAt(i-1)!=0xFF))) {
                    s1 += ch;
                }
                else  {
                    s1 += "%";
                    // Padding is needed only for codes below 0x10; for example, a tab (0x9)
                    // becomes %09.
                    String v = Integer.toHexString(ch);
                    if (v.length()<2) v = "0" + v;
                    s1 += v.toUpperCase();
                }
            }
            return s1;
        }
        else {
            if (s.startsWith(s1)) {
                s = s.substring(s1.length());
            }
            for (int i=0; i<s.length(); i++) {
                char ch = s.charAt(i);
                if (ch=='%') {
                    // A '%' with fewer than two characters after it is dropped while the following
                    // characters are kept, so "ab%4" decodes to "ab4".
                    if (s.length()>(i+2))  {
                        try {
                            String val = s.substring(i+1,i+3);
                            // %FF followed by two hex digits takes all four, so "%FFE9" decodes to
                            // char 0xFFE9 and skips four characters; else %FF is char 0xFF.
                            if (val.equals("FF") && (s.length()>(i+4)) && (HEX_DIGITS.indexOf(s.charAt(i+3))>=0) && (HEX_DIGITS.indexOf(s.charAt(i+4))>=0)) {
                                val = s.substring(i+1,i+5);
                                tmp.append( (char) (Integer.parseInt(val, 16)));
                                i+=4;
                            }
                            else {
                                tmp.append( (char) (Integer.parseInt(val, 16)));
                                i+=2;
                            }
                        }
                        catch(Exception e){
                            // On a pair that is not hex, the '%' itself is kept and i is not
                            // advanced, so "%zz" decodes to "%zz".
                            System.out.println("parse error");
                            tmp.append(ch);
                        }
                    }
                }
                else {
                    tmp.append(ch);
                }
            }
        }
        return tmp.toString();
    }

    //--------------------------------------------------------------------------------
    public static String[] getSubStringArray(String s, char c, boolean RemoveQuotes) {
        return  getSubStringArray(new StringBuilder(s), c, RemoveQuotes);
    }

    //----------------------------------------------------------------------------------------
    public static String[] getSubStringArray(StringBuilder sb, char c, boolean RemoveQuotes) {
        // Works in two passes. The first records every unquoted separator position in
        // FieldMarkers, plus the length as the final end. The second cuts each field between
        // markers, optionally strips quotes, then trims spaces. Because quote stripping happens
        // before trimming, `a, "b,c" ,` split on ',' with RemoveQuotes gives ["a", "\"b,c\"", ""]:
        // the second field starts with a space, so its quotes stay.
        StringBuilder work = new StringBuilder();
        int l = sb.length();
        // Empty input returns null rather than an empty array, and callers such as
        // getGreenlightPort and getLocalPref depend on that.
        if (l==0) return null;
        int[] FieldMarkers;
        // l+1 slots suffice: at most l separators plus the end marker.
        FieldMarkers = new int[l+1];
        FieldMarkers[0] = 0;
        int index = 0;
        boolean WithinQuote = false;
        for (int i=0; i<l; i++) {
            char p = sb.charAt(i);
            if (p=='"') {
                WithinQuote = !WithinQuote;
            }
            else if ((p==c) && (WithinQuote==false)) {
                FieldMarkers[index]=i;
                index++;
            }
        }
        FieldMarkers[index] = l;
        index++;

        String[] ret = new String[index];
        int c1 = 0;
        for (int i=0; i<index; i++) {
            work.setLength(0);
            // A marker that does not lie past the field start means an empty field, so "a,,b"
            // gives ["a", "", "b"].
            if (FieldMarkers[i]>c1) {
                  work.append(sb.substring(c1,FieldMarkers[i]));
                  if (RemoveQuotes==true) {
                      if ((work.length()>0) && (work.charAt(0)=='"')) {
                          work.deleteCharAt(0);
                          if ((work.length()>0) && (work.charAt(work.length()-1)=='"'))  {
                              work.setLength(work.length()-1);
                          }
                      }
                  }
                  while ((work.length()>0) && (work.charAt(0)==' ')) {
                      work.deleteCharAt(0);
                  }
                  while ((work.length()>0) && (work.charAt(work.length()-1)==' ')) {
                      work.setLength(work.length()-1);
                  }
                  ret[i] = work.toString();
            }
            else {
                 ret[i] = "";
            }
            c1 = FieldMarkers[i]+1;
        }

        return ret;
    }

    //----------------------------------------------------------------------------------------
    public static String replaceSubstring(String Source, String Search, String Replace) {
        StringBuilder Sb = new StringBuilder();
        replaceSubstring(Sb, new StringBuilder(Source), Search, Replace);
        return Sb.toString();
    }

    //----------------------------------------------------------------------------------------
    public static String replaceSubstring(StringBuilder retSb, StringBuilder source, String search, String replace) {
        // Replaces every occurrence of search, ignoring ASCII case. It first finds the last match
        // to bound the scan and handles the no-match case. A replacement that contains the search
        // text goes through a placeholder. Otherwise it scans once, copying unmatched spans and
        // appending replace. Example: "aXbx" with "x" and "-" gives "a-b-". Two empty strings copy
        // the source unchanged.
        if ((search.length()==0) && (replace.length()==0)) {
            retSb.setLength(0);
            retSb.append(source);
            return retSb.toString();
        }
        // These uppercased copies are used only to locate matches; the output is taken from the
        // original source.
        String Ssource = source.toString().toUpperCase();
        search = search.toUpperCase();

        int i = -1;
        int k = -1;
        do {
             // After this loop, k holds the start of the last match, or -1 if there is none; the
             // scan below stops at that match's end.
             i = Ssource.indexOf(search, i+1);
             if (i>=0) {
                 k=i;
             }
        } while (i>=0);

        // StringBuilder.equals compares identity, so the copy is skipped only when retSb and
        // source are the same builder, as in the recursive calls below.
        if (k<0) {
            if (retSb.equals(source)==false) {
                retSb.setLength(0);
                retSb.append(source);
            }
            return retSb.toString();
        }

        // Replacing text with something that contains it goes through the placeholder string in
        // two calls: search to placeholder, then placeholder to replace.
        if (replace.toUpperCase().indexOf(search.toUpperCase())>=0) {
            if (search.startsWith("__") == false) {
                String uid = "a*&jHg";
                StringBuilder tempsb = new StringBuilder(source);
                // Passing tempsb as both target and source works because each call builds its
                // result in a separate builder and only then overwrites retSb.
                replaceSubstring(tempsb, tempsb, search, uid);
                replaceSubstring(tempsb, tempsb, uid, replace);
                retSb.setLength(0);
                retSb.append(tempsb);
                return retSb.toString();
            }
            else {
                // A search starting with "__" whose replacement contains it leaves the source
                // unchanged.
                retSb.setLength(0);
                retSb.append(source);
                return retSb.toString();
            }
        }

        // Each source char, with a-z folded to upper case, is compared against these bytes.
        byte[] bsearch = search.getBytes();
        for (i=0; i<bsearch.length; i++) {
            if ((bsearch[i]>='a') && (bsearch[i]<='z')) bsearch[i] -= ('a'-'A');
        }

        StringBuilder ret = new StringBuilder();
        int j = 0;
        int c1 = 0;
        int m = k+search.length();
        k = 0;
        i = 0;
        // On a mismatch after a partial match, i backs up by k-1 so matching restarts one char
        // after the partial match began. Example: search "AAB" in "AAAB" fails at index 2,
        // restarts at 1, and matches at 1..3, giving "A" plus replace.
        while ((i < m) && (i<source.length())) {
            char ch = source.charAt(i);
            if ((ch >= 'a') && (ch <= 'z')) ch -= ('a'-'A');
            if (((byte) ch) == bsearch[k]) {
                k++;
                if (k == bsearch.length) {
                    // c1 is the match start; the text between the previous match end j and c1 is
                    // copied first.
                    c1 = (i-bsearch.length)+1;
                    if (c1>j) {
                        ret.append(source.substring(j,c1));
                    }
                    ret.append(replace);
                    j = i+1;
                    k = 0;
                    i++;
                }
                else  {
                    i++;
                }
            }
            else if (k > 0) {
                i -= k-1;
                k = 0;
            }
            else {
                i++;
            }
        }
        // Text after the last match is copied unchanged.
        if (j<source.length()) {
            ret.append(source.substring(j));
        }
        retSb.setLength(0);
        retSb.append(ret);
        return retSb.toString();
    }

    //----------------------------------------------------------------------------------------
    public static String removeChar(String s, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i=0; i<s.length(); i++) {
            if (s.charAt(i)!=c) sb.append(s.charAt(i));
        }
        return sb.toString();
    }

    //----------------------------------------------------------------------------------------
    public static String getParamValue(String[] params, String name) {
        // Returns the text after the first '=' of the first entry whose key equals name, ignoring
        // case. Example: ["A=1", "b=x=y"] with "B" gives "x=y". Null params, no match and an empty
        // value all give "", so callers cannot tell missing from empty.
        if (params!=null) {
            for (int i=0; i<params.length; i++) {
                int c1 = params[i].indexOf('=');
                if ((c1>=0) && ( params[i].substring(0, c1).equalsIgnoreCase(name))) {
                    String ret = "";
                    if (params[i].length()>(c1+1)) {
                        ret=params[i].substring(c1+1);
                    }
                    return ret;
                }
            }
        }
        return "";
    }

    //----------------------------------------------------------------------------------------
    public static String getParamValue(String src, String name, char separator)
    {  return getParamValue(getSubStringArray(src, separator, false), name); }


    //----------------------------------------------------------------------------------------
    public static Object arrayGrow(Object orig_array, int new_size) {
        // new_size must be at least the old length, or arraycopy throws; a non-array argument
        // returns null.
        Class c = orig_array.getClass();

        if (!c.isArray()) return null;

        Class component_type = c.getComponentType();
        int orig_size = Array.getLength(orig_array);
        Object new_array = Array.newInstance(component_type, new_size);

        System.arraycopy(orig_array, 0, new_array, 0, orig_size);

        return new_array;
    }

    //----------------------------------------------------------------------------------------
    public static String removeTrailingSlash(String spath) {
        // Removes only one trailing '\' or '/'; an empty string comes back unchanged.
        if (spath.length()<1) return spath;

        if ((!(spath.endsWith("\\")==true)) && (!(spath.endsWith("/")==true))) {
            return spath;
        }

        return spath.substring(0,spath.length()-1);
   }


 //----------------------------------------------------------------------------------------
  public static String addTrailingSlash(String spath) {
       // Always appends a backslash, even to paths using '/'; an empty string stays empty.
       if (spath.length()<1) return spath;
       char ch = spath.charAt(spath.length()-1);
       if ((ch!='\\') && (ch!='/')) {
          spath+="\\";
       }
       return spath;
   }

   //----------------------------------------------------------------------------------------
   public static String[] splitPath(String spath) {
        int i;
        // Fills drive, dir, name and ext; parts not found stay null, and a null or empty path
        // gives all four null. '/' is turned into '\' first, so dir comes back with backslashes.
        // Example: "c:/data/file.txt" gives "c:", "\data\", "file", ".txt".
        String[] ret = new String[4];

        if ((spath==null) || (spath.length()<1)) return ret;

        spath = spath.replace('/','\\');
        if (spath.indexOf("\\")<0) {
            // With no separator there are only a name and an extension, split at the last dot:
            // "a.b.c" gives "a.b" and ".c".
            ret[DRIVE] = null;
            ret[DIR] = null;
            if (spath.indexOf(".")<0) {
                ret[NAME] = spath;
                ret[EXT] = null;
            }
            else {
                int x = spath.lastIndexOf('.');
                ret[NAME] = spath.substring(0, x);
                ret[EXT] = spath.substring(x);
            }
            return ret;
        }

        int cut = 0;
        i = spath.indexOf('#');
        if ((i>=0) && (i<(spath.length()-1))) {
            if ( (spath.toUpperCase().startsWith("WWW.")==true) ||
                 (spath.toUpperCase().startsWith("HTTP:")==true) ||
                 (spath.toUpperCase().startsWith("HTTPS:")==true)) {
                spath = spath.substring(0,i);
            }
        }

       i = spath.indexOf('?');
       if ((i>=0) && (i<(spath.length()-1))) {
           spath = spath.substring(0,i);
       }

       i=0;
       // The first ':' ends the drive, so the dir starts after it at i.
       cut = spath.indexOf(':');
       if (cut>=0) {
           ret[DRIVE] = spath.substring(0,cut+1);
           i=cut+1;
       }
       cut=spath.lastIndexOf('.');
       // Only a dot after the last separator starts the extension: "c:\v1.2\readme" has none.
       if (cut>spath.lastIndexOf('\\')) {
           ret[EXT] = spath.substring(cut);
       }
       else {
           cut=spath.length();
       }
       int firstSlash = spath.indexOf('\\');
       int lastSlash = spath.lastIndexOf('\\');
       // With two or more separators, dir runs from after the drive to the last separator. With
       // exactly one, dir is set only when there is no drive and the separator is not first: "d\f"
       // gives "d\", while "\f" and "c:\f" give none.
       if (firstSlash!=lastSlash) {
           ret[DIR] = spath.substring(i,lastSlash+1);
       }
       else if ((i==0) && (firstSlash>0)) {
           ret[DIR] = spath.substring(i,firstSlash+1);
       }
       i=lastSlash;
       // A name needs at least one char after the last separator, so "c:\dir\" has none. cut is
       // the extension start, or the length when there is no extension, so the name stops before
       // it.
       if ((i>=0) && (i<(spath.length()-1))) {
           if (spath.indexOf(".")<0) {
               ret[NAME] = spath.substring(lastSlash+1);
           }
           else if ((lastSlash+1)<=cut) {
               ret[NAME] = spath.substring(lastSlash+1,cut);
           }
       }

       return ret;
   }

   //----------------------------------------------------------------------------------------
   public static String fileDrive(String spath) {
       // Each of these four helpers parses the whole path again and returns "" when its part is
       // absent.
       String[] ret = splitPath(spath);
       if ((ret!=null) && (ret[DRIVE]!=null)) {
           return ret[DRIVE];
       }
       return "";
   }


   //----------------------------------------------------------------------------------------
   public static String fileDir(String spath) {
       String[] ret = splitPath(spath);
       if ((ret!=null) && (ret[DIR]!=null)) {
           return ret[DIR];
       }
       return "";
   }

   //----------------------------------------------------------------------------------------
   public static String fileName(String spath) {
       String[] ret = splitPath(spath);
       if ((ret!=null) && (ret[NAME]!=null)) {
           return ret[NAME];
       }
        return "";
   }

   //----------------------------------------------------------------------------------------
   public static String fileExt(String spath) {
       String[] ret = splitPath(spath);
       if ((ret!=null) && (ret[EXT]!=null)) {
           return ret[EXT];
       }
       return "";
   }

   //----------------------------------------------------------------------------------------
   public static boolean fileExists(String spath) {
       try {
           java.io.File f = new java.io.File(spath);
           return f.exists();
       }
       catch(Exception e) {
           System.out.println("fileExists: " + e.toString());
       }
       return false;
   }

   //----------------------------------------------------------------------------------------
    public static boolean fileIsDirectory(String spath) {
       try {
           java.io.File f = new java.io.File(spath);
           return f.isDirectory();
       }
       catch(Exception e) {
           System.out.println("fileExists: " + e.toString());
       }
       return false;
   }

   //----------------------------------------------------------------------------------------
   public static long fileSize(String spath) {
      // -1 marks a missing path or a directory, which keeps it distinct from a 0-byte file.
      if ((fileExists(spath)==false) || (fileIsDirectory(spath)==true)) {
          return -1;
      }
      java.io.File f = new java.io.File(spath);
      return f.length();
   }

   //----------------------------------------------------------------------------------------
    public static long fileModified(String spath) {
      if ((fileExists(spath)==false) || (fileIsDirectory(spath)==true)) {
          return -1;
      }
      java.io.File f = new java.io.File(spath);
      return f.lastModified();
   }

    //----------------------------------------------------------------------------------------
    public static boolean deleteFile(String spath) {
      java.io.File f = new java.io.File(spath);
      // A file that is already absent counts as deleted.
      if (f.exists()==false) return true;

      f.delete();
      if (f.exists()==true) {
          // Retries once after requesting garbage collection. Success is judged only by whether
          // the file still exists, not by delete's return value.
          System.gc();
          f.delete();
      }

      if (f.exists()==false) return true;
      return false;
   }

    //----------------------------------------------------------------------------------------
    public static byte[] readInputStream(java.io.InputStream is) {
        try  {
            // Reads to the end of the stream in chunks of up to 64 KB and grows Ret by each
            // chunk's size, with sz as the copy offset. For example, reads of 65,536 then 34,464
            // bytes give a 100,000-byte array. An empty stream returns null, not an empty array.
            int sz = 0;
            byte[] Buff, Ret;
            Buff = new byte[65536];
            Ret=null;
            int i = 0;
            do {
                 i = is.read(Buff);
                 if (i>=0) {
                     if (Ret==null) {
                         Ret=new byte[i];
                     }
                     else {
                         Ret=(byte[]) arrayGrow(Ret, Ret.length+i);
                     }

                     System.arraycopy(Buff,0,Ret,sz,i);
                     sz += i;
                 }
            } while (i>=0);

            return Ret;
        }
        catch(Exception e) {
            System.out.println("readInputStream: " + e.toString());
        }
        return null;
    }

   //----------------------------------------------------------------------------------------
   public static byte[] getURL(String surl) {
       try  {
           // Any failure, such as a refused connection, gives null; callers usually pass the
           // result through byteToString, which turns null into "".
           java.net.URL url = new java.net.URL(surl);
           try (java.io.InputStream is = url.openStream()) {
               return readInputStream(new java.io.BufferedInputStream(is));
           }
       }
       catch(Exception e) {
           System.out.println("getURL: " + e.toString());
       }
       return null;
   }

   //----------------------------------------------------------------------------------------
   public static byte[] getFile(String spath) {
       try  {
            try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(spath, "r")) {
                // The buffer is sized from the file length when the file is opened.
                byte[] Ret = new byte[(int) raf.length()];
                raf.read(Ret);
                return Ret;
            }
       }
       catch(Exception e) {
           System.out.println("getFile: " + e.toString());
       }
       return null;
   }

   //----------------------------------------------------------------------------------------
   public static boolean writeFile(String spath, byte[] buff) {
       // Overwrites any existing content.
       return writeFile(spath, buff, false);
   }

   //----------------------------------------------------------------------------------------
   public static byte[] getJarEntry(String sfileName, String entryName) {
       try  {
            // Builds a jar: URL with the archive path placed after "file:/" as given. Backslashes
            // in the entry name become '/', as jar entry paths require. Example: ("c:\x\a.zip",
            // "d\f.txt") becomes "jar:file:/c:\x\a.zip!/d/f.txt".
            java.net.URL url = new java.net.URL("jar:file:/" + sfileName + "!/" +  replaceChar(entryName, '\\', '/'));
            try (java.io.InputStream is = url.openStream()) {
               if (is==null) {
                   System.out.println("getJarEntry: Cannot get inputstream: " + entryName + " in jar " + sfileName);
                   return null;
               }
                return readInputStream(new java.io.BufferedInputStream(is));
            }
       }
       catch(Exception e) {
           System.out.println("getJarEntry: " + e.toString());
       }
       return null;
   }

   //----------------------------------------------------------------------------------------
   public static byte[] getZipEntry(String sfileName, String entryName) {
       // Zip archives are read through the same jar: URL handling, since a jar is a zip file.
       return getJarEntry(sfileName, entryName);
   }

   //----------------------------------------------------------------------------------------
   public static boolean writeFile(String spath, byte[] buff, boolean append) {
       try  {
           // Creates the parent directories first, built from splitPath's drive and dir; with no
           // drive, dir is rooted at "\". Example: "c:\logs\a.txt" gives "c:\logs\", then
           // "c:\logs", then "c:/logs".
           String[] path = splitPath(spath);
           String dir = (path[DRIVE]==null) ? "\\" : path[DRIVE];
           if (path[DIR]!=null) dir = dir + path[DIR];
           java.io.File f = new java.io.File(replaceChar(removeTrailingSlash(dir), '\\', '/'));
           // The mkdirs result is ignored; a failure surfaces when the file is opened and is
           // reported as false.
           if (f.exists()==false) f.mkdirs();

           try (java.io.RandomAccessFile raf = new java.io.RandomAccessFile(spath, "rw")) {
                if (append==true) {
                    raf.seek(raf.length());
                }
                else {
                    // Without append the file is truncated first, so a shorter buffer leaves no
                    // old bytes behind.
                    raf.setLength(0);
                }
               raf.write(buff);
           }
           return true;
       }
       catch(Exception e) {
           System.out.println("writeFile: " + e.toString());
       }
       return false;
   }

   //----------------------------------------------------------------------------------------
   public static String byteToString(byte[] buff) {
       // Each byte becomes one char through a sign-extending cast, so 0x41 gives 'A' and 0x80
       // gives char 0xFF80; null gives "".
       if (buff==null) return "";
       StringBuilder s = new StringBuilder();
       for (int i=0; i<buff.length; i++) {
           s.append( (char) buff[i]);
       }
       return s.toString();
   }

    //----------------------------------------------------------------------------------------
    public static byte[] stringToByte(String value) {
        // Keeps the low 8 bits of each char, so it reverses byteToString: 0xFF80 goes back to
        // 0x80.
        byte[] ret = new byte[value.length()];
        for (int i=0; i<value.length(); i++) {
            ret[i] = (byte)value.charAt(i);
        }
        return ret;
    }

   //----------------------------------------------------------------------------------------
    public static boolean copyResource(String src, String dst) {
        // A source starting with "HTTP" (any case) is fetched as a URL. A path with ".zip", or
        // else ".jar", followed by more text is read as an archive entry. Anything else is read as
        // a plain file. A failed read returns false.
        if (src.toUpperCase().startsWith("HTTP")) {
            byte[] b = getURL(src);
            if (b != null) return writeFile(dst, b);
        }
        else {
            int i = src.toUpperCase().indexOf(".ZIP");
            if (i < 0) i = src.toUpperCase().indexOf(".JAR");

            // An extension at index 0, or one that ends the name (the archive itself), is not
            // treated as an archive entry and falls through to a plain file read.
            if (i > 0 && src.length() > i + 4) {
                // Example: "c:\a.jar\lib\x.dll" gives archive "c:\a.jar" and entry "lib\x.dll";
                // the one char after the extension is skipped as a separator.
                byte[] b = getJarEntry(src.substring(0, i + 4), src.substring(i + 5));
                if (b != null) return writeFile(dst, b);
            }
            else  {
                byte[] b = getFile(src);
                if (b != null) return writeFile(dst, b);
            }
        }
        return false;
    }

   //----------------------------------------------------------------------------------------
   public static String getLocalPrefDirectory() {
        String LocalPrefPath = null;
        java.util.Properties p = java.lang.System.getProperties();

        // A fixed path wins if it exists at all. Next comes a folder under user.home, but only if
        // it is a directory. Otherwise the fixed path is returned even if it is absent.
        if (fileExists("c:\\Aspect7") ) {
            return "c:\\Aspect7";
        }

        LocalPrefPath = (String) (p.get("user.home"));
        LocalPrefPath = addTrailingSlash(LocalPrefPath);
        LocalPrefPath = LocalPrefPath + "aspect";
        if ((fileExists(LocalPrefPath)) && (fileIsDirectory(LocalPrefPath))) {
            return LocalPrefPath;
        }

        return "c:\\Aspect7";
   }

   //----------------------------------------------------------------------------------------
   public static String[] getLocalPref() {
        String LocalPrefPath = null;

        LocalPrefPath = getLocalPrefDirectory();
        LocalPrefPath = addTrailingSlash(LocalPrefPath);
        LocalPrefPath = LocalPrefPath + "localprefs.csv";
        // Returns null when the file is missing. Otherwise the whole file, line breaks included,
        // is split as one comma-separated record with quotes stripped.
        if (fileExists(LocalPrefPath)==false) {
            return null;
        }

        byte[] b = getFile(LocalPrefPath);
        StringBuilder s = new StringBuilder();
        for (int i=0; i<b.length; i++) s.append((char) b[i]);
        return getSubStringArray(s, ',', true);
   }

   //----------------------------------------------------------------------------------------
   public static String getHomeDirectory() {
        String[] p = utils.getLocalPref();
        // Uses the first preferences field, falling back to the fixed default when there is no
        // file or the field is blank.
        if (p==null) return "c:\\aspect7";
        String s = "c:\\aspect7";
        if (p.length>0) {
            s=p[0].trim();
        }
        if (s.trim().length()==0) {
            return "c:\\aspect7";
        }
        return s;
   }

   //----------------------------------------------------------------------------------------
   public static String getHashID() {
        String[] p = utils.getLocalPref();
        if (p==null) return "";
        // The ID is the thirteenth field (index 12); fewer fields give "".
        if (p.length<13) return "";
        return p[12].trim();
   }

   //----------------------------------------------------------------------------------------
   private static String LogFilename = null;
   public static String getLogFilename() {
       // Computed once and cached in the static field, so later changes to user.home are not seen.
       if (LogFilename==null) {
            java.util.Properties p = java.lang.System.getProperties();
            LogFilename = (String) (p.get("user.home"));
            LogFilename = addTrailingSlash(LogFilename) + "aspect/launch.txt";
       }
       return LogFilename;
   }

    //----------------------------------------------------------------------------------------
    public static void appendToLog(String s) {
       java.util.Date d = new java.util.Date();
       // Each entry is timestamped, printed, then appended with CRLF, one byte per char as in
       // stringToByte; writeFile creates the log's folder if needed.
       s = formatDate(d, "MM-dd-yyyy HH:mm:ss:SSS") + " " + s;
       System.out.println(s);
       s+="\r\n";
       byte[] b = new byte[s.length()];
       for (int i=0; i<s.length(); i++) {
           b[i] = (byte) s.charAt(i);
       }
       writeFile(getLogFilename(), b, true);
   }

   //----------------------------------------------------------------------------------------
   public static String getJavaModel() {
        // Usually "32" or "64" on JVMs that set this property; otherwise null.
        return System.getProperty("sun.arch.data.model");
    }

    //----------------------------------------------------------------------------------------
   public static String getJavaHome() {
        return System.getProperty("java.home");
    }


   //----------------------------------------------------------------------------------------
   public static String listProcesses() {
        java.lang.Process p = null;
        java.io.BufferedReader br = null;
        try {
            // Runs the Windows tasklist command in verbose CSV form and returns its standard
            // output lines joined with CRLF; null if the command cannot start.
            p = java.lang.Runtime.getRuntime().exec("tasklist.exe /v /fo csv");
            String line = "";
            br = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
            StringBuilder sb = new StringBuilder();
            while ((line=br.readLine())!=null) {
                sb.append(line + "\r\n");
            }
            br.close();
            return sb.toString();
        }
        catch(Exception e) {
            System.out.println("listProcesses: " + e.toString());
        }
        finally {
            try {
                if (br!=null) br.close();
                // Closing the process's other streams releases its pipes; the process itself is
                // not waited for.
                if (p!=null) { p.getErrorStream().close(); p.getOutputStream().close(); }
            } catch(Exception e) { }
        }
        return null;
   }

   //----------------------------------------------------------------------------------------
  public static String listServices() {
        java.lang.Process p = null;
        java.io.BufferedReader br = null;
        try {
            // "net start" lists the running Windows services.
            p = java.lang.Runtime.getRuntime().exec("net.exe start");
            br = new java.io.BufferedReader(new java.io.InputStreamReader(p.getInputStream()));
            String line = "";
            StringBuilder sb = new StringBuilder();
            while ((line=br.readLine())!=null) {
               line = line.trim();
               // Blank lines and the header and footer lines are dropped, leaving one trimmed
               // service name per line.
               if ((line.length()>0) && (line.toUpperCase().indexOf("THESE WINDOWS")<0) &&
                   (line.toUpperCase().indexOf("THE COMMAND")<0)) {
                   sb.append(line + "\r\n");
               }
            }
            br.close();
            return sb.toString();
         }
        catch(Exception e) {
            System.out.println("listServices: " + e.toString());
        }
        finally {
            try {
                if (br!=null) br.close();
                if (p!=null) { p.getErrorStream().close(); p.getOutputStream().close(); }
            } catch(Exception e) { }
        }
        return null;
  }

     //----------------------------------------------------------------------------------------
    public static boolean isServiceRunning() {
        String s = utils.listServices();
        // A case-insensitive substring test, so any listed service whose name contains this text
        // also matches.
        return (s!=null) && (s.toUpperCase().indexOf("ASPECTSERVICE")>=0);
    }


    //----------------------------------------------------------------------------------------
    public static boolean isServiceResponsive() {
        // The service's status server on port 6604 answers every request with its status line.
        return (byteToString(getURL("http://127.0.0.1:6604")).length()>0);
    }

    //----------------------------------------------------------------------------------------
    public static int getGreenlightPort() {
        // Reads the seventh comma-separated field of a preferences file under the home directory.
        // A missing file, an empty file or fewer fields give -1, and an unparsable field gives 0
        // through ival.
        String Settings = addTrailingSlash(utils.getHomeDirectory()) + "GreenLight\\preferences.txt";
        String[] s=null;

        if (fileExists(Settings)==false) return -1;
        Settings = byteToString(utils.getFile(Settings));
        s = getSubStringArray(Settings, ',', false);
        if (s==null) return -1;
        if (s.length<7) return -1;
        return ival(s[6]);
    }

    //----------------------------------------------------------------------------------------
     public static boolean isGreenlightResponding() {
         int GLPort = utils.getGreenlightPort();
         // Only a positive port is tried, so both -1 and 0 give false.
         if (GLPort>0) {
             // The reply must be exactly "ok", ignoring case; a failed fetch becomes "" and fails.
             String s = byteToString(    getURL("http://127.0.0.1:" + Integer.toString(GLPort) + "/?Network=Greenlight&ID=Ping")    );
             utils.appendToLog("Testing Greenlight: " + s);
             return (s.equalsIgnoreCase("ok"));
         }
         return false;
     }

    //----------------------------------------------------------------------------------------
     public static boolean isDirectSocketConnected() {
        String CustomerID = utils.getHashID();
        // Without a hash ID the check returns false without touching the network.
        if (CustomerID.length()==0) return false;
        String s = byteToString(    utils.getURL("http://203.0.113.10:4446/?Network=Aspect_Support&ID=IsDirectSocketConnected2&CustomerID=" + CustomerID)    );
        if (s.length()==0) {
            // HTTPS on the second port is tried only when the plain HTTP query returned nothing.
            // The answer counts as connected when it starts with "OPENED" after trimming, ignoring
            // case.
            s = byteToString(    utils.getURL("https://203.0.113.10:4447/?Network=Aspect_Support&ID=IsDirectSocketConnected2&CustomerID=" + CustomerID)    );
        }
        return (s.trim().toUpperCase().startsWith("OPENED"));
     }

     //----------------------------------------------------------------------------------------
     public static boolean isAspect7Running() {
        // The local port check runs first; the remote query is made only if it fails.
        if (isGreenlightResponding()==true) return true;
        if (isDirectSocketConnected()==true) return true;
        return false;
     }

}
