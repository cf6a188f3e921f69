/*
 * Concrete image proxy for a URL or file that also carries an arbitrary referent object. It always
 * preserves aspect ratio and is always visible. findImage returns the full-size image through the
 * inherited loading and caching.
 */
package com.valraria.core.scanning.gui;

import java.awt.image.BufferedImage;
import java.net.URL;

import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.File;

public class BufferedImageProxy extends AbstractImageProxy
{
  private Object _referent;

  private static final Logger logger = LoggerHelper.getLogger();

  /**
   * Nothing to do here.
   */
  public void fullSizeViewEvent()
  {
    // nothing to do
  }

  /**
   * For a URL source, the qualified name is the uuid.
   */
  public BufferedImageProxy(URL url, String uuid, String title,
      Object referent)
  {
    logger.toString();
    setUuid(uuid);
    setQualifiedName(uuid);
    setImageLocation(url);
    setTitle(title);
    _referent = referent;
  }

  /**
   * The qualified name is the file's canonical path; with no file it stays null, and
   * getQualifiedName then falls back to the uuid.
   */
  public BufferedImageProxy(File file, String uuid, String title,
      Object referent)
  {
    logger.toString();
    setUuid(uuid);
    if (file != null)
    {
      setQualifiedName(file.getCanonicalPath());
    }
    else
    {
      setQualifiedName(null);
    }
    setImageLocation(file);
    setTitle(title);
    _referent = referent;
  }

  public Object getReferent()
  {
    return _referent;
  }

  public boolean getPreserveAspectRatio()
  {
    return true;
  }

  public boolean visible()
  {
    return true;
  }

  public BufferedImage findImage()
  {
    return getImage();
  }
}
