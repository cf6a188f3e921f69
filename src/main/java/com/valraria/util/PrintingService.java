/*
 * Prints scanned images through the Java Print Service. print shows a printer dialog that lists
 * the services accepting Printable documents, and if the user picks one, it submits a
 * ScannedImagesPrintable that draws one image per page. Each image is stretched to fill the
 * imageable area, so its aspect ratio changes when the page and image proportions differ. Any
 * exception is wrapped in a RuntimeException.
 */
package com.valraria.util;

import com.valraria.corp.ScannedImage;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Collection;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;

import net.model3.collections.ListX;
import net.model3.imaging.Rotation;

public class PrintingService
{
	public static class ScannedImagesPrintable implements Printable
	{
		/**
		 * Copied at construction, so each pageIndex follows the collection's iteration order.
		 */
		private final ArrayList<ScannedImage> _scannedImage = new ArrayList<ScannedImage>();

		public ScannedImagesPrintable(Collection<ScannedImage> scannedImages)
		{
			_scannedImage.addAll(scannedImages);
		}

		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
				throws PrinterException
		{
			// Returning NO_SUCH_PAGE past the last image tells the print system the document has
			// ended.
			if (pageIndex >= _scannedImage.size())
				return NO_SUCH_PAGE;

			final ScannedImage scannedImage = _scannedImage.get(pageIndex);
			// A null entry also returns NO_SUCH_PAGE, which the print system treats as the end of
			// the document even if images follow it.
			if (scannedImage != null)
			{
				BufferedImage image = scannedImage.getImageProxy().getImage(
						null, Rotation.NONE);
				Graphics2D g2d = (Graphics2D) graphics;

				// The origin moves to the imageable corner first, so the scale applied next works
				// in that translated space.
				g2d.translate(pageFormat.getImageableX(),
						pageFormat.getImageableY());

				// Determine image size for rescaling
				int imageWidth = image.getWidth();
				int imageHeight = image.getHeight();
				// X and Y are scaled separately. For example, a 468x648 point area and a 2550x3300
				// pixel image give about 0.184 and 0.196.
				double scaleX = pageFormat.getImageableWidth() / imageWidth;
				double scaleY = pageFormat.getImageableHeight() / imageHeight;
				g2d.scale(scaleX, scaleY);

				// The graphics already stand at the imageable origin, so the image is drawn there.
				AffineTransform atf = new AffineTransform();

				g2d.drawRenderedImage(image, atf);
				return PAGE_EXISTS;
			}
			else
			{
				return NO_SUCH_PAGE;
			}

		}
	}

	public static void print(ScannedImage scannedImage)
	{
		// A single image is wrapped in a one-element list and printed through the collection
		// overload.
		print(ListX.create(scannedImage));
	}

	public static void print(Collection<ScannedImage> scannedImages)
	{
		try
		{
			HashPrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
			DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
			// The dialog opens at screen position 200,200 with no owner and the default service
			// preselected. It returns null on cancel, and then nothing is printed. The user's
			// choices are collected in pras and passed on to job.print.
			PrintService printService = javax.print.ServiceUI
					.printDialog(null, 200, 200, PrintServiceLookup
							.lookupPrintServices(flavor, pras),
							PrintServiceLookup.lookupDefaultPrintService(),
							flavor, pras);
			if (printService != null)
			{
				DocPrintJob job = printService.createPrintJob();
				ScannedImagesPrintable printable = new ScannedImagesPrintable(scannedImages);
				HashDocAttributeSet docAttributes = new HashDocAttributeSet();
				Doc doc = new SimpleDoc(printable, flavor, docAttributes);

				job.print(doc, pras);
			}

		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}

	}

}
