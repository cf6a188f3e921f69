/*
 * Implements ImageReaderWriter over Java Image I/O with the JAI TIFF plugin. Loading delegates to
 * ImageIO, which picks a reader by the file's content. Every write path first redraws each image
 * onto a 1-bit black-and-white raster and then encodes it with CCITT T.6 compression, which
 * accepts only bilevel data. saveImage and getImageBytes share writeImage and differ only in where
 * the stream points. saveImages writes all pages into one multipage TIFF.
 */
package com.valraria.scanning.device;

import com.sun.media.imageio.plugins.tiff.TIFFImageWriteParam;
import com.sun.media.imageioimpl.plugins.tiff.TIFFImageWriter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

import net.model3.newfile.File;

public class JaiTiffReaderWriter implements ImageReaderWriter {
    public BufferedImage loadImage(URL url) {
        return loadImage(new File(url));
    }

    public BufferedImage loadImage(File file) {
        try {
            // ImageIO.read returns null rather than throwing when no registered reader recognises
            // the file, so callers can get null here.
            return ImageIO.read(file.asFile());
        } catch (Exception e) {
            throw new RuntimeException("error loading image " + file.getCanonicalPath(), e);
        }
    }

    public BufferedImage loadImage(ByteArrayInputStream inputStream) {
        try {
            return ImageIO.read(inputStream);
        } catch (Exception e) {
            throw new RuntimeException("error loading image from ByteArrayInputStream " + inputStream, e);
        }
    }

    public void saveImage(BufferedImage image, File file) {
        try {
            // try-with-resources closes the file stream after writeImage, which itself never
            // closes it.
            try (ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(file.asFile())) {
                writeImage(image, imageOutputStream);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void saveImages(List<BufferedImage> images, File file) {
        try {
            List<BufferedImage> converted = new ArrayList<BufferedImage>();

            for (BufferedImage bufferedImage : images) {
                int width = bufferedImage.getWidth();
                int height = bufferedImage.getHeight();

                // Palette entry 0 is black and entry 1 is white; drawing a color or gray image
                // onto this binary raster maps each pixel to the nearer of the two.
                byte[] paletteValues = new byte[] { (byte) 0, (byte) 0xFF };
                IndexColorModel colorModel = new IndexColorModel(1, 2, paletteValues, paletteValues, paletteValues);

                BufferedImage gray1bppImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, colorModel);

                Graphics2D graphics = gray1bppImage.createGraphics();
                graphics.drawRenderedImage(bufferedImage, null);
                graphics.dispose();

                converted.add(gray1bppImage);
            }

            // next() throws NoSuchElementException if no TIFF writer is registered, and the cast
            // requires the first writer found to be the JAI TIFFImageWriter.
            TIFFImageWriter writer = (TIFFImageWriter) ImageIO.getImageWritersByFormatName("tiff").next();

            TIFFImageWriteParam p = (TIFFImageWriteParam) writer.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionType("CCITT T.6");

            ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(file.asFile());
            try {
                writer.setOutput(imageOutputStream);
                // prepareWriteSequence must run before writeToSequence; each writeToSequence call
                // then appends one image as a new page, in list order.
                writer.prepareWriteSequence(null);

                for (BufferedImage bufferedImage : converted) {
                    writer.writeToSequence(new IIOImage(bufferedImage, null, null), p);
                }
            } finally {
                // The writer is disposed and the stream closed even when a page fails to encode.
                writer.dispose();
                imageOutputStream.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public byte[] getImageBytes(BufferedImage image) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            try (ImageOutputStream imageOutputStream = ImageIO.createImageOutputStream(outputStream)) {
                writeImage(image, imageOutputStream);
            }
            // The buffer is read only after the ImageOutputStream is closed, so its cached data
            // has already been flushed into outputStream.
            return outputStream.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The caller owns the stream: the writer is bound to it and disposed, but the stream is left
     * open.
     */
    private void writeImage(BufferedImage image, ImageOutputStream imageOutputStream) {
        try {
            int width = image.getWidth();
            int height = image.getHeight();

            byte[] paletteValues = new byte[] { (byte) 0, (byte) 0xFF };
            IndexColorModel colorModel = new IndexColorModel(1, 2, paletteValues, paletteValues, paletteValues);

            BufferedImage gray1bppImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, colorModel);

            Graphics2D graphics = gray1bppImage.createGraphics();
            graphics.drawRenderedImage(image, null);
            graphics.dispose();

            TIFFImageWriter writer = (TIFFImageWriter) ImageIO.getImageWritersByFormatName("tiff").next();

            TIFFImageWriteParam p = (TIFFImageWriteParam) writer.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionType("CCITT T.6");

            writer.setOutput(imageOutputStream);
            writer.write(null, new IIOImage(gray1bppImage, null, null), p);
            writer.dispose();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
