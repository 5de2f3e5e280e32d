/*
 * Runs command lines as OS processes, prefixed with "sudo " unless the JVM user is root.
 * executeCommand runs one command and returns its stdout lines, or fails with its first stderr
 * line. Long-lived batch processes are opened by startBatch, fed lines by runBatchCommand and
 * ended by closeBatch, which reports any stderr. Batches are kept per calling thread, keyed by the
 * unprefixed command line. A shared counter makes callers wait: it is taken only when zero, and an
 * open batch holds it until closeBatch, so commands sent while a batch is open must pass skipSync
 * or they wait until it closes.
 */
package com.braritro.powerpro.gateway.util;

import com.braritro.powerpro.monitorserver.util.BatchException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class LinuxRuntime {

	private static final String SUDO = "sudo ";

	private boolean runAsRoot = false;

	/**
	 * Per-thread map, so runBatchCommand and closeBatch find only batches started by the same
	 * thread.
	 */
	private ThreadLocal<Map<String, BatchProcess>> activeIpProcess = new ThreadLocal<Map<String, BatchProcess>>() {
		@Override
		protected Map<String, BatchProcess> initialValue() {
			return new HashMap<String, BatchProcess>();
		}
	};

	/**
	 * Taken by synchornizeExecution only when zero, so at most one holder exists at a time.
	 */
	private int batch = 0;

	public LinuxRuntime() {
		if (System.getProperty("user.name").equals("root"))
			runAsRoot = true;
	}

	/**
	 * For a non-root user, "ls -l" becomes "sudo ls -l".
	 */
	private String checkForSudo(String commandLine) {
		if (!runAsRoot)
			commandLine = SUDO + commandLine;
		return commandLine;
	}

	public void closeBatch(String commandLine) throws IOException {
		closeBatch(commandLine, null);
	}

	public void closeBatch(String commandLine, String exitCommand) throws IOException {
		// The counter is released only when a batch was actually open under this line on this
		// thread.
		BatchProcess process = activeIpProcess.get().remove(commandLine);
		if (process != null) {
			synchronized (this) {
				batch--;
			}
			process.close(exitCommand);
		}
	}

	public List<String> executeCommand(String commandLine) throws IOException {
		return executeCommand(commandLine, null, 0, false);
	}

	public List<String> executeCommand(String commandLine, String options, long timeOut, boolean skipSync) throws IOException {
		// If the wait is interrupted, an empty list is returned and nothing runs. With skipSync
		// the counter is neither taken nor released.
		if (!skipSync && !synchornizeExecution())
			return new ArrayList<String>();
		try {
			commandLine = checkForSudo(commandLine);
			// exec splits the line on whitespace, so an argument cannot contain spaces.
			Process p = Runtime.getRuntime().exec(commandLine);
			OutputStream os = p.getOutputStream();
			try {
				// Options are written to stdin, which is then closed so the command sees end of
				// input.
				if (options != null)
					os.write(options.getBytes());
			} finally {
				os.close();
			}
			// Stderr is drained on another thread while stdout is read, so a command that fills
			// the stderr pipe first cannot block.
			FutureTask<List<String>> errorReader = new FutureTask<List<String>>(() -> readStream(p.getErrorStream()));
			new Thread(errorReader).start();
			List<String> result = readStream(p.getInputStream());
			List<String> errorLines;
			try {
				errorLines = errorReader.get();
			} catch (InterruptedException | ExecutionException e) {
				throw new IOException(e);
			}
			// Any stderr output makes the call fail with its first line, and the stdout lines are
			// then dropped.
			processErrorLines(p, errorLines);
			return result;
		} finally {
			// Runs on failure too, so an exception never leaves the counter taken.
			synchronized (this) {
				if (!skipSync)
					batch--;
			}
		}
	}

	private boolean synchornizeExecution() {
		synchronized (this) {
			// Polls every 5 ms instead of waiting for a notify.
			while (batch > 0)
				try {
					this.wait(5);
				} catch (InterruptedException e) {
					return false;
				}
			batch++;
			return true;
		}
	}

	private void processErrorLines(Process p, List<String> errorLines) throws IOException {
		if (!errorLines.isEmpty())
			throw new IOException(errorLines.iterator().next());
	}

	public static List<String> readStream(InputStream stream) throws IOException {
		List<String> result = new ArrayList<String>();
		BufferedReader input = new BufferedReader(new InputStreamReader(stream));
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

	/**
	 * Returns false when this thread has no batch open under that command line, otherwise writes
	 * the line and returns true.
	 */
	public boolean runBatchCommand(String batchCommand, String commandOptions) throws IOException {
		BatchProcess batchProcess = activeIpProcess.get().get(batchCommand);
		if (batchProcess != null) {
			batchProcess.executeCommand(commandOptions);
			return true;
		}
		return false;
	}

	public void startBatch(String commandLine) throws BatchException, IOException {
		String sudoCommandLine = checkForSudo(commandLine);
		// If interrupted while waiting, it returns without starting anything and without an error.
		if (!synchornizeExecution())
			return;

		// A second batch with the same command line on the same thread is refused.
		if (activeIpProcess.get().containsKey(commandLine))
			throw new BatchException();
		try {
			// Nobody reads a batch's stdout, so it is discarded and cannot fill its pipe.
			activeIpProcess.get().put(commandLine, new BatchProcess(new ProcessBuilder(sudoCommandLine.split(" ")).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()));
		} catch (IOException e) {
			// The process never started, so the counter taken above is given back.
			synchronized (this) {
				batch--;
			}
			throw e;
		}
	}

	class BatchProcess {

		private Process process;

		private List<String> batchCommands = new ArrayList<String>();

		BatchProcess(Process process) {
			this.process = process;
		}

		/**
		 * Sends the optional exit line and closes stdin, then reads stderr to its end. If there
		 * was output, the message lists those lines followed by every command sent, numbered from
		 * 1, as in "1:first command".
		 */
		public void close(String exitCommand) throws IOException {
			try {
				OutputStream os = process.getOutputStream();
				try {
					if (exitCommand != null) {
						os.write(exitCommand.getBytes());
						os.write(System.getProperty("line.separator").getBytes());
					}
					os.flush();
				} catch (IOException e) {
					// write failures are ignored
				}
				os.close();

				List<String> errorLines = readStream(process.getErrorStream());
				if (!errorLines.isEmpty()) {
					StringBuilder errorText = new StringBuilder();
					int i = 1;
					for (String line : errorLines) {
						errorText.append(line);
						errorText.append(System.getProperty("line.separator"));
					}

					for (String line : batchCommands) {
						errorText.append(i).append(":").append(line);
						errorText.append(System.getProperty("line.separator"));
						i++;
					}
					throw new IOException(errorText.toString());
				}
			} finally {
				// Closes stdout in every case, including when an error is reported.
				process.getInputStream().close();
			}
		}

		public void executeCommand(String command) throws IOException {
			// Recorded so that close can list it in the error text. It is not flushed here; close
			// flushes before ending stdin.
			batchCommands.add(command);
			OutputStream os = process.getOutputStream();
			os.write(command.getBytes());
			os.write(System.getProperty("line.separator").getBytes());
		}

	}
}
