// Stand-in for net.model3.newfile.File (not served by any registry): a file on disk, written from this project's callers.
package net.model3.newfile;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.model3.chrono.DateTime;

/** Writing methods create the missing parent directories first. Text is UTF-8. */
public class File {

	private final java.io.File _file;

	public File(String path) {
		_file = new java.io.File(path);
	}

	public File(String dir, String name) {
		_file = new java.io.File(dir, name);
	}

	public File(Directory dir, String name) {
		_file = new java.io.File(dir.asFile(), name);
	}

	/** A file: URL. */
	public File(URL url) {
		try {
			_file = new java.io.File(url.toURI());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException("not a file url: " + url, e);
		}
	}

	File(java.io.File file) {
		_file = file;
	}

	/** A timestamp usable in file names on any file system, e.g. 20240131-235959-123. */
	public static String getFileSystemCompatibleTimestamp() {
		return new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
	}

	public java.io.File asFile() {
		return _file;
	}

	public java.io.File asCanonicalFile() {
		return new java.io.File(getCanonicalPath());
	}

	public String getCanonicalPath() {
		try {
			return _file.getCanonicalPath();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getName() {
		return _file.getName();
	}

	/** The name without its last extension: "a.b.tiff" gives "a.b". */
	public String getBaseFilename() {
		String name = getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/** The last extension without the dot, or "" when there is none. */
	public String getExtension() {
		String name = getName();
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(dot + 1) : "";
	}

	public Directory getParent() {
		return new Directory(_file.getAbsoluteFile().getParentFile());
	}

	public boolean exists() {
		return _file.isFile();
	}

	public long length() {
		return _file.length();
	}

	public DateTime getLastModified() {
		return new DateTime(_file.lastModified());
	}

	public URL toURL() {
		try {
			return _file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Deletes the file; a missing file is not an error, a file that cannot be deleted is. */
	public void delete() {
		try {
			Files.deleteIfExists(_file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Moves this file to target, replacing it; fails when this file does not exist. */
	public void moveTo(File target) {
		try {
			target.makeParent();
			Files.move(_file.toPath(), target._file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public byte[] readBytes() {
		try {
			return Files.readAllBytes(_file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String readText() {
		return new String(readBytes(), StandardCharsets.UTF_8);
	}

	public List<String> readLines() {
		try {
			return Files.readAllLines(_file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void write(byte[] data) {
		try {
			makeParent();
			Files.write(_file.toPath(), data);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void write(String text) {
		write(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Copies the stream into this file and closes the stream. */
	public void write(InputStream in) {
		try (InputStream is = in) {
			makeParent();
			Files.copy(is, _file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileInputStream createInputStream() {
		try {
			return new FileInputStream(_file);
		} catch (FileNotFoundException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileOutputStream createOutputStream() {
		try {
			makeParent();
			return new FileOutputStream(_file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public FileReader createFileReader() {
		try {
			return new FileReader(_file, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Reader createReader() {
		return createFileReader();
	}

	public Writer createWriter() {
		return new OutputStreamWriter(createOutputStream(), StandardCharsets.UTF_8);
	}

	public byte[] calculateMd5() {
		try (InputStream in = createInputStream()) {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer))
				md5.update(buffer, 0, n);
			return md5.digest();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private void makeParent() throws IOException {
		java.io.File parent = _file.getAbsoluteFile().getParentFile();
		if (parent != null)
			Files.createDirectories(parent.toPath());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof File && ((File) o)._file.getAbsoluteFile().equals(_file.getAbsoluteFile());
	}

	@Override
	public int hashCode() {
		return _file.getAbsoluteFile().hashCode();
	}

	@Override
	public String toString() {
		return _file.getPath();
	}
}
