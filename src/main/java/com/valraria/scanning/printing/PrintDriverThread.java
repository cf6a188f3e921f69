/*
 * Prints one image file as a single page on the system's default print service. `print` wraps the
 * file in a `PrintMe` printable and makes a service-formatted document named after the file. It
 * asks for fidelity when the service supports it and picks a printable area before submitting the
 * job. The print service then calls back into `PrintMe`, which loads the image, turns it upright
 * if it is wider than tall, and stretches it over the page's imageable area. `main` sets up
 * console logging and prints a fixed sample image.
 */
package com.valraria.scanning.printing;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.DocumentName;
import javax.print.attribute.standard.Fidelity;
import javax.print.attribute.standard.MediaPrintableArea;

import net.model3.imaging.ImageUtils;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.logging.SimpleLoggingConfigurator;
import net.model3.newfile.File;

public class PrintDriverThread
{
   private static final Log LOG = LogHelper.getLog();
   
   
   /**
    * Printable for one image file; the file is loaded again on every `print` callback rather than
    * held in memory.
    */
   class PrintMe implements Printable
   {
      private File imageFile_;


      PrintMe( File imageFile )
      {
         imageFile_ = imageFile;
      }
      
      public int print( Graphics graphics, PageFormat pageFormat, int pageIndex ) 
      {
         // Only page 0 exists, so any other index tells the job the document has ended after one
         // page.
         if ( pageIndex != 0 )
         {
            return NO_SUCH_PAGE;
         }
         
         double x = pageFormat.getImageableX();
         double y = pageFormat.getImageableY();
         double h = pageFormat.getImageableHeight();
         double w = pageFormat.getImageableWidth();
         
         // Only portrait pages are drawn; landscape and reverse landscape reach the default branch
         // and throw.
         switch ( pageFormat.getOrientation() )
         {
            case PageFormat.PORTRAIT:
               BufferedImage image = ImageUtils.loadImage( imageFile_ );
               // rotate landscape images so they fill the portrait page
               if ( image.getWidth() > image.getHeight() )
               {
                  // The unrotated image is flushed once the rotated copy exists, releasing its
                  // resources before drawing.
                  BufferedImage oldImage = image;
                  image = ImageUtils.createRotatedImage( image );
                  oldImage.flush();
               }
               // Width and height are both forced to the imageable area, so the image is stretched
               // rather than scaled with its aspect ratio kept; fractional coordinates are
               // truncated by the int casts.
               graphics.drawImage( image, (int) x, (int) y, (int) w, (int) h, null );
               image.flush();
               return PAGE_EXISTS;
            default:
               throw new RuntimeException( "unsupported page orienation " + pageFormat.getOrientation() );
         }
      }
   }

   public void print( File imageFile ) 
      throws Exception
   {
      LOG.debug( "printing " + imageFile.getName() );
      
      Printable p = new PrintMe( imageFile );
      
      DocAttributeSet docAttrs = new HashDocAttributeSet();
      docAttrs.add( new DocumentName( imageFile.getName(), Locale.getDefault() ) );
      SimpleDoc doc = new SimpleDoc( p, DocFlavor.SERVICE_FORMATTED.PRINTABLE, docAttrs );
      // Returns null when no default printer is configured, and the next call then throws a
      // `NullPointerException`.
      PrintService ps = PrintServiceLookup.lookupDefaultPrintService();
      DocPrintJob printJob = ps.createPrintJob();
      
      PrintRequestAttributeSet prAttrs = new HashPrintRequestAttributeSet();
      // `FIDELITY_TRUE` makes the service reject the job rather than substitute attributes it
      // cannot honour; it is only requested when the service reports the category.
      if ( ps.isAttributeCategorySupported( Fidelity.class ) )
      {
         prAttrs.add( Fidelity.FIDELITY_TRUE );
      }
      setPrintableArea( ps, prAttrs );
      printJob.print( doc, prAttrs );
   }
   

   
   /**
    * Chooses, among the printable areas the service supports, the one with the greatest area whose
    * size is at most 8.5 by 11 inches, adds it to the request, and throws if none qualifies.
    */
   private static void setPrintableArea( PrintService printService, PrintRequestAttributeSet prAttrs )
   {
      Class<MediaPrintableArea> category = MediaPrintableArea.class;
      MediaPrintableArea[] pas = (MediaPrintableArea[]) printService.getSupportedAttributeValues( category, null, null );
      // The largest area that fits a letter page: the whole page, or the page less the margins
      // the printer cannot print on.
      MediaPrintableArea best = null;
      double bestArea = 0;
      for ( int i = 0; i < pas.length; i++ )
      {
         MediaPrintableArea pa = pas[i];
         double x = pa.getWidth( MediaPrintableArea.INCH );
         double y = pa.getHeight( MediaPrintableArea.INCH );
         LOG.debug( "MediaPrintableArea {}x{}", x, y );
         // Example: for supported areas 8.0x10.5 (84 sq in), 8.5x11 (93.5) and 8.5x14 (height over
         // 11, skipped), the 8.5x11 area wins; on equal areas the first one seen is kept because
         // the test is strictly greater.
         if ( x <= 8.5 && y <= 11.0 && x * y > bestArea )
         {
            best = pa;
            bestArea = x * y;
         }
      }
      if ( best != null )
      {
         prAttrs.add( best );
         return;
      }
      
      throw new RuntimeException( "no media printable area found" );
   }
   
   /**
    * Manual entry point that prints a bundled sample image to the default printer with console
    * logging enabled.
    */
   public static void main( String[] args )
      throws Exception
   {
      new SimpleLoggingConfigurator()
         .addConsoleAppender();

      new PrintDriverThread()
         .print( new File( "images/8x11-300dpi-bnw.jpg" ) );   
   }

}
