// Stand-in for de.goto3d.freeimage4j.FreeImageException (FreeImage4j, not served by any registry):
// thrown when an image cannot be loaded or saved.
package de.goto3d.freeimage4j;

public class FreeImageException extends Exception
{
	private static final long serialVersionUID = 1L;

	public FreeImageException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
