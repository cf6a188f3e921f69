/*
 * Builds a Swing popup menu for a given image proxy.
 */
package com.valraria.core.scanning.gui;

import javax.swing.JPopupMenu;

public interface ImageProxyPopupFactory
{
  public JPopupMenu createPopup(ImageProxy imageProxy);
}
