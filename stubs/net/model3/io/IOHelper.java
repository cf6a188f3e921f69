// Stand-in for net.model3.io.IOHelper (not served by any registry): stream helpers written from this project's callers.
package net.model3.io;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class IOHelper {

	/** Closes quietly; null is allowed and failures are ignored. */
	public static void close(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			// ignored, as the name promises
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readFully(InputStream in) {
		try (InputStream is = in) {
			return is.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads the reader to its end and closes it. */
	public static String readFully(Reader reader) {
		try (Reader r = reader) {
			StringWriter out = new StringWriter();
			r.transferTo(out);
			return out.toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Reads UTF-8 text lines (without line terminators) and closes the stream. */
	public static List<String> readLines(InputStream in) {
		if (in == null)
			throw new IllegalArgumentException("input stream is null");
		return readLines(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public static List<String> readLines(Reader reader) {
		try (BufferedReader r = new BufferedReader(reader)) {
			List<String> lines = new ArrayList<String>();
			for (String line = r.readLine(); line != null; line = r.readLine())
				lines.add(line);
			return lines;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static byte[] gzip(byte[] data) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	public static byte[] gunzip(byte[] data) {
		try {
			return readFully(new GZIPInputStream(new ByteArrayInputStream(data)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
