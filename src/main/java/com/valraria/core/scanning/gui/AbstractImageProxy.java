/*
 * Loads a full-size image from a file or, when no file is set, a URL, decrypting files the crypto
 * helper reports as encrypted. Depending on two flags, the loaded image is held strongly, held
 * weakly or not kept at all. Scaled versions are written as thumbnails to the thumbnail directory
 * and read back on later requests. A per-call rotation is applied last. Title, caption and
 * qualified name fall back to the uuid, and subclasses supply the aspect-ratio choice and the
 * remaining interface methods.
 */
package com.valraria.core.scanning.gui;

import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.crypto.DecryptedData;
import com.valraria.core.crypto.EncryptedData;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.guice.Directories;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.imageio.ImageIO;

import net.model3.guice.DependencyInjector;
import net.model3.imaging.ImageUtils;
import net.model3.imaging.Rotation;
import net.model3.imaging.Size;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

public abstract class AbstractImageProxy implements ImageProxy
{
  private static final Logger logger = LoggerHelper.getLogger();

  /**
   * Hides whether the cached image is held strongly or weakly; get can return null after a weakly
   * held image is collected, which makes getImage load it again.
   */
  static interface ImageReferant
  {
    BufferedImage get();
  }

  /**
   * With caching on, true holds the image strongly; false holds it through a WeakReference that
   * the garbage collector may clear.
   */
  private boolean _keepImageInMemory = false;
  /**
   * When false, getImage never stores the image, so every call reloads it from storage.
   */
  private boolean _cacheFullSizeImage = true;

  /**
   * Stays null until the first getImage call that caches.
   */
  private ImageReferant _image;

  private URL _imageLocationAsURL;
  /**
   * Whenever this is non-null it takes precedence, and the URL is then ignored.
   */
  private File _imageLocationAsFile;
  /**
   * Treated as unknown when null or when either dimension is zero.
   */
  private Size _imageSize;
  private String _title;
  private String _caption;
  /**
   * Part of the thumbnail file name, so thumbnails made under different stored rotations don't
   * overwrite each other.
   */
  private Rotation _rotation = Rotation.NONE;
  private String _uuid;
  private String _qualifiedName;

  /**
   * Both collaborators are resolved from the injector when the instance is constructed.
   */
  ScanningDao _scanningDao = DependencyInjector.getInstance(ScanningDao.class);
  CryptoEngine _cryptoEngine = DependencyInjector
      .getInstance(CryptoEngine.class);

  protected BufferedImage createRotatedImage(BufferedImage image, Rotation r)
  {
    return ImageUtils.createRotatedImage(image, r);
  }

  /**
   * The aspect-ratio flag comes from the subclass.
   */
  protected BufferedImage createScaledImage(BufferedImage image, Size size)
  {
    return ImageUtils.createScaledImage(image, size, true, false,
        getPreserveAspectRatio());
  }

  public void setImageLocation(URL imageLocation)
  {
    _imageLocationAsURL = imageLocation;
  }

  public void setImageLocation(File imageLocation)
  {
    _imageLocationAsFile = imageLocation;
  }

  protected void setImageSize(Size imageSize)
  {
    _imageSize = imageSize;
  }

  /**
   * An unknown size is measured from the full-size image, which loads it and may cache it; the
   * result is stored so later calls skip the load.
   */
  public Size getImageSize()
  {
    if ((_imageSize == null) || (_imageSize.getHeight() == 0)
        || (_imageSize.getWidth() == 0))
    {
      _imageSize = new Size(getImage());

    }

    return _imageSize;
  }

  public File getImageLocationAsFile()
  {
    return _imageLocationAsFile;
  }

  /**
   * Loads the given file, or the URL when the file is null, with no fallback; findAndLoadImage
   * uses this for its second attempt, so a failure here ends the search.
   */
  public BufferedImage getLoadImage(File file)
  {
    try
    {
      if (file != null)
      {
        logger.debug("loading image {}", file.getCanonicalPath());
        return findAndLoadImage(file);
      }
      else
      {
        logger.debug("loading image {}", _imageLocationAsURL);
        return findAndLoadImage(_imageLocationAsURL);
      }
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new RuntimeException(e);
    }
  }

