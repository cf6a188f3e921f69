// Stand-in for net.model3.io.Pipe (not served by any registry): copies a stream into another, written from this project's callers.
package net.model3.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

/** Copies everything from in to out when run, then closes both (which finishes e.g. a GZIPOutputStream). */
public class Pipe implements Runnable {

	private final InputStream _in;
	private final OutputStream _out;

	public Pipe(InputStream in, OutputStream out) {
		_in = in;
		_out = out;
	}

	@Override
	public void run() {
		try (InputStream in = _in; OutputStream out = _out) {
			in.transferTo(out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
