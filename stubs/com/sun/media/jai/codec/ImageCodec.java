// Stand-in for com.sun.media.jai.codec.ImageCodec (JAI, not served by any registry):
// creates decoders for the formats ImageIO can read.
package com.sun.media.jai.codec;

import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;

public abstract class ImageCodec
{
	/** A decoder of the named format ("tiff", "png", ...) reading from src, or null when no reader handles the format. */
	public static ImageDecoder createImageDecoder(String name, SeekableStream src, ImageReadParam param)
	{
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
		return readers.hasNext() ? new ImageDecoder(readers.next(), src, param) : null;
	}
}
