// Stand-in for net.model3.newfile.Directory (not served by any registry): a directory on disk, written from this project's callers.
package net.model3.newfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Directory {

	private final java.io.File _dir;

	public Directory(String path) {
		_dir = new java.io.File(path);
	}

	public Directory(Directory parent, String path) {
		_dir = new java.io.File(parent.asFile(), path);
	}

	Directory(java.io.File dir) {
		_dir = dir;
	}

	public java.io.File asFile() {
		return _dir;
	}

	public Directory subDirectory(String path) {
		return new Directory(this, path);
	}

	public Directory subdir(String path) {
		return subDirectory(path);
	}

	public File file(String name) {
		return new File(this, name);
	}

	/** The plain files directly inside, sorted by name; empty when the directory does not exist. */
	public List<File> files() {
		List<File> files = new ArrayList<File>();
		for (java.io.File f : children())
			if (f.isFile())
				files.add(new File(f));
		return files;
	}

	/** The directories directly inside, sorted by name; empty when the directory does not exist. */
	public List<Directory> subDirectories() {
		List<Directory> dirs = new ArrayList<Directory>();
		for (java.io.File f : children())
			if (f.isDirectory())
				dirs.add(new Directory(f));
		return dirs;
	}

	private java.io.File[] children() {
		java.io.File[] children = _dir.listFiles();
		if (children == null)
			return new java.io.File[0];
		Arrays.sort(children);
		return children;
	}

	public boolean exists() {
		return _dir.isDirectory();
	}

	/** Creates this directory and any missing parents. */
	public void makeDirectories() {
		try {
			Files.createDirectories(_dir.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deletes this directory, which must be empty. */
	public void delete() {
		try {
			Files.deleteIfExists(_dir.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Deletes this directory with everything below it. */
	public void deleteTree() {
		if (!_dir.exists())
			return;
		try {
			Files.walkFileTree(_dir.toPath(), new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					Files.delete(file);
					return FileVisitResult.CONTINUE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException e) throws IOException {
					if (e != null)
						throw e;
					Files.delete(dir);
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Directory getCanonical() {
		return new Directory(new java.io.File(getCanonicalPath()));
	}

	public String getCanonicalPath() {
		try {
			return _dir.getCanonicalPath();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The enclosing directory, or null at the top of the path. */
	public Directory getParent() {
		java.io.File parent = _dir.getAbsoluteFile().getParentFile();
		return parent == null ? null : new Directory(parent);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Directory && ((Directory) o)._dir.getAbsoluteFile().equals(_dir.getAbsoluteFile());
	}

	@Override
	public int hashCode() {
		return _dir.getAbsoluteFile().hashCode();
	}

	@Override
	public String toString() {
		return _dir.getPath();
	}
}
