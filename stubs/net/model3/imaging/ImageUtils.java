// Stand-in for net.model3.imaging.ImageUtils (not served by any registry): java.awt image helpers written from this project's callers.
package net.model3.imaging;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.model3.newfile.File;

public class ImageUtils {

	public static BufferedImage loadImage(File file) {
		try {
			BufferedImage image = ImageIO.read(file.asFile());
			if (image == null)
				throw new IllegalArgumentException("no image reader for " + file);
			return image;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Turns a landscape image into a portrait one: a quarter turn clockwise. */
	public static BufferedImage createRotatedImage(BufferedImage image) {
		return createRotatedImage(image, Rotation.NINETY);
	}

	/** A rotated copy of the same image type (the image itself for NONE or null). */
	public static BufferedImage createRotatedImage(BufferedImage image, Rotation rotation) {
		if (rotation == null || rotation == Rotation.NONE)
			return image;
		int w = image.getWidth();
		int h = image.getHeight();
		boolean quarter = rotation == Rotation.NINETY || rotation == Rotation.TWO_SEVENTY;
		int rw = quarter ? h : w;
		int rh = quarter ? w : h;
		BufferedImage rotated = createLike(image, rw, rh);
		Graphics2D g = rotated.createGraphics();
		g.translate(rw / 2.0, rh / 2.0);
		g.rotate(rotation.getRadians());
		g.translate(-w / 2.0, -h / 2.0);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return rotated;
	}

	/**
	 * An opaque RGB copy scaled to size (or to the largest size with the image's proportions that
	 * fits in it), smoothly (area averaging) or fast; the source is flushed afterwards if asked.
	 */
	public static BufferedImage createScaledImage(BufferedImage image, Size size, boolean smooth, boolean flushSource,
			boolean preserveAspectRatio) {
		Size target = preserveAspectRatio ? size.createAspected(new Size(image), true) : size;
		BufferedImage scaled = createOpaqueImage(target);
		Graphics2D g = scaled.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, target.getWidth(), target.getHeight());
		if (smooth)
			g.drawImage(image.getScaledInstance(target.getWidth(), target.getHeight(), Image.SCALE_SMOOTH), 0, 0, null);
		else
			g.drawImage(image, 0, 0, target.getWidth(), target.getHeight(), null);
		g.dispose();
		if (flushSource)
			image.flush();
		return scaled;
	}

	/** A copy in the screen's preferred pixel layout (plain RGB when there is no screen). */
	public static BufferedImage toDeviceCompatibleBufferedImage(Image image) {
		if (!(image instanceof BufferedImage))
			image = new ImageIcon(image).getImage(); // waits until the pixels are loaded
		int w = image.getWidth(null);
		int h = image.getHeight(null);
		BufferedImage compatible = GraphicsEnvironment.isHeadless() ? new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
				: GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration()
						.createCompatibleImage(w, h);
		Graphics2D g = compatible.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return compatible;
	}

	public static BufferedImage createOpaqueImage(Size size) {
		return new BufferedImage(size.getWidth(), size.getHeight(), BufferedImage.TYPE_INT_RGB);
	}

	private static BufferedImage createLike(BufferedImage image, int w, int h) {
		int type = image.getType();
		if (image.getColorModel() instanceof IndexColorModel
				&& (type == BufferedImage.TYPE_BYTE_BINARY || type == BufferedImage.TYPE_BYTE_INDEXED))
			return new BufferedImage(w, h, type, (IndexColorModel) image.getColorModel());
		if (type == BufferedImage.TYPE_CUSTOM)
			type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		return new BufferedImage(w, h, type);
	}
}
