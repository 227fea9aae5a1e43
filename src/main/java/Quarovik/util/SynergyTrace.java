/*
 * Writes trace messages to a file opened for appending, or to standard output when no file name is
 * given or the file cannot be opened. Each message is flushed at once, and an optional header
 * records the start time and the local host.
 */
package Quarovik.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.Date;

public class SynergyTrace {

    /**
     * Null means messages go to standard output; close also sets it back to null.
     */
    PrintWriter printOutput = null;

    public SynergyTrace(String traceFile, boolean showHeader) {
        RandomAccessFile queryfile = null;
        FileOutputStream queryfile2 = null;

        if (traceFile != null && !traceFile.equals("")) {
            try {
                // open for appending to the end of the existing file
                queryfile = new RandomAccessFile(new File(traceFile), "rw");
                // Seeking to the current length makes the writer add to the end of an existing
                // file instead of overwriting it.
                queryfile.seek(queryfile.length());
                queryfile2 = new FileOutputStream(queryfile.getFD());
                printOutput = new PrintWriter(queryfile2);
            } catch (Exception e) {
                // On failure the tracer keeps working and writes to the screen.
                System.out.println("Could not open trace file, " + traceFile + "; output will be sent to screen");
                printOutput = null;
            }
        }

        // The header goes to the file or to the screen, whichever was chosen above.
        if (showHeader) {
            showHeader();
        }
    }

    public void trace(String message) {
        if (printOutput != null) {
            try {
                printOutput.println(message);
                printOutput.flush();
            } catch (Exception e) {
                System.out.println("Exception writing debug message " + message + " to debug file:\n" + e.getMessage());
            }
        } else {
            System.out.println(message);
            System.out.flush();
        }
    }

    private void showHeader() {
        InetAddress localMachine;
        try {
            // If the local host cannot be found, the separator and start-time lines are skipped
            // too, and only the exception line is written.
            localMachine = InetAddress.getLocalHost();
            trace("-------------------------------------------------------------------------");
            trace("SynergyWebProxy session beginning:  "
                    + DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG).format(new Date()));
            trace("Local host:  " + localMachine.toString());
        } catch (UnknownHostException e) {
            trace("Caught UnknownHostException:  " + e.getMessage());
        }

    }

    /**
     * After a successful close, later trace calls write to standard output.
     */
    public void close() {
        try {
            printOutput.flush();
            printOutput.close();
            printOutput = null;
        } catch (Exception e) {
            System.out.println("Exception closing the tracer file:\n" + e.getMessage());
        }
    }
}
