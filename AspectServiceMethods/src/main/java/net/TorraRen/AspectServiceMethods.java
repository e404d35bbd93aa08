/*
 * Static helpers for a Windows service that keeps a Java application jar installed, updated,
 * running and responsive. Low-level string, path, stream and file helpers feed the higher-level
 * steps. getPreferences loads flags once into static fields. installAspect7 and updateFiles
 * download and unpack jar files. launchAspect7 starts javaw and records the new PID.
 * getRunningAspect7PIDs and killAllAspect7Processes combine tasklist output with recorded PID
 * files, and isAspect7Responsive polls a local HTTP endpoint for per-thread delays. Shared static
 * state includes the preference flags, HomeDir, the two server base URLs and the cached daily log
 * filename. Most failures are swallowed and reported as null, "", -1 or false instead of
 * exceptions.
 */
package net.TorraRen;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AspectServiceMethods
{
    //Class Global Fields
    public static  String Version="1.057";
    /**
     * Empty until getPreferences copies getHomeDirectory into it; the methods that read it call
     * getPreferences first.
     */
    public static  String HomeDir="";
    /**
     * Stays true unless servicepref.txt sets Enabled to "false"; any other value, or no entry,
     * leaves the service enabled.
     */
    public static  boolean Enabled=true;
    public static  boolean IsSupport=false;
    public static  boolean IsDevelopment=false;
    public static  boolean IsServer=false;
    /**
     * Maximum heap in megabytes; after getPreferences it is never below MinimumMaxMem, even when
     * the preference is missing or unparseable.
     */
    public static  int MaxMem=0;
    /**
     * Floor for MaxMem, and the default -Xmx value that launchAspect7 uses for installs that are
     * neither support nor server.
     */
    public static  int MinimumMaxMem=190;
    /**
     * Guard so that getPreferences reads the preference file only once per JVM; later calls return
     * immediately.
     */
    public static  boolean PrefsInitialized=false;
    /**
     * Base URLs for package downloads, the second being the HTTPS fallback; getServerIP replaces
     * the host in both when the downloaded host list has one.
     */
    public static  String ServerHost1="http://203.0.113.10";
    public static  String ServerHost2="https://203.0.113.10";

    /**
     * Slot indexes into the four-element array returned by splitPath; a slot that does not apply
     * stays null.
     */
    public static final int DRIVE = 0;
    public static final int DIR   = 1;
    public static final int NAME  = 2;
    public static final int EXT   = 3;

    /**
     * File sets that validateFileSet checks and updateFiles extracts; each name is appended
     * directly to a directory that already ends with a separator.
     */
    public static String[] arAspect7BetaFiles={"Aspect7Beta.jar"};
    public static String[] arAspect7Files={"Aspect7.jar"};

    /**
     * Seconds; isAspect7Responsive sleeps ServiceLoopDelay between failed attempts to get a thread
     * response.
     */
    public static final int IntervalBetweenCheckForResponse=60; //seconds
    public static final int ServiceLoopDelay=10; //seconds

    /**
     * Upper limits in seconds for the per-thread values in the thread response; a reported value
     * strictly greater than its limit marks the application as not responsive.
     */
    public static final int NotificationServerPermissibleDelay=300; //seconds
    public static final int ClientServerPermissibleDelay=300; //seconds
    public static final int SocketQueuePermissibleDelay=300; //seconds
    public static final int TaskSchedulerPermissibleDelay=300; //seconds
    public static final int TransportQueuePermissibleDelay=600; //seconds


    /**
     * Instance getters that expose the static constants to callers holding an instance; they read
     * no instance state.
     */
    public  int getServiceLoopDelay()
    {
        return ServiceLoopDelay;
    }

    public  int getIntervalBetweenCheckForResponse()
    {
        return IntervalBetweenCheckForResponse;
    }

    public  int getNotificationServerPermissibleDelay()
    {
        return NotificationServerPermissibleDelay;
    }

    public  int getClientServerPermissibleDelay()
    {
        return ClientServerPermissibleDelay;
    }

    public  int getSocketQueuePermissibleDelay()
    {
        return SocketQueuePermissibleDelay;
    }

    public  int getTaskSchedulerPermissibleDelay()
    {
        return TaskSchedulerPermissibleDelay;
    }

    //Private Fields
    private static String LogFilename=null;
    /**
     * Date string for which LogFilename was last built; starting empty forces getLogFilename to
     * build a name on its first call.
     */
    private static String LastLogDate="";


    /**
     * Formats with the default-locale formatter after replacing its pattern; the cast assumes
     * DateFormat.getInstance yields a SimpleDateFormat.
     */
    public static String formatDate (Date aDate,String asFormat)
    {
        DateFormat x = DateFormat.getInstance();

        ((SimpleDateFormat) x).applyPattern (asFormat);
        return x.format (aDate);
    }

    /**
     * Never returns null: blank input or any parse failure gives new Date(0), the epoch, so
     * callers cannot tell a failure from a real epoch value.
     */
    public static Date parseTime (String asDate,String asFormat)
    {

       // Trimmed length zero covers both "" and all-space input.
       if(asDate.trim().length()==0)
          return new Date(0);
       SimpleDateFormat dateParser;
       Date parsedDate = null;

       try
       {
          dateParser = new SimpleDateFormat();
          dateParser.applyPattern (asFormat);

         parsedDate = dateParser.parse(asDate);
       }
       catch (Exception ex)
       {
          return new Date(0);
       }
       return parsedDate;

    }

    /**
     * Converts text to an int and never throws; 0 is the result for anything it cannot read.
     */
    public static int ival(String s)
    {
        int ret=0;
        double dval;
        
        // Only a lowercase "0x" prefix or a "#" prefix takes the hex path, so "0x1f" becomes
        // "0X1F" and decodes to 31 and "#ff" decodes to 255, while "0X1F" falls through to the
        // decimal path, fails there and yields 0.
        if(s.startsWith("0x")||s.startsWith("#"))
        {
            try
            {
                return Integer.decode(s.toUpperCase());
            }
            catch(Exception e)
            {
            }
            return ret;
        }
        
        try
        {
            // The decimal path goes through double so fractional text is accepted; the cast
            // truncates toward zero, so "12.9" gives 12 and "-3.7" gives -3, and out-of-range
            // values saturate at the int limits.
            dval=Double.parseDouble(s.trim());            
            ret=(int)dval;
        }
        catch(Exception e)
        {
        }
        return ret;
    }
    
    /**
     * Parses a double after dropping every comma, so "1,234.5" gives 1234.5; unparseable text
     * gives 0.
     */
    public static double dval(String s)
    {
        double dret=0;
               
        try
        {            
            // removeChar strips thousands separators, so "1,2,3" parses as 123 rather than
            // failing.
            dret=Double.parseDouble(removeChar(s,','));            
        }
        catch(Exception e)
        {
        }
        return dret;
    }
    /**
     * Replaces every occurrence of one character; returns a new string and leaves the input
     * untouched.
     */
    public static String replaceChar(String s,char oldChar,char newChar)
    {
        StringBuilder sb=new StringBuilder(s);
            
        for(int i=0;i<sb.length();i++)
        {
            if(sb.charAt(i)==oldChar)
            {
                sb.setCharAt(i,newChar);
            }            
        }
            return sb.toString();
    }
    
    /**
     * Builds a copy without any occurrence of the character; an empty input gives "".
     */
    public static String removeChar(String s,char oldChar)
    {
        StringBuilder sb=new StringBuilder();
            
        for(int i=0;i<s.length();i++)
        {
            if(s.charAt(i)!=oldChar)
            {
                sb.append(s.charAt(i));
            }            
        }
            return sb.toString();
    }

    /**
     * Percent-style codec; encode=true encodes and encode=false decodes, and the "%%%%" prefix
     * marks text that is already encoded.
     */
    public static String tokenize(String instr,boolean encode)
    {
        StringBuilder sb=new StringBuilder();

        if(encode==true)
        {
            // Already-encoded text is returned unchanged, so encoding twice has the same effect as
            // encoding once.
            if(instr.startsWith("%%%%"))
                return instr;
            for(int i=0;i<instr.length();i++)
            {
                if((instr.charAt(i)>='A'&&instr.charAt(i)<='Z') || (instr.charAt(i)>='a'&&instr.charAt(i)<='z') ||(instr.charAt(i)>='0'&&instr.charAt(i)<='9'))
                    sb.append(instr.charAt(i));
                else
                {
                    sb.append("%");
                    // Every character that is not an ASCII letter or digit becomes '%' plus its
                    // uppercase hex code, padded to at least two digits, so "a b" encodes to
                    // "%%%%a%20b".
                    String s2=Integer.toHexString(instr.charAt(i));
                    if(s2.length()<2)
                        s2="0"+s2;
                    sb.append(s2.toUpperCase());
                }
            }
            return "%%%%"+sb.toString();

        }
        else
        {
            String s2;
            // The marker is stripped only if present, so unmarked text is decoded as well.
            if(instr.startsWith("%%%%"))
                s2=instr.substring(4);
            else
                s2=instr;
            for(int i=0;i<s2.length();i++)
            {
                if(s2.charAt(i)=='%')
                {
                    // Needs at least two characters after the '%' before anything is read from the
                    // sequence.
                    if(s2.length()>i+2)
                    {
                        try
                        {
                            String s3=s2.substring(i+1,i+3);
                            // An "FF" lead means a four-digit code follows the '%', so "%FFE9"
                            // decodes to the single character 0xFFE9 and the index skips four
                            // digits; any other pair is one two-digit code, such as "%20" giving a
                            // space.
                            if(s3.equals("FF"))
                            {
                                sb.append((char)Integer.parseInt(s2.substring(i+1,i+5),16));                            
                                i+=4;
                            }
                            else
                            {
                                sb.append((char)Integer.parseInt(s3,16));
                                i+=2;
                            }
                        }
                        catch(Exception e)
                        {
                            System.out.println("parse error");
                            // On bad hex the '%' itself is kept and decoding resumes with the next
                            // character.
                            sb.append(s2.charAt(i));
                        }
                    }
                }
                else
                {
                    sb.append(s2.charAt(i));
                }
            }
            return sb.toString();
        }
        
    }
    
    /**
     * Convenience overload that wraps the string and delegates to the StringBuilder version.
     */
    public static String[] getSubStringArray(String s,char delimiter,boolean RemoveQuotes)
    {
        return getSubStringArray(new StringBuilder(s),delimiter,RemoveQuotes);
    }

    /**
     * Splits on a delimiter that lies outside double quotes, then optionally strips one pair of
     * surrounding quotes and trims spaces from each field. For `a, "b,c" ,` with ',' the markers
     * fall at 1, 9 and the end (10), giving ["a", "\"b,c\"", ""]. The quotes survive in the middle
     * field because quote removal runs before space trimming and that field starts with a space.
     * Only ' ' is trimmed, not tabs or newlines.
     */
    public static String[] getSubStringArray(StringBuilder sb,char delimiter,boolean RemoveQuotes)
    {
        StringBuilder sb2=new StringBuilder();
        boolean InQuotes=false;
        int nf=0;
        int len=sb.length();
        // One slot per possible delimiter plus the end-of-data marker, so the array cannot
        // overflow even when every character is a delimiter.
        int[] arFieldMarkers=new int[len+1];
        String[] ret;

        // Empty input yields null rather than an empty array; getParamValue and the PID parsers
        // check for null.
        if(len==0)return null;

        //Get the positions of all the delimiters outside of quotes
        for(int i=0;i<len;i++)
        {
            if(sb.charAt(i)=='"')
            {
                // Each quote toggles the state, so an unbalanced quote makes every later delimiter
                // part of the last field.
                InQuotes=(InQuotes==false);
            }
            else if(sb.charAt(i)==delimiter&&InQuotes==false)
            {
                arFieldMarkers[nf]=i;
                nf++;
            }
        }

        //add a marker for the end of the data
        arFieldMarkers[nf]=len;

        nf++;

        ret=new String[nf];

        //get the data between markers
        int start=0;
        for(int j=0;j<nf;j++)
        {
            sb2.setLength(0);


            // A marker equal to start means two adjacent delimiters, or a trailing delimiter, and
            // gives an empty string field.
            if(arFieldMarkers[j]>start)
            {
                //get the data
                sb2.append(sb.substring(start,arFieldMarkers[j]));

                //trim extra quotes
                if(RemoveQuotes)
                {
                    // Removes a leading quote and then a trailing quote only if the field began
                    // with one; a field like `b"` keeps its quote.
                    if(sb2.length()>0)
                    {
                        if(sb2.charAt(0)=='"')
                        {
                            sb2.deleteCharAt(0);

                            if(sb2.length()>0)
                            {
                                if(sb2.charAt(sb2.length()-1)=='"')
                                    sb2.setLength(sb2.length()-1);
                            }
                        }

                    }
                }


                //trim left spaces
                while(sb2.length()>0)
                {
                    if(sb2.charAt(0)==' ')
                    {
                        sb2.deleteCharAt(0);
                    }
                    else break;
                }
                //trim right spaces
                while(sb2.length()>0)
                {
                    if(sb2.charAt(sb2.length()-1)==' ')
                        sb2.setLength(sb2.length()-1);
                    else break;
                }


                //add to array
                ret[j]=sb2.toString();

            }
            else
            {
                //its a null field
                ret[j]="";
            }
            // Skips the delimiter itself; n delimiters always produce n+1 fields.
            start=arFieldMarkers[j]+1;
        }

        return ret;

    }

    /**
     * Case-insensitive replace-all returning the result; the source string is not modified.
     */
    public static String replaceSubstring(String strSrc,String Ssrch,String Srepl)
    {
        StringBuilder sb=new StringBuilder();

        replaceSubstring(sb,new StringBuilder(strSrc),Ssrch,Srepl);
        return sb.toString();
    }
    /**
     * Replaces every case-insensitive occurrence of Ssrch in sbSrc with Srepl and writes the
     * result into sbDst, which may be the same object as sbSrc because the output is built in
     * sbtemp first. It also returns the result as a String.
     */
    public static String replaceSubstring(StringBuilder sbDst,StringBuilder sbSrc,String Ssrch,String Srepl)
    {
        int i;
        StringBuilder sbtemp=new StringBuilder();
        byte[] arCharS;
        int currentpos=0;
        int srcindex=0;
        int nFound=0;

        // With both strings empty there is nothing to do, so the source is copied as it is.
        if(Ssrch.length()==0&&Srepl.length()==0)
        {
            sbDst.setLength(0);
            sbDst.append(sbSrc);
            return sbDst.toString();
        }
        
        //find last occurrence of search string
        int LastOccurrence=-1;
        // The last match position bounds the scan loop below, so characters after the final match
        // are copied in one step instead of being compared.
        String UpperStr=sbSrc.toString().toUpperCase();
        String UpperSearch=Ssrch.toUpperCase();
        int fpos=-1;
        do
        {           
            fpos=UpperStr.indexOf(UpperSearch,fpos+1);
            if(fpos>=0)
            {
                LastOccurrence=fpos;
            }
        } while(fpos>=0); 
                
        // No match at all gives an unchanged copy.
        if(LastOccurrence<0)
        {
            // StringBuilder does not override equals, so this is an identity check that skips a
            // self-copy, which would clear the source before appending it.
            if(sbDst.equals(sbSrc)==false)
            {
                sbDst.setLength(0);
                sbDst.append(sbSrc);
            }
            return sbDst.toString();
        }        
            
        // When the replacement contains the search text ignoring case, the work is done in two
        // passes through a placeholder. A search starting with "__" in this situation leaves the
        // text unchanged.
        if(Srepl.toUpperCase().indexOf(Ssrch.toUpperCase())>=0)
        {
            // Each recursive call has a replacement that does not contain its search text, so
            // neither recursion re-enters this branch.
            if(Ssrch.startsWith("__")==false)
            {
                String tempstr="a*&jHg";
                //use a temporary token placeholder for recursion
                StringBuilder Stmp=new StringBuilder(sbSrc);
                Stmp=new StringBuilder(replaceSubstring(Stmp,Stmp,Ssrch,tempstr));
                Stmp=new StringBuilder(replaceSubstring(Stmp,Stmp,tempstr,Srepl));
                sbDst.setLength(0);
                sbDst.append(Stmp);
                return sbDst.toString();
            }
            else
            {
                sbDst.setLength(0);
                sbDst.append(sbSrc);
                return sbDst.toString();
            }
        }
        // Upper-cases only ASCII a..z in the search bytes so they compare with the upper-cased
        // source characters below.
        arCharS= Ssrch.getBytes();
        for(i=0;i<arCharS.length;i++)
        {
            if(arCharS[i]>='a'&&arCharS[i]<='z')
                arCharS[i]=(byte)(arCharS[i]-(byte)0x20);           
        }

        // Bounded by both the end of the last known match and the source length.
        for(i=0;i<LastOccurrence+Ssrch.length()&&i<sbSrc.length();i++)
        {            
            //compare up case
            char chr=sbSrc.charAt(i);
            if(chr>='a'&&chr<='z')
                chr=(char)((byte)chr-(byte)0x20);
            // Each source character is reduced to its low byte for the comparison against the
            // search bytes.
            if((byte)chr==arCharS[srcindex])
            {
                srcindex++;
                if(srcindex==arCharS.length)
                {
                    //found Ssrch
                    int endpos=i-arCharS.length+1;
                    // Copies the unmatched text between the previous match end and this match
                    // start, then the replacement.
                    if(endpos>currentpos)
                    {
                        sbtemp.append(sbSrc.substring(currentpos,endpos));
                    }
                    sbtemp.append(Srepl);
                    currentpos=i+1;
                    srcindex=0; //reset search index
                    nFound++;
                }
            }
            else
            {
                // Backtracking after a partial match keeps overlapping candidates. For "aab" in
                // "aaab", the mismatch at index 2 resets i to 0, the loop advances it to 1, and
                // the match at 1..3 is then found, giving "a" plus the replacement.
                if(srcindex>0)//mismatch and we were iterating a possible position              
                    i=i-srcindex; // the loop increment resumes the search one position past the match start
                srcindex=0; //reset search index
            }
        }

        // Appends the text after the final match, which the bounded loop never visited.
        if(currentpos<sbSrc.length())
        {
            sbtemp.append(sbSrc.substring(currentpos));
        }
        sbDst.setLength(0);
        sbDst.append(sbtemp);

        return sbDst.toString();

    }
    /**
     * Returns the value of the first "label=value" element whose part before the first '=' equals
     * label ignoring case. The value is everything after that '=', so "a=b=c" gives "b=c" for
     * label "a". A null array, a missing label or "label=" all give "". Keys are not trimmed, so
     * "MaxMem = 512" does not match "MaxMem".
     */
    public static String getParamValue(String[] params,String label)
    {
        if(params!=null)
        {
            for(int i=0;i<params.length;i++)
            {
                // Elements without '=' are skipped rather than treated as keys with an empty
                // value.
                int eqI=params[i].indexOf('=');
                if(eqI>=0)
                {
                    if(params[i].substring(0,eqI).equalsIgnoreCase(label))
                    {
                        String str="";

                        // Guards against "label=" with nothing after it, leaving the value "".
                        if(params[i].length()>eqI+1)
                        {
                            str=params[i].substring(eqI+1);
                        }
                        return str;

                    }
                }
            }
        }
        return "";
    }
    /**
     * Splits without removing quotes, so quoted values keep their quote characters; getPreferences
     * passes '\n' to read one pair per line.
     */
    public static String getParamValue(String params,String label,char delimiter)
    {
        return getParamValue(getSubStringArray(params,delimiter,false),label);
    }

    /**
     * Returns a new array of the same component type and length newLen with the old elements
     * copied to the front; newLen must be at least the old length or arraycopy throws. A non-array
     * argument returns null.
     */
    public static Object arrayGrow(Object arR, int newLen)
    {
        Class cls = arR.getClass();
        if (!cls.isArray())
            return null;
        Class elementType = cls.getComponentType();
        int oldLen = Array.getLength(arR);
        Object newArray = Array.newInstance(elementType,newLen);
        // Slots past the old length keep the component type's default, such as 0 for a byte array.
        System.arraycopy(arR, 0, newArray, 0, oldLen);
        return newArray;
    }

    /**
     * Removes at most one trailing '/' or '\', so "dir//" becomes "dir/".
     */
    public static String removeTrailingSlash(String asDir)
    {
        //assume is directory
        if(asDir.length()<1)
            return asDir;
        if(asDir.endsWith("\\")||asDir.endsWith("/"))
            return asDir.substring(0,asDir.length()-1);
        else
            return asDir;
    }

    /**
     * Appends a backslash, the Windows separator, unless the text already ends with '/' or '\'.
     * Empty input is returned empty, so no separator is added to it.
     */
    public static String addTrailingSlash(String asDir)
    {
        //assume is directory
        if(asDir.length()<1)
            return asDir;
        char chr=asDir.charAt(asDir.length()-1);
        // Either slash counts, so mixed-separator paths are not doubled.
        if(chr=='\\'||chr=='/')
            return asDir;
        else
            return asDir+'\\';
    }

    /**
     * Splits a path or URL into drive, directory, name and extension, with the extension keeping
     * its dot. "c:/dir/sub/file.txt" gives "c:", "\dir\sub\", "file" and ".txt". The slashes are
     * normalised to '\'.
     */
    public static String[] splitPath(String asFullname)
    {
        String s;
        int i;
        int dpos;
        int cpos;
        int lstspos;
        int fspos;
        String[] ret=new String[4];

        // Null or empty input returns the array with all four slots null; the result itself is
        // never null.
        if(asFullname==null||asFullname.length()<1)
            return ret;

        // After this step only '\' is treated as a separator, so directories always come back with
        // backslashes.
        s=asFullname.replace('/','\\');            

        //parse things in sequence of path precedence and then remove them from
        //the string s

        if(s.indexOf("\\")<0)
        {
            //must be a pure name
            ret[DRIVE]=null;
            ret[DIR]=null; 
            if(s.indexOf(".")<0)
            {
                ret[NAME]=s;
                ret[EXT]=null;
            }
            else
            {
                i=s.lastIndexOf('.');
                ret[NAME]=s.substring(0,i);
                ret[EXT]=s.substring(i);
            }
            return ret;
        }
            
        fspos=s.indexOf('#');
        if(fspos>=0&&fspos<s.length()-1)
        {            
            if(s.toUpperCase().startsWith("WWW.")||s.toUpperCase().startsWith("HTTP:")||s.toUpperCase().startsWith("HTTPS:"))
                s=s.substring(0,fspos);
        }

        // A query after '?' is dropped for any input, as long as '?' is not the last character.
        fspos=s.indexOf('?');
        if(fspos>=0&&fspos<s.length()-1)
            s=s.substring(0,fspos);

                  
        // Everything up to and including the first ':' is the drive, so "http:" is the drive of a
        // URL, and the directory then starts after it.
        cpos=s.indexOf(':');
        if(cpos>=0)
        {
            cpos=cpos+1;
            ret[DRIVE]=s.substring(0,cpos);
        }
        else
            cpos=0;
        
        // The last dot anywhere in the text starts the extension; with no dot, dpos is set to the
        // last index, which the name logic does not use.
        dpos=s.lastIndexOf('.');
        if(dpos>=0)
        {
            ret[EXT]=s.substring(dpos);
        }
        else
            dpos=s.length()-1;

        fspos=s.indexOf('\\');
        lstspos=s.lastIndexOf('\\');

        // With two or more backslashes the directory runs from after the drive to the last
        // backslash inclusive.
        if(fspos!=lstspos)
        {
            ret[DIR]=s.substring(cpos,lstspos+1);
        }
        else
        {
            // With exactly one backslash and no drive, "dir\file" gives the directory "dir\",
            // while "\file" and "c:\file.txt" get no directory.
            if(cpos==0&&fspos>0)
            {
                ret[DIR]=s.substring(cpos,fspos+1);
            }
        }


        //get the filename

        if(lstspos>=0&&lstspos<s.length()-1)
        {
            // The name is the text after the last backslash, cut at the extension dot when there
            // is one, so "a\report.tar.gz" gives "report.tar".
            if(s.indexOf(".")<0)
            {
                ret[NAME]=s.substring(lstspos+1);
            }
            else if(lstspos+1<=dpos)
            {
                ret[NAME]=s.substring(lstspos+1,dpos);
            }
        }
        return ret;
    }
    
    /**
     * These four accessors each run splitPath and turn a null slot into "", so callers can
     * concatenate the result directly.
     */
    public static String fileDrive(String asFullname)
    {
        String[] parr=splitPath(asFullname);
        
        if(parr==null)
            return "";
        if(parr[DRIVE]!=null)
            return parr[DRIVE];
        else
            return "";
    }
    public static String fileDir(String asFullname)
    {
        String[] parr=splitPath(asFullname);

        if(parr==null)
            return "";
        if(parr[DIR]!=null)
            return parr[DIR];
        else
            return "";
    }
    public static String fileName(String asFullname)
    {
        String[] parr=splitPath(asFullname);

        if(parr==null)
            return "";
        if(parr[NAME]!=null)
            return parr[NAME];
        else
            return "";
    }
    public static String fileExt(String asFullname)
    {
        String[] parr=splitPath(asFullname);

        if(parr==null)
            return "";
        if(parr[EXT]!=null)
            return parr[EXT];
        else
            return "";
    }    
    
  /**
   * Any exception, such as one from a null path in the File constructor, is printed and reported
   * as false.
   */
  public static boolean fileExists(String filespec)
  {
    boolean ret=false;

    try
    {
      ret=new File(filespec).exists();
    }
    catch(Exception e)
    {
      System.out.println("fileExists: "+e.toString());
    }

    return ret;
  }

  /**
   * Same as fileExists but for directories; a missing path is false.
   */
  public static boolean fileIsDirectory(String filespec)
  {
    boolean ret=false;

    try
    {
      ret=new File(filespec).isDirectory();
    }
    catch(Exception e)
    {
      System.out.println("fileExists: "+e.toString());
    }

    return ret;
  }

  /**
   * Returns -1 for a missing path or a directory, so 0 reliably means an existing empty file.
   */
  public static long fileSize(String filespec)
  {
    if(!fileExists(filespec)||fileIsDirectory(filespec))
      return -1;

    return new File(filespec).length();
  }

  /**
   * Last-modified time in milliseconds since the epoch, or -1 for a missing path or a directory.
   */
  public static long fileModified(String filespec)
  {
    if(!fileExists(filespec)||fileIsDirectory(filespec))
      return -1;

    return new File(filespec).lastModified();
  }

  /**
   * Returns true when the file is gone, including when it never existed. A second delete is tried
   * after a garbage-collection request, and the result reflects the disk after both attempts.
   */
  public static boolean deleteFile(String filespec)
  {
      File fobj=new File(filespec);

      //check if the file exists on disk
      if(fobj.exists()==false)
          return true;//file is already gone

      fobj.delete();

      //give java a chance to clean up before trying again
      if(fobj.exists()==true)
      {
          System.gc();
          //try deleting again
          fobj.delete();
      }
       
      //it is up to the caller to check for deletion
      return(fobj.exists()==false);

  }
  
  /**
   * Reads a stream to its end and returns every byte read, or null on error, on timeout, or when
   * the stream ends before any byte arrives. The stream is not closed here; callers close it.
   */
  public static byte[] readInputStream(InputStream S)
  {
      long startTime=(new Date()).getTime();
    try
    {
            
      byte[] data=null;
      byte[] barr=new byte[65536];
      int rcnt=0;
      int totalread=0;
      
      while(true)
      {
        // Reads in chunks of up to 64 KiB; the result grows by exactly the size of each chunk, so
        // it never has unused tail bytes.
        rcnt=S.read(barr);

        if(rcnt>0)
        {
          // The first chunk allocates the array; each later one reallocates and copies the bytes
          // gathered so far.
          if(data==null)
          {
            data=new byte[rcnt];
          }
          else
          {
            data=(byte[])arrayGrow(data,data.length+rcnt);
          }
          System.arraycopy(barr,0,data,totalread,rcnt);
          totalread+=rcnt;
        }
        else if(rcnt==0)
        {
            // The 60-second limit is measured from the start of the call, not from the last data,
            // and is checked only when a read returns zero bytes.
            long timespan=(new Date()).getTime()-startTime;
            if(timespan>60000)//60 seconds
            {
                appendToLog("Timeout in readInputStream");
                return null;
            }
        }

        if(rcnt<0)
          break;
      }
      return data;
    }
    catch(Exception e)
    {
      System.out.println("readInputStream: "+e.toString());
    }
    return null;
  }

     /**
      * Fetches a URL body with 30-second connect and read timeouts. Any failure, or an empty body,
      * gives null, which byteToString turns into "" for the callers here.
      */
     public static byte[] getURL(String asURL)
    {        
        try
        {
            URL ux=new URL(asURL);
            
            URLConnection connection = ux.openConnection();
            // Without these timeouts a stalled local endpoint could block the service loop for the
            // platform default.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            InputStream inputStream = connection.getInputStream();
            byte[] data=readInputStream(inputStream);         

            inputStream.close();

            return data;
            
       }
       catch(Exception e)
       {
       }
       return null;
    }

    /**
     * Same contract as getURL, but reads through openStream with a buffer and sets no timeouts.
     */
    public static byte[] oldgetURL(String asURL)
    {
        URL ux=null;
        BufferedInputStream inputStream=null;
        
        try
        {
            ux=new URL(asURL);
            
            inputStream = new BufferedInputStream(ux.openStream());
            byte[] data=readInputStream(inputStream);            

            inputStream.close();

            return data;
            
       }
       catch(Exception e)       {
       }
        return null;
    }
     
  /**
   * Reads an entire file into an array sized from its current length; a missing or unreadable file
   * gives null after printing the exception.
   */
  public static byte[] getFile(String filespec)
  {
    RandomAccessFile F;

    try
    {
      F=new RandomAccessFile(filespec,"r");

      // The file length is cast to int, so the array matches the file size for files under 2 GiB.
      byte[] barr=new byte[(int)F.length()];

      F.read(barr);

      F.close();
      
      return barr;
    }
    catch(Exception e)
    {
      System.out.println("getFile: "+e.toString());
    }
    return null;
  }

  /**
   * Reads one entry from a zip or jar through the standard jar: URL handler; any failure gives
   * null.
   */
  public static byte[] getJarEntry(String filespec, String asentry)
  {
      try
      {
        // The archive path is appended after "file:/" as given and the entry path is normalised to
        // forward slashes, so "lib\a.class" becomes "lib/a.class".
        String urlstring="jar:file:/"+filespec+"!/"+replaceChar(asentry,'\\','/');        

        InputStream S=(new URL(urlstring)).openStream();

        if(S==null)
        {
            System.out.println("getJarEntry: Cannot get inputstream: "+asentry+" in jar "+filespec);
            return null;
        }



        BufferedInputStream b=new BufferedInputStream(S);        
        
        byte[] data=readInputStream(b);        

        b.close();
        
        return data;
      
    }
    catch(Exception e)
    {
      System.out.println("getJarEntry: "+e.toString());
    }

    return null;
  }

    /**
     * Zip archives use the same jar: URL route because the jar format is a zip file.
     */
    public static byte[] getZipEntry(String filespec, String asentry)
    {
        return getJarEntry(filespec, asentry);
    }
     
    /**
     * Overwrite mode: the file is truncated before writing.
     */
    public static boolean writeFile(String filespec,byte[] data)
    {
         return writeFile(filespec,data,false);
    }
    /**
     * Writes bytes to a file, creating missing parent directories first, and returns true only
     * when the whole write completes. For "c:\aspect7\bin\service\x.txt" the directory to create
     * is "c:/aspect7/bin/service".
     */
    public static boolean writeFile(String filespec,byte[] data,boolean bappend)
    {
      RandomAccessFile F;

      try
      {
          //create the directory if it does not exist
          String[] sa=splitPath(filespec);
          String sdir;

          // A path without a drive gets a leading backslash, so its directory is taken from the
          // root of the current drive.
          if(sa[DRIVE]!=null)
              sdir=sa[DRIVE];
          else
              sdir="\\";

          if(sa[DIR]!=null)
              sdir=sdir+sa[DIR];

          // The trailing separator is removed and backslashes become '/' before the File is built.
          File fx=new File(replaceChar(removeTrailingSlash(sdir),'\\','/'));

          if(!fx.exists())
          {
              fx.mkdirs();
          }
          
        F=new RandomAccessFile(filespec,"rw");
        try
        {
            // Append mode seeks to the current end; otherwise setLength(0) drops any longer old
            // content before the new bytes are written.
            if(bappend)
                F.seek(F.length());
            else
                F.setLength(0);

            F.write(data);
        }
        finally
        {
            F.close();
        }
            return true;

      }
      catch(Exception e)
      {
        System.out.println("writeFile: "+e.toString());
      }
        return false;
  }
  /**
   * Maps each byte to one char and gives "" for null, which lets callers test downloads and file
   * reads with trim().length().
   */
  public static String byteToString(byte[] b)
  {
      int i;
      
      if(b==null)
      return "";
      
      StringBuilder sb=new StringBuilder();
      for(i=0;i<b.length;i++)
      {
        // Casting a signed byte sign-extends it: byte 0xE9 (-23) becomes char 0xFFE9. stringToByte
        // keeps only the low 8 bits, which restores 0xE9, so the pair round-trips binary data.
        sb.append((char)b[i]);
      }
      return sb.toString();
  }
  
  /**
   * Inverse of byteToString: each char keeps only its low byte, so chars above 0xFF lose their
   * high bits.
   */
  public static byte[] stringToByte(String s)
  {
      int i;
      byte[] ret=new byte[s.length()];
      for(i=0;i<s.length();i++)
      {
          // A char of 0xFFE9 becomes byte 0xE9, so sign-extended chars from byteToString convert
          // back exactly.
          ret[i]=(byte)s.charAt(i);
      }
      return ret;
      
  }
    /**
     * Copies a resource to a local file from one of three sources chosen by the text of fromUrl: a
     * URL starting with "http" (either case), an entry inside a .zip or .jar path, or a plain
     * file. It returns false when the source cannot be read, otherwise the result of writeFile.
     */
    public static boolean copyResource(String fromUrl,String tofile)
    {
        //try to get resource from internet
        byte[] data;
        int i;
        
        if(fromUrl.toUpperCase().startsWith("HTTP")==true)
        {
            data=getURL(fromUrl);
            if(data!=null)
            {
                return writeFile(tofile,data);
            }
            
        }
        else //from file
        {
            // ".zip" is searched first and ".jar" only when there is no ".zip", in either letter
            // case.
            i=fromUrl.toUpperCase().indexOf(".ZIP");
            if(i<0)
                i=fromUrl.toUpperCase().indexOf(".JAR");
            // The extension must come after the first character; a match at index 0 falls through
            // to the plain-file branch.
            if(i>0) //get from zip
            {
                // i+4 ends the archive path at its extension and i+5 skips one separator
                // character, so "c:\x\pkg.zip/lib.jar" reads the entry "lib.jar" from
                // "c:\x\pkg.zip".
                data=getJarEntry(fromUrl.substring(0,i+4),fromUrl.substring(i+5));
                if(data!=null)
                    return writeFile(tofile,data);
            }
            else
            {
                data=getFile(fromUrl);
                if(data!=null)
                    return writeFile(tofile,data);
                
            }
        }
        return false;
    }
    
  /**
   * Picks the directory that holds localprefs.csv, and returns "c:\Aspect7" even when neither
   * candidate exists.
   */
  public static String getLocalPrefDirectory()
  {

         // Only existence is checked here, so a plain file at this path also wins.
         if(fileExists("c:\\Aspect7"))
           return "c:\\Aspect7";

      // The fallback is the "aspect" folder in the user's home directory, and it is used only if
      // it exists and is a directory.
      String sname=(String)System.getProperties().get("user.home");
      sname=addTrailingSlash(sname)+"aspect";
      if(fileExists(sname)&&fileIsDirectory(sname))
        return sname;
      else
        return "c:\\Aspect7";
  }
    
  /**
   * Reads localprefs.csv as one comma-separated record with quotes removed, or returns null when
   * the file is missing. Newlines are not separators, so line breaks stay inside field text;
   * getHashID trims its field for that reason.
   */
  public static String[] getLocalPref()
  {
    //return the local preferences
    int i;
    String sdir;
    String sname;

      sdir=getLocalPrefDirectory();

      sname=addTrailingSlash(sdir);
      sname+="localprefs.csv";

      if(fileExists(sname))
      {
        // Each byte maps directly to a char, as in byteToString.
        byte[] barr=getFile(sname);
        StringBuilder sb=new StringBuilder();
        for(i=0;i<barr.length;i++)
        {
            sb.append((char)barr[i]);
        }
        // Splitting with RemoveQuotes=true strips one pair of surrounding quotes per field.
        return getSubStringArray(sb,',',true);
      }

    return null;

  }
  
  /**
   * Fixed install root that ends with a backslash; callers append relative paths such as
   * "bin\service\" directly.
   */
  public static String getHomeDirectory()
  {
      return "c:\\aspect7\\";
  }
  
  /**
   * The hash ID is the 13th field (index 12) of localprefs.csv; a missing file or fewer than 13
   * fields gives "".
   */
  public static String getHashID()
  {
    String[] parr=getLocalPref();

    if(parr==null)
        return "";
    
    if(parr.length<13)
        return "";

    // Trimming removes spaces and line breaks picked up from the raw file.
    return parr[12].trim();    
  }
    
  /**
   * Log files are named by day; the name is rebuilt only when the formatted date changes, so
   * logging moves to a new file at the first entry after midnight.
   */
  public static String getLogFilename()
  {
      String today=formatDate(new Date(),"MM-dd-yyyy");
      // Comparing formatted date strings avoids building the path on every log call.
      if(today.equalsIgnoreCase(LastLogDate)==false)
      {        
        LastLogDate=today;
        LogFilename=getHomeDirectory()+"bin\\service\\Servicelog_"+today+".txt";
      }
      return LogFilename;
  }
  /**
   * Writes a line stamped with date and time to standard output and appends it with CR/LF to the
   * day's log file. The log directory is created by writeFile if needed, and write failures are
   * ignored.
   */
  public static void appendToLog(String str)
  {
      String sout=formatDate(new Date(),"MM-dd-yyyy HH:mm:ss:SSS")+","+str;
      System.out.println(sout);
      sout+="\r\n"; //add cr/lf
      // Chars are narrowed to single bytes, so characters outside 0..255 are not stored intact.
      byte[] barr=new byte[sout.length()];
      for(int i=0;i<sout.length();i++)
      {
          barr[i]=(byte)sout.charAt(i);
      }
      // Appending keeps earlier entries of the same day.
      AspectServiceMethods.writeFile(getLogFilename(),barr,true);

  }

  /**
   * Reads the JVM's data-model property; the result is null on a JVM that does not define it.
   */
  public static String getJavaModel()
  {
      return System.getProperty("sun.arch.data.model");
  }

    public static String getJavaHome()
    {
        return System.getProperty("java.home");
    }

    /**
     * Returns the raw tasklist output in verbose CSV form, one CR/LF-terminated line per row with
     * the header first, or null when the command cannot run.
     */
    public static String listProcesses()
    {
        try
        {
            // /fo csv gives quoted, comma-separated fields that getSubStringArray can split with
            // quote removal.
            Process p = Runtime.getRuntime().exec("tasklist.exe /v /fo csv");

            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line;
            StringBuilder sb=new StringBuilder();
            while ((line = in.readLine()) != null)
            {
                sb.append(line+"\r\n");
            }
            in.close();
            return sb.toString();
       }
        catch(Exception e)
        {
            System.out.println("listProcesses: "+e.toString());
        }
        return null;

    }
    /**
     * Returns the names of started Windows services, one per CR/LF line, or null when "net start"
     * cannot run.
     */
    public static String listServices()
    {
        try
        {
            Process p = Runtime.getRuntime().exec("net.exe start");

            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line;
            StringBuilder sb=new StringBuilder();
            while ((line = in.readLine()) != null)
            {
                String s2=line.trim();
                // Blank lines and lines containing the header or footer phrases are dropped,
                // leaving only service-name lines.
                if(s2.length()>0 && s2.toUpperCase().indexOf("THESE WINDOWS")<0 && s2.toUpperCase().indexOf("THE COMMAND")<0)
                    sb.append(s2+"\r\n");
            }
            in.close();
            return sb.toString();
       }
        catch(Exception e)
        {
            System.out.println("listServices: "+e.toString());
        }
        return null;

    }

    /**
     * Force-kills a process and its child processes with taskkill, logging every output line. It
     * returns true only when some output line contains "SUCCESS" in any case. PIDs of 0 or less
     * are rejected without running anything.
     */
    public static Boolean killProcess(Integer pid)
    {
        // Guards against the 0 that ival returns for unparseable PID text.
        if(pid.intValue()>0)
        {
            appendToLog("Terminating process: "+pid.toString());
            
            //make a string for command
            String cmdstr=replaceChar(addTrailingSlash(System.getenv("windir")),'/','\\');
            // The full path under %windir%\system32 is built so the command does not depend on the
            // PATH variable.
            cmdstr=cmdstr+"system32\\taskkill.exe";

            // /T also ends child processes and /F forces termination; the PID is passed as its own
            // argument.
            String[] cmdarray={cmdstr,"/T","/F","/PID",Integer.toString(pid.intValue())};
            
            try
            {
                Process p = Runtime.getRuntime().exec(cmdarray,null,new File(System.getenv("windir")));

                if(p==null)
                {
                    appendToLog("Unable to execute command to kill process: "+pid.toString());
                    return false;
                }

                BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

                String line;
                boolean bsuccess=false;
                while ((line = in.readLine()) != null)
                {
                    // Success is judged from output text rather than the exit code.
                    if(line.toUpperCase().indexOf("SUCCESS")>=0)
                        bsuccess=true;
                    appendToLog(line);
                    Thread.yield();
                }
                in.close();

                if(bsuccess)
                    appendToLog("Successfully terminated PID: "+pid.toString());
                
                return bsuccess;

           }
            catch(Exception e)
            {
                appendToLog("Unable to launch taskkill: "+e.toString());
            }
        }
        else
            appendToLog("Invalid PID in killProcess: "+pid.toString());

        return false;
    }
  /**
   * Returns the PIDs of every tasklist row whose image name equals asImageName ignoring case.
   * Columns are found by the header names "Image Name" and "PID", so column order does not matter.
   * The result is an empty list when nothing matches, and null when the command fails or either
   * header is absent.
   */
  public static ArrayList getProcessPIDs(String asImageName)
  {
    try
    {
        Process p = Runtime.getRuntime().exec("tasklist.exe /v /fo csv");

        BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));

        String line;
        StringBuilder sb=new StringBuilder();
        while ((line = in.readLine()) != null)
        {
            sb.append(line+"\n");
        }
        in.close();

        // Lines were joined with '\n' so this split gives one element per row plus a final empty
        // element, which is skipped below because splitting "" returns null.
        String[] parr=getSubStringArray(sb,'\n',false);

        if(parr==null||parr.length<=0)
            return null;
        String[] fieldarr;
        int sindex=-1;
        int pindex=-1;

        //collect processes with same name
        line=parr[0].trim();
        // The header is taken from the first line, or from the second when the first is blank.
        if(line.length()==0&&parr.length>1)
            line=parr[1].trim();
        
        // Header fields are quoted in CSV form, so quotes are removed before the names are
        // compared.
        fieldarr=getSubStringArray(line,',',true);
        for(int i=0;i<fieldarr.length;i++)
        {
            if(fieldarr[i].equalsIgnoreCase("Image Name"))
                sindex=i;
            if(fieldarr[i].equalsIgnoreCase("PID"))
                pindex=i;
        }
        if(sindex<0||pindex<0)
        {
            appendToLog("getProcessPIDs cannot get index of Image Name and PID");
            return null;
        }

        //make array of matching pids
        ArrayList arrpid=new ArrayList();
        // Data rows start at index 1, after the header.
        for(int i=1;i<parr.length;i++)
        {
            fieldarr=getSubStringArray(parr[i],',',true);
            // Rows too short to hold both columns are skipped, so ragged lines cannot cause an
            // index error.
            if(fieldarr!=null&&fieldarr.length>Math.max(sindex,pindex))
            {
                 if(fieldarr[sindex].equalsIgnoreCase(asImageName)==true)
                    arrpid.add(new Integer(ival(fieldarr[pindex])));
            }
        }
        return arrpid;

   }
    catch(Exception e)
    {
        System.out.println("getProcessPIDs: "+e.toString());
    }

    return null;
  }

    /**
     * Same header-driven tasklist parse as getProcessPIDs, built on listProcesses, but matching
     * any of three Java launcher image names. It returns null when the list cannot be read or the
     * headers are not found.
     */
    public static ArrayList getJavaPIDs()
    {
        String tlist=listProcesses();
        if(tlist==null||tlist.trim().length()==0)
            return null;

        // Removing CR first keeps a trailing '\r' out of the last field of each row.
        tlist=removeChar(tlist,'\r');

        String[] parr=getSubStringArray(tlist,'\n',false);

        if(parr==null||parr.length<=0)
            return null;
        String[] fieldarr;
        int sindex=-1;
        int pindex=-1;
        String s;
        
        //collect java processes

        //find index for image name and pid
        s=parr[0].trim();
        if(s.length()==0&&parr.length>1)
            s=parr[1].trim();
        
        fieldarr=getSubStringArray(s,',',true);
        for(int i=0;i<fieldarr.length;i++)
        {
            if(fieldarr[i].equalsIgnoreCase("Image Name"))
                sindex=i;
            if(fieldarr[i].equalsIgnoreCase("PID"))
                pindex=i;
        }
        if(sindex<0||pindex<0)
        {
            appendToLog("getProcessPIDs cannot get index of Image Name and PID");
            return null;
        }
        
        //make array of java pids
        ArrayList arrpid=new ArrayList();
        for(int i=1;i<parr.length;i++)
        {
            fieldarr=getSubStringArray(parr[i],',',true);
            if(fieldarr==null||fieldarr.length<=Math.max(sindex,pindex))
                continue;
            s=fieldarr[sindex];
            // Image names match ignoring case, so "javaw.exe" and "JAVAW.EXE" both count.
            if(s.equalsIgnoreCase("JAVA.EXE")==true||s.equalsIgnoreCase("JAVAW.EXE")==true||s.equalsIgnoreCase("JP2LAUNCHER.EXE")==true)
                arrpid.add(new Integer(ival(fieldarr[pindex])));
        }
        return arrpid;
    }
    
    /**
     * Builds the list of application PIDs from three sources. The first is the PID the local HTTP
     * endpoint reports for itself. The second is the second column of each pid.csv line, and the
     * third is the value in LastPID.txt. File-derived PIDs count only if they are currently Java
     * processes, because tasklist alone cannot tell which jar a Java process runs. It returns null
     * when the Java PID list cannot be read.
     */
    public static ArrayList getRunningAspect7PIDs()
    {
        ArrayList arJavaPIDs=getJavaPIDs();
        
        if(arJavaPIDs==null)
        {
            appendToLog("getRunningAspect7PIDs: arJavaPIDs=null");
            return null;
        }
            
        ArrayList arRunning=new ArrayList();
        Integer ipid;
        
        //try to get pid from greenlight if it is running
        int gport=getGreenlightPort();
        String greenlightPID;
        // A port of 0 or -1 means the endpoint is not configured, and this source is skipped.
        if(gport>0)
        {
            // The endpoint's PID is added without checking it against the Java PID list.
            greenlightPID=byteToString(getURL("http://127.0.0.1:"+Integer.toString(gport)+"/?Network=Greenlight&ID=getPID"));
            if(greenlightPID.trim().length()>0)
            {
                appendToLog("getRunningAspect7PIDs adding GreenLight server: "+greenlightPID);
                arRunning.add(new Integer(ival(greenlightPID)));
            }
        }
        
        //the task list program provides unreliable information about running java jar files
        //so we have to maintain a record of pid's running aspect7.jar that we launch
            String recordedPIDs=byteToString(getFile(getHomeDirectory()+"bin/service/pid.csv"));
            String[] arfile;
            int fpid;
            
            // byteToString(null) gives "", so a missing pid.csv also returns here, and LastPID.txt
            // is not consulted in that case.
            if(recordedPIDs.trim().length()==0)
            {
                appendToLog("getRunningAspect7PIDs found no recorded Aspect7 PIDs");
                return arRunning;
            }
            
            //add previously recorded pid's if they are still running java processes
            arfile=getSubStringArray(removeChar(recordedPIDs,'\r'),'\n',false);

            // Each line is expected as comma-separated fields with the PID in the second; shorter
            // lines or non-positive PIDs are ignored.
            if(arfile!=null)
            {
                for(int j=0;j<arfile.length;j++)
                {
                    String[] arLine=getSubStringArray(arfile[j],',',false);
                    if(arLine!=null)
                    {
                        if(arLine.length>1)
                        {
                            fpid=ival(arLine[1]);
                            if(fpid>0)
                            {
                                ipid=new Integer(fpid);

                                //make sure this pid is in the list of java pid's
                                if(arJavaPIDs.contains(ipid))
                                {
                                    // Skips a PID already reported by the endpoint, so the list
                                    // holds no duplicates from the files.
                                    if(!arRunning.contains(ipid))
                                    {
                                        arRunning.add(ipid);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // LastPID.txt holds the PID written by launchAspect7 for its most recent launch.
            String lastPID=byteToString(getFile(getHomeDirectory()+"bin/service/LastPID.txt"));
            if(lastPID.trim().length()>0)
            {
                //get the pid of the last launch as well
                fpid=ival(lastPID);
                if(fpid>0)
                {
                    ipid=new Integer(fpid);
                    if(arJavaPIDs.contains(ipid)==true&&arRunning.contains(ipid)==false)
                    {
                        arRunning.add(ipid);
                    }
                }
            }
            
        String s;
        s="Java PIDs: ";
        for(int i=0;i<arJavaPIDs.size();i++)
            s+=((Integer)arJavaPIDs.get(i)).toString()+" ";
        appendToLog(s);
        s="Running Aspect7 PIDs: ";
        for(int i=0;i<arRunning.size();i++)
            s+=((Integer)arRunning.get(i)).toString()+" ";
        appendToLog(s);
        return arRunning; 
    }
    
    /**
     * Terminates every PID from getRunningAspect7PIDs and returns true only when all of them are
     * reported killed. An empty list counts as success, and a null list returns false.
     */
    public static Boolean killAllAspect7Processes()
    {
        //terminate each running Aspect7 process with taskkill.exe
        boolean bsuccess=true;
        int i;
        
            appendToLog("Terminating all Aspect7 processes");

            ArrayList<Integer> a=getRunningAspect7PIDs();

            if(a!=null)
            {
                for(i=0;i<a.size();i++)
                {
                    if(killProcess(a.get(i))==false)
                        bsuccess=false;
                }
            }
            else
            {
                appendToLog("Unable to get list of running Aspect7 processes");
                return false;
            }
            
            // pid.csv is deleted only after every kill succeeded, so a failed kill leaves its
            // record for the next attempt.
            if(bsuccess==true)
            {
                //if there is a pid.csv file, delete it
                deleteFile(getHomeDirectory()+"bin/service/pid.csv");
                return true;
            }
                
        return Boolean.FALSE;
    }
  /**
   * True when the uppercase "net start" output contains the literal service name anywhere as a
   * substring.
   */
  public static boolean isServiceRunning()
  {
      String services=listServices();

     // listServices returns null when the command cannot run, so a failed command throws here
     // instead of returning false.
     if(services.toUpperCase().indexOf("ASPECTSERVICE")>=0)
      return true;
    else
      return false;                                    
  }

  /**
   * The port is the 7th comma-separated field (index 6) of the preferences file under the install
   * root. A missing file or a short field list gives -1, and non-numeric text gives 0 through
   * ival; callers require a value above 0.
   */
  public static int getGreenlightPort()
  {
      String filespec=getHomeDirectory()+"GreenLight\\preferences.txt";
      if(fileExists(filespec))
      {
          String sfile=byteToString(getFile(filespec));
          String[] arr=getSubStringArray(sfile,',',false);
          if(arr==null)
              return -1;
          if(arr.length<7)
              return -1;
          // ival truncates decimals and accepts "0x" hex, so "8080.0" still gives 8080.
          return ival(arr[6]);
      }
      else
          return -1;
  }
  
  /**
   * Pings the local endpoint; only a body equal to "ok" ignoring case counts, so surrounding
   * whitespace or a failed request gives false.
   */
  public static boolean isGreenlightResponding()
  {
    int port=getGreenlightPort();
    
    if(port>0)
    {
        String s=byteToString(getURL("http://127.0.0.1:"+Integer.toString(port)+"/?Network=Greenlight&ID=Ping"));
        // A null body from getURL becomes "" here, so a failed request cannot throw.
        if(s.equalsIgnoreCase("ok")==true)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    else
    {
        return false;
    }
        


  }
  /**
   * Fetches the '|'-separated key=value thread status text from the local endpoint. It returns ""
   * when the port is not configured or the request fails.
   */
  public static String getThreadResponse()
  {
      String s="";
    int port=getGreenlightPort();
    
    if(port>0)
    {
        // The query asks the endpoint for its thread check result.
        byte[] data=getURL("http://127.0.0.1:"+Integer.toString(port)+"/?"+
            "Network=Greenlight"+
            "&ID=getWidget"+
            "&DocumentID=K4Ui6j3Y1rwlvukPkOqn25Em"+
            "&Widget=Notification%20Queries"+
            "&query=CheckThreadResponse");
        
        // Null from getURL covers timeouts, connection errors and an empty body.
        if(data==null)
            return "";
        
        s=byteToString(data);
    }
    return s;            
  }
    
  /**
   * Older check with a fixed ping schedule: an initial ping plus up to two more, each after a
   * 60-second sleep, so up to about two minutes before it gives up. It then applies the same
   * thread-delay limits as isAspect7Responsive.
   */
  public static boolean oldisAspect7Responsive()
  {
      //the aspect7 process may be running but not fully starged
      //or possibly hung in a method, we have to wait for
      //the internal http server to start
      //if it is responsive, we should be good to go
      
      boolean isResponsive=false;
      int i;
      String[] parr;
      double vals[]=new double[6];
      boolean GreenlightReady=isGreenlightResponding();
      
      
      // Once the endpoint answers, the remaining iterations do nothing, so a quick answer adds no
      // delay.
      for(i=0;i<2;i++)
      {
            if(GreenlightReady==false)
            {
                //give greenlight some time to stabilize
                try
                {
                    Thread.sleep(60*1000);
                }
                catch(Exception e)
                {                    
                }
                GreenlightReady=isGreenlightResponding();
            }            
      }
      
      // A reachable endpoint counts as responsive unless a reported delay exceeds its limit.
      if(GreenlightReady==true)
      {
            isResponsive=true;
                
            //check threads
            String threadResponse=getThreadResponse();            
            if(threadResponse.length()>0)
            {
                appendToLog("Thread response: "+threadResponse);
                parr=getSubStringArray(threadResponse,'|',false);

                vals[0]=dval(getParamValue(parr,"NotificationServer"));
                vals[1]=dval(getParamValue(parr,"NotificationClient"));
                vals[2]=dval(getParamValue(parr,"SocketQueue"));
                vals[3]=dval(getParamValue(parr,"TaskScheduler"));
                vals[4]=dval(getParamValue(parr,"TransportQueue"));


                i=ival(getParamValue(parr,"PID"));
                
                //check sanity of data
                if(vals[0]>NotificationServerPermissibleDelay)
                {
                    appendToLog("Notification server not responsive");
                    isResponsive=false;                    
                }
                
                if(vals[1]>ClientServerPermissibleDelay)
                {
                    appendToLog("Notificatoin client not responsive");
                    isResponsive=false;
                }
                if(vals[2]>SocketQueuePermissibleDelay)
                {
                    appendToLog("Socket queue not responsive");
                    isResponsive=false;
                }
                if(vals[3]>TaskSchedulerPermissibleDelay)
                {
                    appendToLog("Task scheduler not responsive");
                    isResponsive=false;
                }
                if(vals[4]>TransportQueuePermissibleDelay)
                {
                    appendToLog("Transport queue not responsive");
                    isResponsive=false;
                }
            }
            else
            {                
                // A missing thread response changes the result only for one particular hash ID;
                // every other install stays responsive in that case.
                appendToLog("Unable to get thread response information");
                
                //not responsive since we got no response, greenlight seems to be running
                if(getHashID().equalsIgnoreCase("mt8mlhuwu"))
                    isResponsive=false;
            }
      }
      else
      {
          //unable to get a response from greenlight
        isResponsive=false;
      }
      
      
      return isResponsive;
  }

    /**
     * Polls for the thread response for up to 5 minutes and judges each reported delay against its
     * limit. If no response arrives in time, the result is false. Keys missing from the response
     * parse as 0 and pass.
     */
    public static boolean isAspect7Responsive()
    {
        //the aspect7 process may be running but not fully starged
        //or possibly hung in a method, we have to wait for
        //the internal http server to start
        //if it is responsive, we should be good to go

        boolean isResponsive = false;
        int i=0;
        String[] parr;
        double vals[] = new double[6];
        String threadResponse="";
        long starttime=(new Date()).getTime();
        // With 10-second sleeps, the 5-minute window allows at most about 30 attempts, fewer when
        // each request itself waits on timeouts.
        int nMinutes=5;

        //keep asking for the thread response until one arrives
        //or the elapsed time exceeds 5 minutes

        while(threadResponse.length()==0&&
             (new Date()).getTime()-starttime<nMinutes*60*1000)
        {
            // The loop condition ends polling at the first non-empty response, so a healthy
            // application is checked with one request.
            threadResponse=getThreadResponse();
            if(threadResponse.length()==0)
            {
                appendToLog("Unable to get thread response");
                try
                {
                    // Sleeping only after an empty response keeps a successful first attempt from
                    // being delayed.
                    Thread.sleep(ServiceLoopDelay*1000);
                }
                catch(Exception e)
                {
                }
            }
            i++;
        }
        // Starts as responsive, and any single limit being exceeded turns it false; every check
        // runs so that each failure is logged.
        if (threadResponse.length() > 0)
        {
            isResponsive = true;

            appendToLog("Thread response: " + threadResponse);
            parr = getSubStringArray(threadResponse, '|', false);

            // "NotificationServer=12|TransportQueue=650" gives 12, 0, 0, 0 and 650; only the
            // transport value exceeds its 600-second limit, so the result is false. A value of
            // exactly 300 passes, because the comparison is strictly greater.
            vals[0] = dval(getParamValue(parr, "NotificationServer"));
            vals[1] = dval(getParamValue(parr, "NotificationClient"));
            vals[2] = dval(getParamValue(parr, "SocketQueue"));
            vals[3] = dval(getParamValue(parr, "TaskScheduler"));
            vals[4] = dval(getParamValue(parr, "TransportQueue"));

            i = ival(getParamValue(parr, "PID"));

                  //check sanity of data
                  if(vals[0]>NotificationServerPermissibleDelay)
                  {
                      appendToLog("Notification server not responsive");
                      isResponsive=false;
                  }

                  if(vals[1]>ClientServerPermissibleDelay)
                  {
                      appendToLog("Notificatoin client not responsive");
                      isResponsive=false;
                  }
                  if(vals[2]>SocketQueuePermissibleDelay)
                  {
                      appendToLog("Socket queue not responsive");
                      isResponsive=false;
                  }
                  if(vals[3]>TaskSchedulerPermissibleDelay)
                  {
                      appendToLog("Task scheduler not responsive");
                      isResponsive=false;
                  }
                  if(vals[4]>TransportQueuePermissibleDelay)
                  {
                      appendToLog("Transport queue not responsive");
                      isResponsive=false;
                  }
              }
        return isResponsive;
    }

    /**
     * Asks the support server whether this install's direct socket is open. It returns true only
     * when the reply, trimmed, starts with "OPENED" in any case.
     */
    public static boolean isDirectSocketConnected()
    {
        String s;

        // Without a hash ID there is nothing to identify this install, so no request is sent.
        String hid=getHashID();

        //if hashID not set yet, we are clearly not connected to direct server
        if(hid.length()==0)
            return false;
        
        s=byteToString(getURL("http://203.0.113.10:4446/?Network=Aspect_Support&ID=IsDirectSocketConnected&HashID="+hid));
        
        // The HTTPS address is tried only when the plain HTTP request returned nothing.
        if(s.length()==0)
            s=byteToString(getURL("https://203.0.113.10:4447/?Network=Aspect_Support&ID=IsDirectSocketConnected&HashID="+hid));
        
        if(s.trim().length()>0)
        {
            if(s.trim().toUpperCase().startsWith("OPENED"))
                return true;
            else
                return false;
        }
        else
        {
            return false;
        }
    }
    
  /**
   * Loads the service preferences once per JVM from servicepref.txt, one key=value pair per line.
   * A missing file behaves like an empty one, leaving Enabled true, the three role flags false and
   * MaxMem at its floor.
   */
  public static void getPreferences()
  {
        // Later calls return at once, so edits to the file are not seen until the service
        // restarts.
        if(PrefsInitialized==true)
            return;
        
        HomeDir=getHomeDirectory();
        
        String prefs=byteToString(getFile(HomeDir+"bin\\service\\servicepref.txt"));

        // Removing CR lets CRLF files split on '\n' without a trailing '\r' on each value.
        prefs=removeChar(prefs,'\r');

        // Enabled is cleared only by the exact word "false" in any case, while the role flags are
        // set only by "true".
        Enabled=!(getParamValue(prefs,"Enabled",'\n').equalsIgnoreCase("false"));
        IsSupport=getParamValue(prefs,"IsSupport",'\n').equalsIgnoreCase("true");
        IsDevelopment=getParamValue(prefs,"IsDevelopment",'\n').equalsIgnoreCase("true");
        IsServer=getParamValue(prefs,"IsServer",'\n').equalsIgnoreCase("true");
        try
        {
            // A missing or non-integer MaxMem throws, which leaves the previous value, 0 on first
            // load, before the floor below.
            MaxMem=Integer.parseInt(getParamValue(prefs,"MaxMem",'\n'));
        }
        catch(Exception e)
        {
        }
        // Applies the floor: MaxMem=128 becomes 190 and MaxMem=512 stays 512.
        MaxMem=Math.max(MinimumMaxMem,MaxMem);

        PrefsInitialized=true;
  }
  
  /**
   * Loads preferences if needed and boxes the Enabled flag.
   */
  public static Boolean isServiceEnabled()
  {
      getPreferences();
      
      return Boolean.valueOf(Enabled);
  }
  /**
   * Installed means Aspect7.jar exists under HomeDir and is not an empty file.
   */
  public static Boolean isAspect7Installed()
  {
      getPreferences();
      
      String jarfile=addTrailingSlash(HomeDir)+"Aspect7.jar";
      
      if(fileExists(jarfile)==false)
          return false;
      
      // Zero is rejected because an interrupted download or copy can leave an empty jar.
      if(fileSize(jarfile)==0)
          return false;
      
      return true;
      
  }
  /**
   * Downloads a comma-separated host list and points both download base URLs at its second field.
   * It returns false, keeping the current hosts, when the download fails or that field is empty.
   */
  public static boolean getServerIP()
  {
      boolean bret=false;
      String s=byteToString(getURL("http://www.updates.example/serverip.txt"));
      if(s.trim().length()>0)
      {
        // Quotes are kept here, so a quoted host would keep its quotes in the URLs.
        String[] parr=getSubStringArray(s,',',false);
        if(parr!=null)
        {
          if(parr.length>1)
          {
            if(parr[1].length()>0)
            {
                ServerHost1="http://"+parr[1];
                ServerHost2="https://"+parr[1];
                bret=true;
            }
          }
        }

      }
      return bret;
  }
  /**
   * True only when every listed file exists under Dir and is not empty. Every file is checked and
   * logged with its size and modified time, even after an earlier failure. Dir must end with a
   * separator because names are appended directly.
   */
  public static boolean validateFileSet(String Dir,String[] arfiles)
  {
      boolean bValid=true;
      // An empty file list leaves the result true.
      for(int i=0;i<arfiles.length;i++)
      {
          String sfile=Dir+arfiles[i];
          // fileSize and fileModified are called again for the log line rather than reused.
          if(fileExists(sfile)==true)
          {
              if(fileSize(sfile)==0)
                  bValid=false;
              appendToLog("Validate: "+sfile+","+fileSize(sfile)+","+formatDate(new Date(fileModified(sfile)),"MM-dd-yyyy HH:mm:ss"));
          }
          else
          {
              appendToLog("Validate: "+sfile+" not found");
              bValid=false;
          }

      }
      return bValid;
  }
  
  /**
   * Downloads and unpacks the file set only when validation fails, and returns the validation
   * result after the attempt. The download is a text-encoded zip. It is decoded with tokenize,
   * saved next to the files and each listed file is extracted from it.
   */
  public static boolean updateFiles(String Dir,String[] arfiles,String url1,String url2)
  {
      boolean bValid=validateFileSet(Dir,arfiles);
        
      if(bValid!=true)
      {
          //download the package, falling back to the second url
          byte[] fileData=getURL(url1);
          // url2 is tried only when url1 fails, and an empty url2 means no fallback.
          if(fileData==null&&url2.length()>0)
          {
              fileData=getURL(url2);
          }              

          // A failed or empty download leaves the files untouched and returns the original invalid
          // result.
          if(fileData!=null&&fileData.length>0)
          {                
              //decipher zip file
              fileData=stringToByte(tokenize(byteToString(fileData),false));
              // The archive is named after the last path segment of url1 without its extension, so
              // a url1 ending in "pkg.html" saves Dir + "pkg.zip", and the archive stays on disk.
              String sFile=Dir+fileName(url1)+".zip";
              AspectServiceMethods.writeFile(sFile,fileData);

              //update the files
              for(int i=0;i<arfiles.length;i++)
              {
                  // The "/" after the archive name is the separator that copyResource skips when
                  // it splits the archive path from the entry name.
                  AspectServiceMethods.copyResource(sFile+"/"+arfiles[i],Dir+arfiles[i]);
              }  
              
              // Revalidating makes the return value reflect what is actually on disk after
              // extraction.
              bValid=validateFileSet(Dir,arfiles);
          }
      }
      return bValid;
      
  }  
  
  /**
   * Installs the application jar if it is not already present. Support and server installs fetch
   * the beta file set and copy it over Aspect7.jar; others fetch the production set. The result is
   * the validation result of the chosen set.
   */
  public static Boolean installAspect7()
  {
      String fdir;
      boolean bValid=false;
      
      // An existing non-empty Aspect7.jar ends the method with no download or host refresh.
      if(isAspect7Installed())
          return true;
      
      getPreferences();
      
      // Refreshes the download hosts first, so a changed server address is used for this install.
      getServerIP();
      
      fdir=addTrailingSlash(HomeDir);

      //support and server installations use the beta package,
      //all others the production package
      if(IsSupport==true||IsServer==true) //use development version
      {
          bValid=updateFiles(fdir,arAspect7BetaFiles,ServerHost1+"/Aspect7/packages/aspect7beta.html",ServerHost2+"/Aspect7/packages/aspect7beta.html");
          
          //copy to production file
          if(bValid)
          {
              // The copy to Aspect7.jar is not checked; the return value reflects only the beta
              // files' validation.
              String betaFile=addTrailingSlash(HomeDir)+"Aspect7Beta.jar";
              writeFile(addTrailingSlash(HomeDir)+"Aspect7.jar",getFile(betaFile));
          }
      }
      else //use production version
      {
          bValid=updateFiles(fdir,arAspect7Files,ServerHost1+"/Aspect7/packages/aspect7.html",ServerHost2+"/Aspect7/packages/aspect7.html");
      }
      return bValid;
        
  }
    /**
     * Applies a pending Aspect7Update.jar by copying its bytes over Aspect7.jar. It returns true
     * when there is no update file, true after a successful copy, and false when the update looks
     * corrupt or the copy fails.
     */
    public static Boolean installAspect7Update()
    {
      getPreferences();
      
      String updatepath;
      String mainfilepath;
      
      updatepath=addTrailingSlash(HomeDir)+"Aspect7Update.jar";
      
      // The update jar is checked by reading one known entry; an unreadable or empty entry aborts
      // the update.
      if(fileExists(updatepath)==true)
      {
          //Check file
          String s=byteToString(getJarEntry(updatepath,"packages/aspect/core/main.asp"));
          // A failed check leaves both jars in place, so the next launch checks the same file
          // again.
          if(s.trim().length()==0)
          {
            appendToLog("Aborting update because Aspect7Update.jar file appears to be corrupt");
            return false;
          }          
      }
      else
      {
          // No pending update counts as success, so launchAspect7 can always call this first.
          return true;
      }

      mainfilepath=addTrailingSlash(HomeDir)+"Aspect7.jar";
      
      appendToLog("Updating Aspect7 jar");
      appendToLog("Current: "+mainfilepath+" "+fileModified(mainfilepath)+" "+fileSize(mainfilepath)+" bytes");
      appendToLog("Update: "+updatepath+" "+fileModified(updatepath)+" "+fileSize(updatepath)+" bytes");
      
      byte[] barr=AspectServiceMethods.getFile(updatepath);
      
      // The write happens only when the update bytes were read and are not empty, so a failed read
      // cannot truncate the current jar.
      if(barr!=null&&barr.length>0&&AspectServiceMethods.writeFile(mainfilepath,barr))
      {          
          appendToLog("Updated Aspect7");
          // The update file is deleted only after the main jar was written, so a failed write
          // leaves the update for a retry.
          deleteFile(updatepath);
          return true;
      }
      else
      {          
          appendToLog("Unable to update Aspect7");
          return false;
      }
        
  }

  /**
   * Starts the application with javaw and returns its Process, or null when it cannot be installed
   * or started. The method installs if needed, applies any pending update, then builds the command
   * line from the preferences. After starting, it records the new javaw PID in LastPID.txt.
   */
  public static Process launchAspect7()
  {
      String s;
      int i;
      getPreferences();
      // One install attempt is made; if the jar is still missing afterwards, nothing is launched.
      if(isAspect7Installed()==false)
      {
          installAspect7();
          if(isAspect7Installed()==false)
            return null;
      }
    
    //do any updates
    installAspect7Update(); 

    // Snapshot of javaw PIDs before the launch, compared after exec to find the new process.
    ArrayList startedPIDs=getProcessPIDs("javaw.exe");

    //use the javaw.exe of the running java runtime
    String JavaEx=addTrailingSlash(getJavaHome())+"bin\\javaw.exe";

    // The package list URL passed to the jar is chosen by role in a fixed order: development, then
    // support, then server, with back-office as the default.
    String Package="http://www.updates.example/Aspect7/packages/aspect_backoffice/Aspect_BackOffice_packages.csv";
    if(IsDevelopment==true)
        Package="http://www.updates.example/Aspect7/packages/Aspect_Support/Aspect_Support_packages.csv";
    else if(IsSupport==true)
        Package="http://www.updates.example/Aspect7/packages/Aspect_Support/Aspect_Support_packages.csv";
    else if(IsServer==true)
        Package="http://www.updates.example/Aspect7/packages/Aspect_Server/Aspect_Server_packages.csv";

    int maxHeap=256;
    // The heap starts at 256 for support, otherwise at MinimumMaxMem. Server overrides to 512, and
    // the result is raised to MaxMem if that is larger. A server with MaxMem 190 gets 512, and a
    // plain install with MaxMem 1024 gets 1024.
    maxHeap=IsSupport==true?256:MinimumMaxMem;
    maxHeap=IsServer==true?512:maxHeap;
    // Since getPreferences floors MaxMem at 190, no install starts below that value.
    maxHeap=Math.max(maxHeap,MaxMem);
    
    System.out.println("MaxMem="+maxHeap);


    ArrayList x=new ArrayList();
    x.add(JavaEx);
    // The JVM options must come before "-jar", and everything after the jar name is passed to the
    // application as its arguments.
    x.add("-Xms32m");

    s="-Xmx";
    s+=Integer.toString(maxHeap);
    s+="m";
    x.add(s);
    
    x.add("-Xss16m"); //stack size 16MB
    x.add("-jar");
    x.add("Aspect7.jar");
    x.add("packageurl=" + Package);
    if(IsDevelopment)
        x.add("-development");

    String[] arstart=new String[x.size()];
    for(i=0;i<x.size();i++)
    {
        arstart[i]=(String)x.get(i);
    }   

    try
    {
        s="";
        for(i=0;i<arstart.length;i++)
        {
            s+=arstart[i]+" ";
        }
        AspectServiceMethods.appendToLog("Starting process: "+s);
        // The working directory is the install root because the jar is named relatively as
        // "Aspect7.jar".
        Process P=Runtime.getRuntime().exec(arstart,null,new File(AspectServiceMethods.addTrailingSlash(AspectServiceMethods.getHomeDirectory())));
        //save the pid
        
        ArrayList currentPIDs=AspectServiceMethods.getProcessPIDs("javaw.exe");
        
        // Without either PID snapshot no PID is recorded, and the process is still returned.
        if(startedPIDs!=null&&currentPIDs!=null)
        {
            for(i=0;i<currentPIDs.size();i++)
            {
                Object opid=currentPIDs.get(i);
                
                // Any javaw PID not present before the launch is treated as new; if several
                // appear, each one overwrites the file and the last one listed is kept.
                if(startedPIDs.contains(opid)==false)   
                {
                    int pid=((Integer)opid).intValue();
                    // LastPID.txt is read back by getRunningAspect7PIDs to recognise this launch.
                    AspectServiceMethods.writeFile(AspectServiceMethods.getHomeDirectory()+"bin/service/LastPID.txt",AspectServiceMethods.stringToByte(Integer.toString(pid)));
                }
            }
        }
        return P;
    }
    catch(Exception e)
    {
        AspectServiceMethods.appendToLog("launchAspect7: "+e.toString());
    }
    
    return null;
    
  }
  public static String getVersion()
  {
      return Version;
  }
  
    /**
     * Fetches the support server's root page and prints the body, which is "" when the request
     * fails.
     */
    public static  void main(String[] args)
    {
        String s=byteToString(getURL("http://203.0.113.10:4446"));
        System.out.println(s);

    }    
}
