// Stand-in for com.sun.media.jai.codec.FileSeekableStream (JAI, not served by any registry):
// a SeekableStream over a file opened read-only.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSeekableStream extends SeekableStream
{
	private final RandomAccessFile _file;

	public FileSeekableStream(File file) throws IOException
	{
		_file = new RandomAccessFile(file, "r");
	}

	@Override
	public int read() throws IOException
	{
		return _file.read();
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		return _file.read(b, off, len);
	}

	@Override
	public void seek(long pos) throws IOException
	{
		_file.seek(pos);
	}

	@Override
	public void close() throws IOException
	{
		_file.close();
	}
}
