// Stand-in for net.model3.lang.Executor (not served by any registry): runs an external command and keeps its output and exit code.
package net.model3.lang;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.model3.newfile.Directory;

public class Executor {
	private Directory _currentDirectory;
	private String _commandLine;
	private String _lastOutput;
	private String _lastError;
	private int _lastResult;

	public void setCurrentDirectory(Directory directory) {
		_currentDirectory = directory;
	}

	public void setCommandLine(String commandLine) {
		_commandLine = commandLine;
	}

	public String getCommandLine() {
		return _commandLine;
	}

	/** Runs the command line (split on blanks, double quotes group) and waits for it to end. */
	public void execute() throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder(split(_commandLine));
		if (_currentDirectory != null) pb.directory(_currentDirectory.asFile());
		Process p = pb.start();
		p.getOutputStream().close();
		CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(p.getErrorStream()));
		_lastOutput = read(p.getInputStream());
		_lastResult = p.waitFor();
		_lastError = err.join();
	}

	public String getLastOutput() {
		return _lastOutput;
	}

	public String getLastError() {
		return _lastError;
	}

	public int getLastResult() {
		return _lastResult;
	}

	static List<String> split(String commandLine) {
		List<String> args = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false, inArg = false;
		for (char c : commandLine.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				inArg = true;
			} else if (Character.isWhitespace(c) && !quoted) {
				if (inArg) args.add(sb.toString());
				sb.setLength(0);
				inArg = false;
			} else {
				sb.append(c);
				inArg = true;
			}
		}
		if (inArg) args.add(sb.toString());
		return args;
	}

	private static String read(InputStream in) {
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			is.transferTo(out);
			return out.toString(Charset.defaultCharset());
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
