// Stand-in for com.sun.media.jai.codec.ImageDecoder (JAI, not served by any registry):
// decodes the pages of a SeekableStream with an ImageIO reader.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStreamImpl;

public class ImageDecoder
{
	private final ImageReader _reader;
	private final ImageReadParam _param;

	/**
	 * The param is an ImageIO ImageReadParam handed to every read, where JAI's decoders take an
	 * ImageDecodeParam.
	 */
	ImageDecoder(ImageReader reader, final SeekableStream src, ImageReadParam param)
	{
		_reader = reader;
		_param = param;
		_reader.setInput(new ImageInputStreamImpl()
		{
			@Override
			public int read() throws IOException
			{
				bitOffset = 0;
				src.seek(streamPos);
				int b = src.read();
				if (b >= 0)
					streamPos++;
				return b;
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException
			{
				bitOffset = 0;
				src.seek(streamPos);
				int n = src.read(b, off, len);
				if (n > 0)
					streamPos += n;
				return n;
			}
		});
	}

	public int getNumPages() throws IOException
	{
		return _reader.getNumImages(true);
	}

	public RenderedImage decodeAsRenderedImage(int page) throws IOException
	{
		return _reader.read(page, _param);
	}
}
