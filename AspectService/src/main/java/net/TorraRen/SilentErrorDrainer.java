package net.TorraRen;

import java.io.BufferedReader;
import java.io.InputStreamReader;

//Reads a stream and simply drains the data so that the stream can complete
final class SilentErrorDrainer extends Thread {
    final Process process;
    SilentErrorDrainer(Process x) {
		process = x;
    }
    public void run() {
    	try {
			BufferedReader input = new BufferedReader(new InputStreamReader(this.process.getErrorStream()));
			String line = null;
			// Lines are discarded; reading to end of stream keeps the child from blocking on a
			// full error pipe.
			while ((line = input.readLine()) != null) {
				Thread.yield();
			}
		} catch (Exception e) {
			AspectService.appendToLog("process output: " + e.toString());
		}
    }
}
