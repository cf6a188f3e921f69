// Stand-in for net.model3.imaging.Size (not served by any registry): an image size in pixels, written from this project's callers.
package net.model3.imaging;

import java.awt.image.BufferedImage;

public class Size {

	private final int _width;
	private final int _height;

	public Size(int width, int height) {
		_width = width;
		_height = height;
	}

	public Size(BufferedImage image) {
		this(image.getWidth(), image.getHeight());
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	/**
	 * A size with the proportions of aspect, as large as fits inside this size (fitInside) or as
	 * small as covers it (otherwise); never below 1x1.
	 */
	public Size createAspected(Size aspect, boolean fitInside) {
		double sx = (double) _width / aspect.getWidth();
		double sy = (double) _height / aspect.getHeight();
		double scale = fitInside ? Math.min(sx, sy) : Math.max(sx, sy);
		return new Size(Math.max(1, (int) Math.round(aspect.getWidth() * scale)),
				Math.max(1, (int) Math.round(aspect.getHeight() * scale)));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Size && ((Size) o)._width == _width && ((Size) o)._height == _height;
	}

	@Override
	public int hashCode() {
		return 31 * _width + _height;
	}

	/** Also used in cache file names, e.g. "200x300". */
	@Override
	public String toString() {
		return _width + "x" + _height;
	}
}
