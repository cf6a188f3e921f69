// Stand-in for com.sun.media.imageioimpl.plugins.tiff.TIFFImageReaderSpi (JAI Image I/O, not served by any registry):
// registers TIFFImageReader with ImageIO ahead of the JDK's TIFF reader, to which it hands all real work.
package com.sun.media.imageioimpl.plugins.tiff;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.spi.ImageReaderWriterSpi;
import javax.imageio.spi.ServiceRegistry;
import javax.imageio.stream.ImageInputStream;

public class TIFFImageReaderSpi extends ImageReaderSpi
{
	static final String[] NAMES = { "tif", "TIF", "tiff", "TIFF" };
	static final String[] SUFFIXES = { "tif", "tiff" };
	static final String[] MIME_TYPES = { "image/tiff" };

	private ImageReaderSpi _jdk;

	public TIFFImageReaderSpi()
	{
		super("valraria stand-in", "1.0", NAMES, SUFFIXES, MIME_TYPES, TIFFImageReader.class.getName(),
				new Class<?>[] { ImageInputStream.class }, new String[] { TIFFImageWriterSpi.class.getName() },
				false, null, null, null, null, true, null, null, null, null);
	}

	/** Puts this provider ahead of the JDK's TIFF provider, so that "tiff" look-ups return the JAI-typed reader first. */
	@Override
	public void onRegistration(ServiceRegistry registry, Class<?> category)
	{
		_jdk = findOther(registry, ImageReaderSpi.class, this);
		if (_jdk != null)
			registry.setOrdering(ImageReaderSpi.class, this, _jdk);
	}

	/** The other registered provider of the category that handles "tiff" (the JDK's), or null. */
	static <T extends ImageReaderWriterSpi> T findOther(ServiceRegistry registry, Class<T> category, Object self)
	{
		Iterator<T> it = registry.getServiceProviders(category, false);
		while (it.hasNext())
		{
			T spi = it.next();
			if (spi.getClass() != self.getClass() && Arrays.asList(spi.getFormatNames()).contains("tiff"))
				return spi;
		}
		return null;
	}

	private ImageReaderSpi jdk() throws IOException
	{
		if (_jdk == null)
			_jdk = findOther(IIORegistry.getDefaultInstance(), ImageReaderSpi.class, this);
		if (_jdk == null)
			throw new IOException("No JDK TIFF reader is registered");
		return _jdk;
	}

	@Override
	public boolean canDecodeInput(Object source) throws IOException
	{
		return jdk().canDecodeInput(source);
	}

	@Override
	public ImageReader createReaderInstance(Object extension) throws IOException
	{
		return new TIFFImageReader(this, jdk().createReaderInstance(extension));
	}

	@Override
	public String getDescription(Locale locale)
	{
		return "TIFF reader (JAI-typed stand-in over the JDK TIFF reader)";
	}
}
