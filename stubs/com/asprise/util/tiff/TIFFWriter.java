// Stand-in for com.asprise.util.tiff.TIFFWriter (Asprise, not served by any registry):
// writes images as the pages of one TIFF file through ImageIO's TIFF writer.
package com.asprise.util.tiff;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

public class TIFFWriter
{
	/** Dots per inch recorded in the pages written; 0 or less records none. */
	public static int preferredResolution = 0;

	/**
	 * Writes the images as pages of file, converted to bitsPerPixel (1 black and white, 8 gray, 24 colour, any other
	 * value keeps them as they are) and compressed by the TIFF Compression tag code compression (1 none, 2 CCITT RLE,
	 * 3 CCITT T.4, 4 CCITT T.6, 5 LZW, 7 JPEG, 8 ZLib, 32773 PackBits, 32946 Deflate).
	 */
	public static void createTIFFFromImages(BufferedImage[] images, int bitsPerPixel, int compression, File file)
			throws IOException
	{
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		if (compression == BaselineTIFFTagSet.COMPRESSION_NONE)
			param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
		else
		{
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType(compressionName(compression));
		}
		file.delete();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		try
		{
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (BufferedImage image : images)
			{
				BufferedImage page = convert(image, bitsPerPixel);
				writer.writeToSequence(new IIOImage(page, null, metadata(writer, page, param)), param);
			}
			writer.endWriteSequence();
		}
		finally
		{
			writer.dispose();
			out.close();
		}
	}

	private static String compressionName(int compression)
	{
		switch (compression)
		{
		case BaselineTIFFTagSet.COMPRESSION_CCITT_RLE: return "CCITT RLE";
		case BaselineTIFFTagSet.COMPRESSION_CCITT_T_4: return "CCITT T.4";
		case BaselineTIFFTagSet.COMPRESSION_CCITT_T_6: return "CCITT T.6";
		case BaselineTIFFTagSet.COMPRESSION_LZW: return "LZW";
		case BaselineTIFFTagSet.COMPRESSION_JPEG: return "JPEG";
		case BaselineTIFFTagSet.COMPRESSION_ZLIB: return "ZLib";
		case BaselineTIFFTagSet.COMPRESSION_PACKBITS: return "PackBits";
		case BaselineTIFFTagSet.COMPRESSION_DEFLATE: return "Deflate";
		default: throw new IllegalArgumentException("Unsupported TIFF compression " + compression);
		}
	}

	private static BufferedImage convert(BufferedImage image, int bitsPerPixel)
	{
		int type = bitsPerPixel == 1 ? BufferedImage.TYPE_BYTE_BINARY
				: bitsPerPixel == 8 ? BufferedImage.TYPE_BYTE_GRAY
				: bitsPerPixel == 24 ? BufferedImage.TYPE_3BYTE_BGR : 0;
		if (type == 0 || type == image.getType() && image.getColorModel().getPixelSize() == bitsPerPixel)
			return image;
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	/** The writer's default page metadata, with the preferred resolution when one is set. */
	private static IIOMetadata metadata(ImageWriter writer, BufferedImage page, ImageWriteParam param) throws IOException
	{
		IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(page), param);
		if (preferredResolution <= 0)
			return metadata;
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(metadata);
		BaselineTIFFTagSet tags = BaselineTIFFTagSet.getInstance();
		long[][] dpi = { { preferredResolution, 1 } };
		dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_X_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, dpi));
		dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_Y_RESOLUTION), TIFFTag.TIFF_RATIONAL, 1, dpi));
		dir.addTIFFField(new TIFFField(tags.getTag(BaselineTIFFTagSet.TAG_RESOLUTION_UNIT),
				BaselineTIFFTagSet.RESOLUTION_UNIT_INCH));
		return dir.getAsMetadata();
	}
}
