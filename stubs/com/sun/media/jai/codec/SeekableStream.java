// Stand-in for com.sun.media.jai.codec.SeekableStream (JAI, not served by any registry):
// an input stream that can move to any byte position.
package com.sun.media.jai.codec;

import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream extends InputStream
{
	public abstract void seek(long pos) throws IOException;
}
