/*
 * Contract for a displayable image: full-size and scaled, rotated retrieval, naming, a stored
 * rotation, visibility and the object behind the image.
 */
package com.valraria.core.scanning.gui;

import java.awt.image.BufferedImage;

import net.model3.imaging.Rotation;
import net.model3.imaging.Size;

public interface ImageProxy
{
  public String getCaption();
  
  public BufferedImage getImage();
  
  public BufferedImage findImage();

  public Size getImageSize();

  public boolean getPreserveAspectRatio();

  public String getTitle();

  public BufferedImage getImage(Size size);

  public BufferedImage getImage(Size size, Rotation r);

  public void fullSizeViewEvent();

  public String getUuid();

  public String getQualifiedName();
  
  // the object backing this image, e.g. a ScannedImage
  public Object getReferent();
  
  public boolean visible();
  
  public Rotation getRotation();
  public void setRotation(Rotation r);
}
