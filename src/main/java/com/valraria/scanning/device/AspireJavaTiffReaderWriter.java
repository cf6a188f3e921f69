/*
 * Adapts the Asprise TIFF library to ImageReaderWriter. Loading a URL or File decodes only the
 * first page and converts it to a device-compatible BufferedImage. Saving writes one image to a
 * TIFF file. Library failures are rethrown unchecked, with the file path included on load.
 */
package com.valraria.scanning.device;

import com.asprise.util.tiff.TIFFReader;
import com.asprise.util.tiff.TIFFWriter;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import net.model3.imaging.ImageUtils;
import net.model3.newfile.File;

public class AspireJavaTiffReaderWriter implements ImageReaderWriter {

    public BufferedImage loadImage(URL url) {
        return loadImage(new File(url));
    }

    public BufferedImage loadImage(File file) {
        try {
            // Only page 0 is read, so any later pages of a multipage TIFF are dropped.
            return ImageUtils.toDeviceCompatibleBufferedImage((Image) new TIFFReader(file.asFile()).getPage(0));
        } catch (Exception e) {
            throw new RuntimeException("error loading image " + file.getCanonicalPath(), e);
        }
    }

    public BufferedImage loadImage(ByteArrayInputStream stream) {
        return null;
    }

    public byte[] getImageBytes(BufferedImage image) {
        return null;
    }

    public void saveImage(BufferedImage image, File file) {
        try {
            // preferredResolution is static, so this value stays set for every later TIFFWriter
            // use in the process.
            TIFFWriter.preferredResolution = 300;
            TIFFWriter.createTIFFFromImages(new BufferedImage[] { image }, 1, 4, file.asFile());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void saveImages(List<BufferedImage> images, File file) {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
