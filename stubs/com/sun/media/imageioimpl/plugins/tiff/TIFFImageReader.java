// Stand-in for com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader (JAI Image I/O, not served by any registry):
// the JAI-typed TIFF reader, handing all decoding to the JDK's own TIFF reader.
package com.sun.media.imageioimpl.plugins.tiff;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;

import com.sun.media.imageio.plugins.tiff.TIFFImageReadParam;

public class TIFFImageReader extends ImageReader
{
	private final ImageReader _delegate;

	/**
	 * Unlike JAI's reader, which decodes by itself from the provider alone, this takes the JDK
	 * reader that does all the decoding.
	 */
	public TIFFImageReader(ImageReaderSpi originatingProvider, ImageReader delegate)
	{
		super(originatingProvider);
		_delegate = delegate;
	}

	@Override
	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata)
	{
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		_delegate.setInput(input, seekForwardOnly, ignoreMetadata);
	}

	@Override
	public int getNumImages(boolean allowSearch) throws IOException
	{
		return _delegate.getNumImages(allowSearch);
	}

	@Override
	public int getWidth(int imageIndex) throws IOException
	{
		return _delegate.getWidth(imageIndex);
	}

	@Override
	public int getHeight(int imageIndex) throws IOException
	{
		return _delegate.getHeight(imageIndex);
	}

	@Override
	public Iterator<ImageTypeSpecifier> getImageTypes(int imageIndex) throws IOException
	{
		return _delegate.getImageTypes(imageIndex);
	}

	@Override
	public ImageReadParam getDefaultReadParam()
	{
		return new TIFFImageReadParam();
	}

	@Override
	public IIOMetadata getStreamMetadata() throws IOException
	{
		return _delegate.getStreamMetadata();
	}

	@Override
	public IIOMetadata getImageMetadata(int imageIndex) throws IOException
	{
		return _delegate.getImageMetadata(imageIndex);
	}

	/**
	 * Listeners added here never reach the delegate, so they hear nothing of this read, unlike
	 * JAI's.
	 */
	@Override
	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException
	{
		return _delegate.read(imageIndex, param);
	}

	@Override
	public void abort()
	{
		_delegate.abort();
	}

	@Override
	public void reset()
	{
		super.reset();
		_delegate.reset();
	}

	@Override
	public void dispose()
	{
		_delegate.dispose();
	}
}
