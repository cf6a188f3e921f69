// Stand-in for net.model3.imaging.Rotation (not served by any registry): clockwise quarter turns, written from this project's callers.
package net.model3.imaging;

public enum Rotation {
	NONE(0), NINETY(90), ONE_EIGHTY(180), TWO_SEVENTY(270);

	private final int _degrees;

	Rotation(int degrees) {
		_degrees = degrees;
	}

	public int getDegrees() {
		return _degrees;
	}

	/** Positive, i.e. clockwise on screen as Graphics2D.rotate turns. */
	public double getRadians() {
		return Math.toRadians(_degrees);
	}
}
