package net.TorraRen;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

// Thread that copies lines from a process stream to the service log
public class TListenerThread extends Thread 
{

	// Readers connect to the InputStream
	InputStream is = null;
	
	// Record time of last read of line
	long LastReadTime = 0;
	
	
	// Constructor
    public TListenerThread(String name, InputStream input) 
    {
        // The name appears in the start and end log lines.
        super(name);
        is = input;
    }
    
    
    // Method invoked after object calls start()
    public void run() 
    {
    	AspectService.appendToLog("TListenerThread: " + this.getName() + " started");
        try { 
        	BufferedReader br = new BufferedReader(new InputStreamReader(is)); 
        	String line=null;
        	// Only the first MaxLoggedLines lines are copied to the service log;
        	// later lines are still read but not logged
			int MaxLoggedLines = 300;
			int LineCount = 0;
			// Lines past the limit are still read, so the process does not block on a full pipe.
			while ( (line = br.readLine()) != null) {
            	if (LineCount < MaxLoggedLines) {
            		AspectService.appendToLog("Aspect7: " + line);
            	}
            	else if (LineCount == MaxLoggedLines) {
            		// Logged once, on line 301; that line itself is not logged.
            		AspectService.appendToLog("Aspect7: Logged " + MaxLoggedLines + " lines frmo Aspect7.");
            		AspectService.appendToLog("Aspect7: See the Aspect7 log for more");
            	}
            	LineCount++;
            	// Updated for every line, logged or not.
            	LastReadTime = new Date().getTime();
            	Thread.yield();
            }
        } 
        catch (Exception ioe) 
             { 
        	AspectService.appendToLog("TListenerThread: " + ioe.toString());
             } 
    	AspectService.appendToLog("TListenerThread: " + this.getName() + " terminated");
    	// Either listener ending clears ProcessRunning, even while the other stream is still open.
    	AspectService.ProcessRunning = false;
    }
    
    
    // Returns duration (ms) since last read.
    public long timeSinceRead()
    {
    	// Never read
    	if (LastReadTime == 0) return -1;
    	// Returns -1 before the first line; afterwards, milliseconds since the last one, e.g. 1500
    	// for a line read 1.5 s ago.
    	return new Date().getTime() - LastReadTime;
    }

}