  public BufferedImage findAndLoadImage()
  {
    /*
     * The file is loaded as given first. If that fails, the counterpart name
     * is tried: without the encryption extension if the file is encrypted,
     * with it otherwise.
     */
    boolean hasFile;
    File file;
    try
    {
      file = getImageLocationAsFile();
      hasFile = (file != null);
    }
    catch (Exception e)
    {
      logger.error(e);
      throw new RuntimeException(e);
    }
    try
    {
      if (hasFile)
      {
        logger.debug("loading image {}", file.getCanonicalPath());
        return findAndLoadImage(file);
      }
      else
      {
        logger.debug("loading image {}", _imageLocationAsURL);
        return findAndLoadImage(_imageLocationAsURL);
      }
    }
    catch (Exception e)
    {
      // A URL source has no counterpart name, so its failure is rethrown below; for a file, e.g.
      // "a.jpeg" not encrypted, the second try is "a.jpeg" plus the encrypted extension.
      logger.warn("findAndLoadImage -- 1st try failed on", e);
      File otherFile;
      if (hasFile)
      {
        if (_cryptoEngine.getCryptoHelper().isFileEncrypted(file))
        {
          otherFile = new File(_cryptoEngine.getCryptoHelper()
              .getNameWithoutEncryptionExtension(file.getCanonicalPath()));
        }
        else
        {
          otherFile = new File(file.getCanonicalPath()
              + _cryptoEngine.getCryptoHelper().getEncryptedFileExtension());
        }

        return getLoadImage(otherFile);
      }

      logger.error(e);
      throw new RuntimeException(e);
    }
  }

  /**
   * A cached image that is still reachable is returned; otherwise the image is reloaded and
   * re-cached according to the two flags.
   */
  public BufferedImage getImage()
  {
    BufferedImage image = null;
    if (_image != null)
    {
      image = _image.get();
    }

    if (image == null)
    {
      image = findAndLoadImage();

      if (_cacheFullSizeImage)
      {
        if (_keepImageInMemory)
        {
          final BufferedImage cachedImage = image;
          _image = new ImageReferant()
          {
            public BufferedImage get()
            {
              return cachedImage;
            }
          };
        }
        else
        {
          final WeakReference<BufferedImage> gcableReference = new WeakReference<BufferedImage>(image);
          _image = new ImageReferant()
          {
            public BufferedImage get()
            {
              return gcableReference.get();
            }
          };
        }
      }
    }

    return image;
  }

  public BufferedImage getImage(Size size)
  {
    return getImage(size, Rotation.NONE);
  }

  /**
   * A null size returns the full image. Otherwise a missing thumbnail is scaled from the full
   * image and saved, so the next call with the same size and stored rotation reads the file
   * instead. The per-call rotation r is not part of the thumbnail name and is reapplied on every
   * call.
   */
  public BufferedImage getImage(Size size, Rotation r)
  {
    BufferedImage image;

    logger.debug("getting image {} size {} rotation {}", getUuid(), size, r);
    if (size == null)
    {
      image = getImage();
    }
    else
    {
      File file = getCachedFile(size);
      if (!file.exists())
      {
        logger.debug("scaling original image thumbnail doesn't exist");
        image = createScaledImage(getImage(), size);
        writeThumbnail(size, file, image);
      }
      else
      {
        logger.debug("loading thumbnail");
        image = findAndLoadImage(file);
      }
    }

    if ((r != null) && (r != Rotation.NONE))
    {
      logger.debug("rotating image");
      image = createRotatedImage(image, r);
    }

    logger.debug("completed getting image {} size {} rotation {}", getUuid(),
        size, r);

    return image;
  }

