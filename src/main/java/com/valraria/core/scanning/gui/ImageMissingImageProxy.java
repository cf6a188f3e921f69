/*
 * Wraps another proxy and forwards image, naming, size and rotation calls to it, while reporting
 * the given scanned image as its referent and always counting as visible. findImage goes through
 * this class's getImage to the delegate's getImage, not to the delegate's findImage.
 */
package com.valraria.core.scanning.gui;

import com.valraria.corp.ScannedImage;

import java.awt.image.BufferedImage;

import net.model3.imaging.Rotation;
import net.model3.imaging.Size;

public class ImageMissingImageProxy implements ImageProxy
{

  private ScannedImage _scannedImage;
  private ImageProxy _delegate;

  /**
   * Neither argument is checked; a null delegate fails with a NullPointerException on the first
   * forwarded call.
   */
  public ImageMissingImageProxy(ScannedImage scannedImage, ImageProxy proxy)
  {
    _scannedImage = scannedImage;
    _delegate = proxy;
  }

  public void fullSizeViewEvent()
  {
    _delegate.fullSizeViewEvent();
  }

  public String getCaption()
  {
    return _delegate.getCaption();
  }

  public BufferedImage getImage()
  {
    return _delegate.getImage();
  }

  public BufferedImage findImage()
  {
    return getImage();
  }

  public BufferedImage getImage(Size size, Rotation rotation)
  {
    return _delegate.getImage(size, rotation);
  }

  public BufferedImage getImage(Size size)
  {
    return _delegate.getImage(size);
  }

  public Size getImageSize()
  {
    return _delegate.getImageSize();
  }

  public boolean getPreserveAspectRatio()
  {
    return _delegate.getPreserveAspectRatio();
  }

  public String getQualifiedName()
  {
    return _delegate.getQualifiedName();
  }

  /**
   * Returns the wrapped scanned image, not the delegate's referent.
   */
  public Object getReferent()
  {
    return _scannedImage;
  }

  public Rotation getRotation()
  {
    return _delegate.getRotation();
  }

  public String getTitle()
  {
    return _delegate.getTitle();
  }

  public String getUuid()
  {
    return _delegate.getUuid();
  }

  public boolean visible()
  {
    return true;
  }

  public void setRotation(Rotation r)
  {
    _delegate.setRotation(r);
  }
}
