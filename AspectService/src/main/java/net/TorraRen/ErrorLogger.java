/*
 * Reads the error stream of a Process on its own thread, logging a start marker, each line and an
 * end marker; readLine blocks until the process closes that stream.
 */
package net.TorraRen;

import java.io.BufferedReader;
import java.io.InputStreamReader;

//Reads the process error output and copies each line to the service log
final class ErrorLogger extends Thread {
    final Process process;
    ErrorLogger(Process x) {
		process = x;
    }
    public void run() {
		AspectService.appendToLog("Thread started to read error");
    	try {
			BufferedReader input = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));
			String line = null;
			while ((line = input.readLine()) != null) {
				AspectService.appendToLog(line);
				Thread.yield();
			}
		} catch (Exception e) {
			AspectService.appendToLog("process output: " + e.toString());
		}
		AspectService.appendToLog("Thread ended to read error");
		// Reached after a normal end or an exception, and clears the flag that other stream
		// readers also clear.
		AspectService.ProcessRunning = false;
    }
}