  /**
   * The file's own name decides decryption; an encrypted file is read into memory whole,
   * decrypted, then decoded, and ImageIO.read returns null rather than throwing when no reader
   * recognises the data.
   */
  protected BufferedImage findAndLoadImage(File file)
  {
    logger.debug("findAndLoadImage -- file=" + file.getCanonicalPath());
    try
    {
      if (_cryptoEngine.getCryptoHelper().isFileEncrypted(file))
      {
        EncryptedData encryptedData = new EncryptedData(file.readBytes());
        DecryptedData decryptedData = _cryptoEngine.decrypt(encryptedData);
        InputStream inputStream = new ByteArrayInputStream(decryptedData
            .getBytes());
        return ImageIO.read(inputStream);
      }
      else
      {
        return ImageIO.read(file.asFile());
      }
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  protected BufferedImage findAndLoadImage(URL url)
  {
    try
    {
      return ImageIO.read(url);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * With encryption on, the image is encoded in memory, encrypted and written under the file name
   * plus the encrypted extension, unless the name already counts as encrypted; thumbnail names
   * from getCachedFile already carry that extension, so they are written as given.
   */
  protected void saveImage(BufferedImage image, File file) throws Exception
  {
    if (_scanningDao.useImageEncryption())
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(image, getImageIoFormatName(), out);
      out.flush();
      byte[] imageBytes = out.toByteArray();
      EncryptedData encryptedData = _cryptoEngine.encrypt(new DecryptedData(
          imageBytes));
      String encryptionExtension = "";
      if (!_cryptoEngine.getCryptoHelper().isFileEncrypted(file))
      {
        encryptionExtension = _cryptoEngine.getCryptoHelper()
            .getEncryptedFileExtension();
      }
      File encryptedFile = new File(file.getCanonicalPath() + encryptionExtension);
      encryptedFile.write(encryptedData.getBytes());
      out.close();
    }
    else
    {
      ImageIO.write(image, getImageIoFormatName(), file.asCanonicalFile());
    }
  }

  protected void writeThumbnail(Size size, File file, BufferedImage image)
  {
    try
    {
      saveImage(image, file);
    }
    catch (Exception exception)
    {
      // The message carries the size and qualified name to identify which thumbnail failed.
      throw new RuntimeException("error creating thumbnail " + size + " for "
          + getQualifiedName(), exception);
    }
  }

  /**
   * Names thumbnail files, while getImageIoFormatName picks the ImageIO writer; the two are kept
   * equal so that a file's name matches its content.
   */
  protected String getFileExtension()
  {
    return "jpeg";
  }

  protected String getImageIoFormatName()
  {
    return "jpeg";
  }

  /**
   * The name is uuid, stored rotation and size joined by hyphens, plus ".jpeg", with the encrypted
   * extension added when the DAO enables encryption; this must agree with how saveImage names the
   * file it writes.
   */
  protected File getCachedFile(Size size)
  {
    String filename = getUuid() + "-" + getRotation() + "-" + size + "."
        + getFileExtension();
    if (_scanningDao.useImageEncryption())
    {
      filename += _cryptoEngine.getCryptoHelper().getEncryptedFileExtension();
    }
    return getThumbnailDirectory().file(filename);
  }

  /**
   * Looked up from the injector on each call.
   */
  public static Directory getThumbnailDirectory()
  {
    Directories directories = DependencyInjector.getInstance(Directories.class);
    return directories.thumbnails();
  }

  public String getUuid()
  {
    return _uuid;
  }

  public void setUuid(String uuid)
  {
    _uuid = uuid;
  }

  /**
   * Defaults to the uuid on first read and keeps it; if the uuid is still null then, the name
   * stays null and the default is retried on the next call.
   */
  public String getQualifiedName()
  {
    if (_qualifiedName == null)
    {
      _qualifiedName = getUuid();
    }
    
    return _qualifiedName;
  }

  public void setQualifiedName(String qualifiedName)
  {
    _qualifiedName = qualifiedName;
  }

  /**
   * Falls back to the current uuid each time without storing it.
   */
  public String getTitle()
  {
    if (_title == null)
    {
      return getUuid();
    }
    else
    {
      return _title;
    }
  }

  public void setTitle(String title)
  {
    _title = title;
  }

  /**
   * Copies the title on first read, so later title changes don't reach an unset caption once it
   * has been read.
   */
  public String getCaption()
  {
    if (_caption == null)
    {
      setCaption(getTitle());
    }
    
    return _caption;
  }

  public void setCaption(String caption)
  {
    _caption = caption;
  }

  public Rotation getRotation()
  {
    return _rotation;
  }

  public void setRotation(Rotation rotation)
  {
    _rotation = rotation;
  }

  public void setKeepImageInMemory(boolean keepImageInMemory)
  {
    _keepImageInMemory = keepImageInMemory;
  }

  public void setCacheFullSizeImage(boolean cacheFullSizeImage)
  {
    _cacheFullSizeImage = cacheFullSizeImage;
  }

}
