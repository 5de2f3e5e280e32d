/*
 * Runs external commands, prefixing "sudo " unless the JVM user is root. executeCommand runs one
 * command to completion: it writes optional text to stdin, returns the stdout lines, and turns any
 * stderr output into an IOException. Batches are long-lived processes held per thread and keyed by
 * the unprefixed command line. startBatch launches one, runBatchCommand writes lines to its stdin,
 * and closeBatch closes stdin and checks stderr. All three must run on the same thread, since the
 * map is a ThreadLocal.
 */
package com.braritro.powerpro.monitorserver.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class LinuxRuntime {
    private static final String SUDO = "sudo ";
    private boolean runAsRoot = false;
    /**
     * Each thread sees only its own batches, so a batch started on one thread cannot be fed or
     * closed from another.
     */
    private ThreadLocal<HashMap<String, Process>> activeIpProcess = new ThreadLocal<HashMap<String, Process>>() {
	@Override
	protected HashMap<String, Process> initialValue() {
	    return new HashMap<String, Process>();
	}
    };

    public LinuxRuntime() {
	// Only the user.name property is checked; any other user gets the sudo prefix.
	if (System.getProperty("user.name").equals("root")) {
	    runAsRoot = true;
	}
    }

    private String checkForSudo(String commandLine) {
	if (!runAsRoot) {
	    commandLine = SUDO + commandLine;
	}
	return commandLine;
    }

    public void closeBatch(String commandLine) throws IOException {
	Process process = activeIpProcess.get().remove(commandLine);
	if (process != null) {
	    process.getOutputStream().close();
	    // Reading stderr to its end blocks until the process closes it, usually when it exits
	    // after its stdin is closed.
	    ArrayList<String> errorLines = readStream(process.getErrorStream());
	    try {
		for (String line : errorLines) {
		    // Only the first stderr line becomes the exception message; with empty stderr the
		    // method returns normally.
		    throw new IOException(line);
		}
	    } finally {
		process.getInputStream().close();
	    }
	}
    }

    public ArrayList<String> executeCommand(String commandLine) throws IOException {
	return executeCommand(commandLine, null);
    }

    public ArrayList<String> executeCommand(String commandLine, String options) throws IOException {
	commandLine = checkForSudo(commandLine);
	// Runtime.exec splits the line on whitespace without a shell, so quotes and pipes are passed
	// as plain text.
	Process p = Runtime.getRuntime().exec(commandLine);
	OutputStream os = p.getOutputStream();
	try {
	    if (options != null) {
		os.write(options.getBytes());
	    }
	} finally {
	    // Closing stdin even when options is null gives the command end-of-input, so it does not
	    // wait for more.
	    os.close();
	}

	ArrayList<String> errorLines = readStream(p.getErrorStream());
	try {
	    // Any stderr line fails the call, even when the command wrote useful stdout.
	    for (String line : errorLines) {
		throw new IOException(line);
	    }
	} catch (IOException ex) {
	    p.getInputStream().close();
	    throw ex;
	}

	return readStream(p.getInputStream());
    }

    private ArrayList<String> readStream(InputStream inputStream) throws IOException {
	ArrayList<String> result = new ArrayList<String>();

	BufferedReader input = new BufferedReader(new InputStreamReader(inputStream));
	try {
	    String line;
	    while ((line = input.readLine()) != null) {
		result.add(line);
	    }
	} finally {
	    input.close();
	}

	return result;
    }

    public void runBatchCommand(String batchCommand, String command) throws IOException {
	Process batchProcess = activeIpProcess.get().get(batchCommand);
	if (batchProcess != null) {
	    OutputStream os = batchProcess.getOutputStream();
	    // Does nothing if this thread has no batch under that key; each command is followed by the
	    // platform line separator.
	    os.write(command.getBytes());
	    os.write(System.getProperty("line.separator").getBytes());
	}
    }

    public void startBatch(String commandLine) throws BatchException, IOException {
	// ProcessBuilder receives the line split on single spaces, so arguments cannot contain spaces.
	String sudoCommandLine = checkForSudo(commandLine);
	// Duplicates are checked on the unprefixed line, the same key that runBatchCommand and
	// closeBatch use.
	if (activeIpProcess.get().containsKey(commandLine)) {
	    throw new BatchException();
	}

	// Nobody reads a batch's stdout, so it is discarded and cannot fill its pipe.
	activeIpProcess.get().put(commandLine, new ProcessBuilder(sudoCommandLine.split(" ")).redirectOutput(ProcessBuilder.Redirect.DISCARD).start());
    }
}
