/*
 * Declares loading from a URL, file or byte stream, saving one or many images, and encoding to
 * bytes; Guice injects JaiTiffReaderWriter by default.
 */
package com.valraria.scanning.device;

import com.valraria.util.Reference;
import com.google.inject.ImplementedBy;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.List;

import net.model3.newfile.File;

@ImplementedBy(JaiTiffReaderWriter.class)
public interface ImageReaderWriter {
    /**
     * Shared holder built with its own JaiTiffReaderWriter, separate from any instance Guice
     * creates.
     */
    public final static Reference<ImageReaderWriter> instance = new Reference<ImageReaderWriter>(new JaiTiffReaderWriter());

    BufferedImage loadImage(URL resource);

    BufferedImage loadImage(File resource);

    BufferedImage loadImage(ByteArrayInputStream input);

    void saveImage(BufferedImage image, File resource);

    void saveImages(List<BufferedImage> images, File file);

    byte[] getImageBytes(BufferedImage image);

}
