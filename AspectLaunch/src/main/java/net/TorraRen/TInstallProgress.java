/*
 * Tracks nine installation steps, each held as a TInstallProgressItem with a status and a
 * timestamped message log, addressed by the ITEM_ index constants. Every status change or log
 * message goes both into the step's own log and, through appendToFileLog, to the console and a
 * daily log file. The file name is shared static state, rebuilt by the synchronized getLogFilename
 * only when the formatted date changes. toHTMLTable reads all items to build an HTML status table
 * in which each step's log sits in a hidden div beneath its row.
 */
package net.TorraRen;

import java.util.ArrayList;
import java.util.Date;

public class TInstallProgress
{
  /**
   * Size 9 matches the ITEM_ constants 0 to 8, and the constructor fills every slot, so the range
   * checks in appendToLog and setStatus are all that is needed to avoid a null element.
   */
  TInstallProgressItem arProgressItem[] = new TInstallProgressItem[9];
  static private String LogFilename = null;
  /**
   * Holds the MM-dd-yyyy string the current LogFilename was built from; it starts empty, so the
   * first getLogFilename call always builds a name.
   */
  static public String LastLogDate = "";
  static public int ITEM_ASPECTLAUNCH = 0;
  static public int ITEM_INSTALL_SERVICE = 1;
  static public int ITEM_ASPECT7 = 2;
  static public int ITEM_WIDGETS = 3;
  static public int ITEM_PACKAGES = 4;
  static public int ITEM_THIRDPARTYLIBRARIES = 5;
  static public int ITEM_LAUNCH_ASPECT7 = 6;
  static public int ITEM_ASPECT7OUTPUT = 7;
  static public int ITEM_INFO = 8;


  public TInstallProgress()
  {
    arProgressItem[ITEM_ASPECTLAUNCH] = new TInstallProgressItem(ITEM_ASPECTLAUNCH, "Install Aspect Launch");
    arProgressItem[ITEM_INSTALL_SERVICE] = new TInstallProgressItem(ITEM_INSTALL_SERVICE, "Install Service");
    arProgressItem[ITEM_ASPECT7] = new TInstallProgressItem(ITEM_ASPECT7, "Install Aspect7");
    arProgressItem[ITEM_WIDGETS] = new TInstallProgressItem(ITEM_WIDGETS, "Install Libraries");
    arProgressItem[ITEM_PACKAGES] = new TInstallProgressItem(ITEM_PACKAGES, "Install Packages");
    arProgressItem[ITEM_THIRDPARTYLIBRARIES] = new TInstallProgressItem(ITEM_THIRDPARTYLIBRARIES, "Install Supporting Libraries");
    arProgressItem[ITEM_LAUNCH_ASPECT7] = new TInstallProgressItem(ITEM_LAUNCH_ASPECT7, "Launch Aspect7");
    arProgressItem[ITEM_ASPECT7OUTPUT] = new TInstallProgressItem(ITEM_ASPECT7OUTPUT, "Aspect Log");
    arProgressItem[ITEM_INFO] = new TInstallProgressItem(ITEM_INFO, "Information");
  }

  static synchronized public String getLogFilename()
  {
    String s = utils.formatDate(new Date(),"MM-dd-yyyy");
    // The path is rebuilt only when the day string changes, so every message from one day appends
    // to the same file and the next day's first message starts a new one.
    if(!s.equalsIgnoreCase(LastLogDate))
    {
      LastLogDate = s;
      LogFilename = utils.addTrailingSlash(AspectLaunch.HomeDir)+"bin\\service\\Launchlog_"+s+".txt";
    }
    return LogFilename;
  }

  static public String appendToFileLog(String Value)
  {
    String s = utils.formatDate(new Date(),"MM-dd-yyyy HH:mm:ss:SSS");
    System.out.println(s+" "+Value);
    // The file line is the timestamp, a comma, the value in double quotes, then CRLF, so each
    // message is one two-column record; the returned string includes that CRLF.
    s = s+",\""+Value+"\"\r\n";
    // The true flag appends rather than overwrites.
    utils.writeFile(getLogFilename(), utils.stringToByte(s), true);
    return s;
  }

  public void appendToLog(int index, String Value)
  {
    // An out-of-range index is ignored silently, and nothing is written to the file either.
    if(index<0 || index>=arProgressItem.length) return;
    arProgressItem[index].appendToLog(Value);
    appendToFileLog(Value);
  }

  public void setStatus(int index, String Value)
  {
    if(index<0 || index>=arProgressItem.length) return;
    // The item's setStatus also adds the value to its own message log, so a status appears once in
    // the item log and once in the file.
    arProgressItem[index].setStatus(Value);
    appendToFileLog(Value);
  }

  public String toHTMLTable(boolean tableUpdate)
  {
    StringBuilder s = new StringBuilder();
    s.append("\r\n<table class='status_table'>\r\n");

    for(int i=0; i<arProgressItem.length; i++)
    {
      // With tableUpdate true, item 3 gets div "Table3Update" and status cell "status3Update"
      // instead of "Table3" and "status3", so the two kinds of table carry distinct element IDs.
      String divName = "Table"+Integer.toString(i);
      if(tableUpdate == true) divName += "Update";
      String statusID = "status"+Integer.toString(i);
      if(tableUpdate == true) statusID += "Update";
      s.append("\t<tr class='status_table_row' onclick=\"util_toggleVisible('"+divName+"',true)\">\r\n");
      s.append("\t\t<td class='item_description'>"+escapeHtml(arProgressItem[i].getDescription())+"</td>\r\n");
      s.append("\t\t<td ID=\""+statusID+"\" class='item_status'>"+escapeHtml(arProgressItem[i].getStatus())+"</td>\r\n");
      s.append("\t</tr>\r\n");

      s.append("\t<tr>\r\n");
      s.append("\t\t<td class='item_log_outertd' colspan='2'>\r\n");

      ArrayList arTime = arProgressItem[i].getTimeLog();
      ArrayList arMsg = arProgressItem[i].getMsgLog();
      // The log div starts hidden; the row's onclick passes this same div ID to
      // util_toggleVisible.
      s.append("\t\t\t<div class='log_div' ID=\""+divName+"\" style=\"display:none\">\r\n");
      s.append("\t\t\t\t<table class='log_table'>\r\n");
      // The time and message lists are filled by two separate add calls, so taking the smaller
      // size keeps the indices j valid if they ever differ in length.
      int count = Math.min(arTime.size(),arMsg.size());
      for(int j=0; j<count; j++)
      {
        Date d = (Date)arTime.get(j);
        String msg = (String)arMsg.get(j);
        s.append("\t\t\t\t\t<tr class='log_table_row'>\r\n");
        s.append("\t\t\t\t\t\t<td class='log'>"+utils.formatDate(d,"MM-dd-yyyy HH:mm:ss:SSS")+" "+escapeHtml(msg)+"</td>\r\n");
        s.append("\t\t\t\t\t</tr>\r\n");
      }
      s.append("\t\t\t\t</table>\r\n");
      s.append("\t\t\t</div>\r\n");

      s.append("\t\t</td>\r\n");
      s.append("\t</tr>\r\n");

    }

    s.append("</table>\r\n");

    return s.toString();
  }

  /**
   * Null becomes an empty string, and the five HTML-significant characters become entities, so
   * "a<b" is output as "a&lt;b".
   */
  private static String escapeHtml(String value)
  {
    if(value==null) return "";
    StringBuilder sb = new StringBuilder(value.length());
    for(int i=0; i<value.length(); i++)
    {
      char c = value.charAt(i);
      switch(c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

}
