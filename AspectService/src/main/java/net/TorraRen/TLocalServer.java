/*
 * Runs a small status server on its own thread. run accepts connections on local port 6604 one at
 * a time. For each one, sendResponse reads a single request line, gets a pipe-separated status
 * string built by getResponse from AspectService's static state, and writes it behind minimal HTTP
 * headers. stopServer sets the flag that run checks between accepts.
 */
package net.TorraRen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class TLocalServer extends Thread{
  /**
   * Volatile, so the write made by stopServer from another thread is seen by run's loop.
   */
  volatile boolean Stop = false;

  //--------------------------------------------------------------------------------
  public synchronized String getResponse(String Request) {
       // The request text is not used, so every caller gets the same fields.
       String s = "Version=" + AspectService.getVersion();
       s += "|MethodsVersion=" + AspectService.getMethodsVersion();
       s += "|ProcessRunning=" + AspectService.ProcessRunning;
       s += "|Enabled=" + AspectService.isServiceEnabled();
       s += "|LastLoop=" + Long.toString(AspectService.LastLoop);
       // Example: if LastLoop was 90,000 ms ago, MsSinceLastLoop=90000 and Processing=true,
       // because the cutoff is 120,000 ms.
       long tms = ((new java.util.Date()).getTime()) - AspectService.LastLoop;
       s += "|MsSinceLastLoop=" + Long.toString(tms);
       s += "|Processing=" + Boolean.toString(tms<(60000*2));
       return s;
  }

  //--------------------------------------------------------------------------------
  public boolean sendResponse(java.net.Socket socket) {
       try {
           BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
           String s = "";
           // Only the first line of the request is read before the reply is written and the socket
           // is closed.
           String requestedResponseID = in.readLine();
           s = getResponse(requestedResponseID);
           PrintWriter out = new PrintWriter(socket.getOutputStream(),true);
           out.println("HTTP/1.0 200");
           out.println("Content-type: text/html");
           out.println("Server-name: myserver");
           out.println("Content-length: " + s.length());
           out.println("");
           out.println(s);
           out.flush();
           out.close();
           socket.close();
      }
      catch(Exception e) {
           System.out.println("sendResponse: " + e.toString());
           try { socket.close(); } catch(Exception x) { }
           return false;
      }
      return true;
  }

  //--------------------------------------------------------------------------------
  public void stopServer() {
       Stop = true;
  }

  //--------------------------------------------------------------------------------
  public void run() {
      java.net.Socket socket = null;
      java.net.ServerSocket ss = null;

      while (Stop == false) {
          try{
              // The listening socket is created inside the loop, so a failed bind is logged and
              // tried again on the next pass instead of ending the thread.
              if (ss==null) {
                  ss = javax.net.ServerSocketFactory.getDefault().createServerSocket(6604);
                  // The 5 s accept timeout lets the loop re-check Stop; the SocketTimeoutException
                  // it raises is swallowed below.
                  ss.setSoTimeout(5000);
              }
              socket = ss.accept();
              // A client that sends nothing is dropped after 5 s, so it cannot hold the only thread.
              socket.setSoTimeout(5000);
              sendResponse(socket);
          }
          catch(java.net.SocketTimeoutException e) {
          }
          catch(Exception e) {
                 System.out.println("run: " + e.toString());
          }
      }
      try { if (ss!=null) ss.close(); } catch(Exception e) { }
  }

}
