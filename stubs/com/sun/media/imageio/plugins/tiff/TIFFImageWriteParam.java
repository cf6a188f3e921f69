// Stand-in for com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam (JAI Image I/O, not served by any registry):
// write parameters offering the compression types (e.g. "CCITT T.6") and tiling of the JDK's TIFF writer.
package com.sun.media.imageio.plugins.tiff;

import java.util.Locale;

import javax.imageio.ImageWriteParam;

/**
 * Unlike JAI's class, this one has no setTIFFCompressor.
 */
public class TIFFImageWriteParam extends ImageWriteParam
{
	/** Takes its capabilities from the default parameters of the TIFF writer that does the work. */
	public TIFFImageWriteParam(Locale locale, ImageWriteParam capabilities)
	{
		super(locale);
		canWriteCompressed = capabilities.canWriteCompressed();
		if (canWriteCompressed)
			compressionTypes = capabilities.getCompressionTypes();
		canWriteTiles = capabilities.canWriteTiles();
		canOffsetTiles = capabilities.canOffsetTiles();
		canWriteProgressive = capabilities.canWriteProgressive();
	}
}
