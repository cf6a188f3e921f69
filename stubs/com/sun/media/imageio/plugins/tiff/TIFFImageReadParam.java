// Stand-in for com.sun.media.imageio.plugins.tiff.TIFFImageReadParam (JAI Image I/O, not served by any registry):
// the read parameters of the JAI-typed TIFF reader; the JDK's TIFF reader honours the standard ImageReadParam settings.
package com.sun.media.imageio.plugins.tiff;

import javax.imageio.ImageReadParam;

/**
 * Empty in this stub. JAI's class adds TIFF-specific settings, such as a decompressor.
 */
public class TIFFImageReadParam extends ImageReadParam
{
}
