// Stand-in for com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriterSpi (JAI Image I/O, not served by any registry):
// registers TIFFImageWriter with ImageIO ahead of the JDK's TIFF writer, to which it hands all real work.
package com.sun.media.imageioimpl.plugins.tiff;

import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.spi.ServiceRegistry;
import javax.imageio.stream.ImageOutputStream;

public class TIFFImageWriterSpi extends ImageWriterSpi
{
	private ImageWriterSpi _jdk;

	public TIFFImageWriterSpi()
	{
		super("valraria stand-in", "1.0", TIFFImageReaderSpi.NAMES, TIFFImageReaderSpi.SUFFIXES,
				TIFFImageReaderSpi.MIME_TYPES, TIFFImageWriter.class.getName(), new Class<?>[] { ImageOutputStream.class },
				new String[] { TIFFImageReaderSpi.class.getName() }, false, null, null, null, null, true, null, null,
				null, null);
	}

	/** Puts this provider ahead of the JDK's TIFF provider, so that "tiff" look-ups return the JAI-typed writer first. */
	@Override
	public void onRegistration(ServiceRegistry registry, Class<?> category)
	{
		_jdk = TIFFImageReaderSpi.findOther(registry, ImageWriterSpi.class, this);
		if (_jdk != null)
			registry.setOrdering(ImageWriterSpi.class, this, _jdk);
	}

	/**
	 * Unlike JAI, which encodes TIFF itself, this stub needs a registered JDK TIFF writer, else
	 * throws.
	 */
	private ImageWriterSpi jdk()
	{
		if (_jdk == null)
			_jdk = TIFFImageReaderSpi.findOther(IIORegistry.getDefaultInstance(), ImageWriterSpi.class, this);
		if (_jdk == null)
			throw new IllegalStateException("No JDK TIFF writer is registered");
		return _jdk;
	}

	@Override
	public boolean canEncodeImage(ImageTypeSpecifier type)
	{
		return jdk().canEncodeImage(type);
	}

	@Override
	public ImageWriter createWriterInstance(Object extension) throws IOException
	{
		return new TIFFImageWriter(this, jdk().createWriterInstance(extension));
	}

	@Override
	public String getDescription(Locale locale)
	{
		return "TIFF writer (JAI-typed stand-in over the JDK TIFF writer)";
	}
}
