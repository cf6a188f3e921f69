// Stand-in for com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter (JAI Image I/O, not served by any registry):
// the JAI-typed TIFF writer, handing all encoding to the JDK's own TIFF writer.
package com.sun.media.imageioimpl.plugins.tiff;

import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;

import com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam;

public class TIFFImageWriter extends ImageWriter
{
	private final ImageWriter _delegate;

	/**
	 * Unlike JAI's writer, which encodes by itself from the provider alone, this takes the JDK
	 * writer that does all the encoding.
	 */
	public TIFFImageWriter(ImageWriterSpi originatingProvider, ImageWriter delegate)
	{
		super(originatingProvider);
		_delegate = delegate;
	}

	@Override
	public void setOutput(Object output)
	{
		super.setOutput(output);
		_delegate.setOutput(output);
	}

	@Override
	public ImageWriteParam getDefaultWriteParam()
	{
		return new TIFFImageWriteParam(getLocale(), _delegate.getDefaultWriteParam());
	}

	@Override
	public IIOMetadata getDefaultStreamMetadata(ImageWriteParam param)
	{
		return _delegate.getDefaultStreamMetadata(param);
	}

	@Override
	public IIOMetadata getDefaultImageMetadata(ImageTypeSpecifier imageType, ImageWriteParam param)
	{
		return _delegate.getDefaultImageMetadata(imageType, param);
	}

	@Override
	public IIOMetadata convertStreamMetadata(IIOMetadata inData, ImageWriteParam param)
	{
		return _delegate.convertStreamMetadata(inData, param);
	}

	@Override
	public IIOMetadata convertImageMetadata(IIOMetadata inData, ImageTypeSpecifier imageType, ImageWriteParam param)
	{
		return _delegate.convertImageMetadata(inData, imageType, param);
	}

	/**
	 * Listeners added here never reach the delegate, so they hear nothing of this write, unlike
	 * JAI's.
	 */
	@Override
	public void write(IIOMetadata streamMetadata, IIOImage image, ImageWriteParam param) throws IOException
	{
		_delegate.write(streamMetadata, image, param);
	}

	@Override
	public boolean canWriteSequence()
	{
		return _delegate.canWriteSequence();
	}

	@Override
	public void prepareWriteSequence(IIOMetadata streamMetadata) throws IOException
	{
		_delegate.prepareWriteSequence(streamMetadata);
	}

	@Override
	public void writeToSequence(IIOImage image, ImageWriteParam param) throws IOException
	{
		_delegate.writeToSequence(image, param);
	}

	@Override
	public void endWriteSequence() throws IOException
	{
		_delegate.endWriteSequence();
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
