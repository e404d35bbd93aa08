/*
 * Drains an input stream line by line on its own thread, copying the lines into the
 * ITEM_ASPECT7OUTPUT log of AspectLaunch.InstallProgress. Only the first 300 lines are logged, but
 * each line read refreshes LastReadTime, which timeSinceRead reports. When the stream ends or
 * reading throws, the thread logs its end and clears AspectLaunch.ProcessRunning.
 */
package net.TorraRen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class TListenerThread extends Thread
{
  InputStream is = null;
  long LastReadTime = 0;

    public TListenerThread(String name, InputStream is)
    {
        super(name);
        this.is = is;
    }
    public void run()
    {

      AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7OUTPUT, "TListenerThread: "+getName() +" started");

          try
          {
              BufferedReader bStream = new BufferedReader(new InputStreamReader(is));
              String line = null;
              int maxLines = 300;
              int lineCount = 0;
              while((line = bStream.readLine())!=null)
              {
                if(lineCount<maxLines)
                  AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7OUTPUT, "Aspect7: "+line);
                else if(lineCount==maxLines)
                {
                  AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7OUTPUT, "Aspect7: Logged "+maxLines+" lines frmo Aspect7.");
                  AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7OUTPUT, "Aspect7: See the Aspect7 log for more");
                }
                lineCount++;
                // Updated for every line, including unlogged ones, so timeSinceRead measures
                // stream activity rather than logging.
                LastReadTime = new Date().getTime();
                Thread.yield();
              }
          }
          catch(Exception e)
          {
              AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7OUTPUT, "TListenerThread: "+e.toString());
          }

    AspectLaunch.InstallProgress.appendToLog(TInstallProgress.ITEM_ASPECT7OUTPUT, "TListenerThread: "+getName() +" terminated");
    // Reached after both a normal end of stream and an exception.
    AspectLaunch.ProcessRunning = false;
  }

  public long timeSinceRead()
  {
    // Returns -1 until the first line has been read.
    if(LastReadTime==0) return -1;
    return new Date().getTime() - LastReadTime;
  }
}
