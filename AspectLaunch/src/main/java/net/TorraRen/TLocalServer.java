/*
 * Serves HTTP-style replies on a loopback port from its own thread. run binds a ServerSocket to
 * ListenPort on the loopback address and handles one connection at a time through sendResponse,
 * which reads only the first request line and asks getResponse for a body picked by keyword. Other
 * threads start it, call waitForReady, then feed it through setLaunchStatus and setRedirect, and
 * stopServer ends the loop. A bind failure moves to the next port, up to 6803.
 */
package net.TorraRen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Date;

import javax.net.ServerSocketFactory;

public class TLocalServer extends Thread
{

  public boolean Stop = false;
  public int ListenPort = 6703;
  public boolean Ready = false;
  public String HtmlTemplate = null;
  int Status = 0;
  String RedirectURL = "";
  boolean RedirectIssued = false;

  /**
   * Inside a jar the resource URL's file part contains "!", as in "file:/x.jar!/net/...", so the
   * template is read from the class path; otherwise it is read from a fixed path on disk.
   */
  public String getHtmlTemplate()
  {
    String res = "";

    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    String JARfile = cl.getResource("net/TorraRen/AspectLaunch.class").getFile();

    res = "";

    // running from a jar: read the template from the class path
    if(JARfile.indexOf("!")>0)
    {
      InputStream is = cl.getResourceAsStream("AspectLaunch.html");
      res = utils.byteToString(utils.readInputStream(is));
    }
    else
    {
      String filename = "c:\\Aspect Software\\Development\\Java\\AspectLaunch\\src\\AspectLaunch.html";
      res = utils.byteToString(utils.getFile(filename));
    }

    return res;
  }

  public void setLaunchStatus(int status)
  {
    Status = status;
  }

  public void setRedirect(String url)
  {
    RedirectURL = url;
  }

  public String getRedirect()
  {
    return RedirectURL;
  }

  /**
   * Synchronized, so the template is loaded once, on first use. Keywords are matched as uppercase
   * substrings in order: TABLEUPDATE must be tested before TABLE, which it contains, so "GET
   * /tableupdate" yields toHTMLTable(true). A line containing HOME wins over all others, and an
   * unmatched request gets the template.
   */
  public synchronized String getResponse(String request)
  {

    String res = "";

    if(HtmlTemplate==null)
    {
      System.out.println("getting html template");
      HtmlTemplate=getHtmlTemplate();
      System.out.println("getting html template complete");
    }

    String upperRequest = request.toUpperCase();

    if(upperRequest.indexOf("HOME")>=0) res = HtmlTemplate;
    else if(upperRequest.indexOf("TABLEUPDATE")>=0)
    {
      res = AspectLaunch.InstallProgress.toHTMLTable(true);
    }
    else if(upperRequest.indexOf("TABLE")>=0)
    {
      res = AspectLaunch.InstallProgress.toHTMLTable(false);
    }
    else if(upperRequest.indexOf("STATUS")>=0) res = Integer.toString(Status);
    else if(upperRequest.indexOf("REDIRECT")>=0)
    {
      RedirectIssued = true;
      res = RedirectURL;
    }
    else if(upperRequest.indexOf("TERMINATE")>=0)
    {
      AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Terminated by http request");
      // sendResponse compares this reply text, ignoring case, and exits the process once it has
      // been sent.
      res = "Terminated";
    }
    else res = HtmlTemplate;

    return res;
  }

  public boolean sendResponse(Socket connection)
  {
    try
    {
      BufferedReader inputStream = new BufferedReader(new InputStreamReader(connection.getInputStream()));
      if(inputStream!=null)
      {
        String request = inputStream.readLine();
        if(request!=null)
        {
          String response = getResponse(request);
          PrintWriter outputStream = new PrintWriter(connection.getOutputStream(), true);
          if(outputStream!=null)
          {
            //-write the head part of the reply
            outputStream.println("HTTP/1.0 200");
            outputStream.println("Content-type: text/html");
            outputStream.println("Server-name: myserver");
            outputStream.println("Content-length: " + response.length());

            //-now write a blank line
            outputStream.println("");

            //-and then the content
            outputStream.println(response);

            //-close and flush the stream
            outputStream.flush();
            outputStream.close();
            connection.close();
          }
          else System.out.println("sendResponse: outputstreem is null");

          // Exiting comes after the reply is written and the connection is closed.
          if(response.equalsIgnoreCase("terminated")) System.exit(0);
        }
        else System.out.println("sendResponse: request is null");
      }
      else System.out.println("sendResponse: inputstreem is null");
      connection.close();
      return true;
    }
    catch(Exception e)
    {
      AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "sendResponse: "+e.toString());
      // Any error while reading or answering logs the exception and ends the process.
      System.exit(0);
    }
    return false;
  }

  public void stopServer()
  {
    Stop = true;
  }

  public int getListenPort()
  {
    return ListenPort;
  }

  public void waitForReady()
  {
    // Polls every 100 ms for at most 5000 ms and returns whether or not Ready became true.
    long EndTime = new Date().getTime()+ 5000;
    while((new Date().getTime()<EndTime) && (Ready==false)) try{Thread.sleep(100);}catch(Exception e){}
  }

  public void run()
  {

    ServerSocket listenSocket = null;
    while(Stop==false)
    {
      try
      {
        if(listenSocket==null)
        {
          // Bound to loopback only, so only local clients can connect; a backlog of 0 lets the
          // implementation pick its default.
          listenSocket = ServerSocketFactory.getDefault().createServerSocket(ListenPort, 0, InetAddress.getLoopbackAddress());
          // The one-second timeout makes accept throw SocketTimeoutException each second, so the
          // loop rechecks Stop at least that often.
          listenSocket.setSoTimeout(1000);
        }
        Ready = true;
        sendResponse(listenSocket.accept()); // blocks
      }
      catch(SocketTimeoutException ste)
      {

      }
      catch(Exception e)
      {
        // If binding fails, for example with 6703 in use, listenSocket stays null and the next
        // pass tries 6704; once the port passes 6803 the loop stops.
        ListenPort++;
        AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, e.toString());
        AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Setting port to "+ListenPort);
        if(ListenPort>6803)
        {
          AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_INFO, "Terminating server.  Cannot accept connection.");
          Stop = true;
        }
      }
    }
    // Closes the listening socket once Stop ends the loop.
    try { if(listenSocket!=null) listenSocket.close(); } catch(Exception e) { }
  }

}
