/*
 * Decodes every page of a TIFF file through the JAI TIFFImageReader found among ImageIO's
 * registered TIFF readers. readMultipageTiff collects all pages into a list.
 * readAndProcessMultipageTiff instead hands each page to an ImageProcessor as soon as it is
 * decoded and returns the page count, so pages need not be held together. Failures are wrapped in
 * MultipageTiffException. The constructor is private, so a single shared instance is exposed
 * through a Reference.
 */
package com.valraria.scanning.device;

import com.valraria.util.Reference;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageReader;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.newfile.File;

public class MultipageTiffReader {
    private static final Log logger = LogHelper.getLog(MultipageTiffReader.class);
    public static final Reference<MultipageTiffReader> instance = new Reference<MultipageTiffReader>(new MultipageTiffReader());

    private MultipageTiffReader() {
    }

    public List<BufferedImage> readMultipageTiff(File tiffFile) {
        List<BufferedImage> result = new ArrayList<BufferedImage>();
        ImageInputStream iis = null;
        try {
            Iterator readers = ImageIO.getImageReadersByFormatName("tiff");
            // Readers that are not TIFFImageReader are skipped; if none matches, the loop ends and
            // an empty list is returned.
            while (readers.hasNext()) {
                ImageReader imageReader = (ImageReader) readers.next();
                if (imageReader instanceof TIFFImageReader) {
                    TIFFImageReader reader = (TIFFImageReader) imageReader;
                    iis = ImageIO.createImageInputStream(tiffFile.asFile());

                    reader.setInput(iis);
                    // Passing true lets the reader scan the whole file to count pages, so a
                    // three-page file yields 3 and pages 0 to 2 are read.
                    int numImages = reader.getNumImages(true);
                    logger.trace("Tiff file {} has {} pages.", tiffFile.getCanonicalPath(), numImages);

                    for (int i = 0; i < numImages; i++) {
                        result.add(reader.read(i));
                    }
                }
            }
        } catch (Exception e) {
            throw new MultipageTiffException("error loading image " + tiffFile.getCanonicalPath(), e);
        } finally {
            try {
                // Exceptions from close are ignored, including the NullPointerException raised
                // when no stream was opened.
                iis.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public int readAndProcessMultipageTiff(File tiffFile, ImageProcessor imageProcessor) {
        ImageInputStream iis = null;
        try {
            Iterator readers = ImageIO.getImageReadersByFormatName("tiff");

            while (readers.hasNext()) {
                ImageReader imageReader = (ImageReader) readers.next();
                if (imageReader instanceof TIFFImageReader) {
                    TIFFImageReader reader = (TIFFImageReader) imageReader;

                    iis = ImageIO.createImageInputStream(tiffFile.asFile());

                    reader.setInput(iis);
                    int numImages = reader.getNumImages(true);
                    logger.trace("Tiff file {} has {} pages.", tiffFile.getCanonicalPath(), numImages);

                    for (int i = 0; i < numImages; i++) {
                        logger.debug("processing image {} of {}", i + 1, numImages);
                        // Each page is decoded just before it is passed on, in file order.
                        imageProcessor.processImage(reader.read(i));
                    }
                    // Returns after the first TIFFImageReader, so later matches are never tried.
                    return numImages;
                }
            }
            // Thrown inside the try, so it reaches the caller wrapped in MultipageTiffException.
            throw new RuntimeException("No TIFFImageReader found unable to read " + tiffFile.getCanonicalPath());
        } catch (Exception e) {
            throw new MultipageTiffException(e);
        } finally {
            try {
                iis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callback for readAndProcessMultipageTiff; any exception it throws stops processing and is
     * wrapped in MultipageTiffException.
     */
    public interface ImageProcessor {
        void processImage(BufferedImage image) throws Exception;
    }

    public static class MultipageTiffException extends RuntimeException {
        private static final long serialVersionUID = -7145701447546331061L;

        public MultipageTiffException(Throwable cause) {
            super(cause);
        }

        public MultipageTiffException(String message, Throwable cause) {
            super(message, cause);
        }
    }

}
