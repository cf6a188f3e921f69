/*
 * Shows one scanned page in a Swing image viewer, serving a bundled placeholder picture until the
 * page file exists in the local cache and then the real image. The first image request while no
 * file is cached queues a background download on a shared scheduler; once that attempt ends, the
 * placeholder is chosen from the server reply and the upload flag. Registered listeners are told
 * when the image or its rotation changes. The class also decrypts cached files when loading them,
 * writes rotation changes and full-size views back through the scanning DAO, and scales and
 * rotates pages into 1-bit images.
 */
package com.valraria.core.scanning.gui;

import com.valraria.core.crypto.DecryptedData;
import com.valraria.core.crypto.EncryptedData;
import com.valraria.core.util.DeployEdgeProperties;
import com.valraria.corp.ScannedImage;
import com.valraria.corp.ScannedImageView;
import com.valraria.scanning.app.client.GetImageResult;
import com.valraria.scanning.dao.DaoBackgroundExecutor;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.scanning.device.ImageReaderWriter;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.imaging.Rotation;
import net.model3.imaging.Size;
import net.model3.lang.ThreadScheduler;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.File;

public class ScannedImageProxy extends BufferedImageProxy {
	
	/**
	 * Shared by every instance; createScaledImage adds these hints so pages are scaled with
	 * bilinear interpolation.
	 */
	private static Map<Object, Object> scaleImageRenderingHints_ = new HashMap<>();
	
	static
	{
		scaleImageRenderingHints_.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
	}
	
	private static final Logger logger = LoggerHelper.getLogger(ScannedImageProxy.class);
	private static ThreadScheduler _backgoundDownloadScheduler;
	
	/**
	 * Creates one scheduler for all proxies on first use, with its thread count taken from
	 * DeployEdgeProperties. The null check is repeated inside the class lock so two threads that
	 * both saw null do not each create one.
	 */
	public static ThreadScheduler getBackgoundDownloadScheduler()
	{
		if (_backgoundDownloadScheduler == null) 
		{
			synchronized(ScannedImageProxy.class)
			{
				if (_backgoundDownloadScheduler == null) 
				{
        			_backgoundDownloadScheduler = new ThreadScheduler(DependencyInjector.getInstance(DeployEdgeProperties.class).getThumbnailThreadCount(), true);
				}
			}
		}
		
		return _backgoundDownloadScheduler;
	}
	
	/**
	 * The four placeholder proxies below are shared by all instances and kept in memory, so a
	 * placeholder is loaded once and not re-read from the classpath each time it is shown.
	 */
	public static final BufferedImageProxy _imageNotFoundImageProxy; 
	static
	{
		URL url = Thread.currentThread().getContextClassLoader().getResource("_image-not-found.jpg");
		_imageNotFoundImageProxy = new BufferedImageProxy(url, "image-not-found", "", null);
		_imageNotFoundImageProxy.setKeepImageInMemory(true);
	}

	public static final BufferedImageProxy _imageNotUploadedImageProxy; 
	static
	{
		URL url = Thread.currentThread().getContextClassLoader().getResource("_image-not-uploaded-yet.jpg");
		_imageNotUploadedImageProxy = new BufferedImageProxy(url, "image-not-uploaded", "", null);
		_imageNotUploadedImageProxy.setKeepImageInMemory(true);
	}

	public static final BufferedImageProxy _imageDownloadingImageProxy; 
	static
	{
		URL url = Thread.currentThread().getContextClassLoader().getResource("_image-is-downloading.jpg");
		_imageDownloadingImageProxy = new BufferedImageProxy(url, "image-is-downloading", "", null);
		_imageDownloadingImageProxy.setKeepImageInMemory(true);
	}

	public static final BufferedImageProxy _imageBeingUnarchivedImageProxy; 
	static
	{
		URL url = Thread.currentThread().getContextClassLoader().getResource("_image-being-unarchived.jpg");
		_imageBeingUnarchivedImageProxy = new BufferedImageProxy(url, "image-being-unarchived", "", null);
		_imageBeingUnarchivedImageProxy.setKeepImageInMemory(true);
	}

	public static interface ProxyListener
	{
		public void imageHasChanged();
	}
	
	enum ImageTransferState
	{
		GotIt, 
		TriedDownloading,
		Downloading
	}

	/**
	 * Listeners are held weakly, so a listener nobody else references can vanish at any time;
	 * cleared entries are pruned during notify and remove.
	 */
	private List<WeakReference<ProxyListener>> _listeners = Collections.synchronizedList(new ArrayList<WeakReference<ProxyListener>>());
	private ScannedImage _scannedImage; 
	private ImageTransferState _imageTransferState;
	private Rotation _rotation;
	final ReentrantLock _downloadLock = new ReentrantLock();
	private ImageProxy _proxyImage;
	
	/**
	 * The starting placeholder reads "downloading" if the page was uploaded and "not uploaded"
	 * otherwise. The state starts as Downloading so the first image request without a cached file
	 * schedules a download.
	 */
	public ScannedImageProxy(ScannedImage scannedImage) 
	{
		super((File)null, null, "", scannedImage);
		_scannedImage = scannedImage;

		if (_scannedImage.uploaded.get())
		{
			_proxyImage = new ImageMissingImageProxy(_scannedImage, _imageDownloadingImageProxy);
		}
		else
		{
			_proxyImage = new ImageMissingImageProxy(_scannedImage, _imageNotUploadedImageProxy);
		}
		
		_imageTransferState = ImageTransferState.Downloading;
		setCacheFullSizeImage(false);
	}
	
	public boolean existsInLocalCache()
	{
		return _scannedImage.getImageFile().exists();
	}

	/**
	 * Checks the cache before queueing. Inside the task, tryLock makes a second task that overlaps
	 * a running one return without doing anything, and the cache is checked again after the lock
	 * is taken because an earlier task may already have fetched the file.
	 */
	public void scheduleDownload() 
	{
		if (!existsInLocalCache())
		{
			logger.debug("scheduling download for scanned image {}", _scannedImage.id.get());
			
			Runnable runnable = new Runnable() {
				
				@Override
				public void run() 
				{
					if (_downloadLock.tryLock())
					{
						try {
							Long scannedImageId = _scannedImage.getId();
			
							if (!existsInLocalCache())
							{
								logger.debug("downloading image {}", scannedImageId);
								GetImageResult imageResult = _scannedImage.getImageData();
								
								// If the file is still not in the cache after getImageData, the
								// attempt counts as failed. For example, a reply with code 440
								// selects the unarchiving placeholder, whatever the upload flag
								// says.
								if (!existsInLocalCache())
								{
									// a failed download is not retried
									_imageTransferState = ImageTransferState.TriedDownloading;
									ImageProxy previousProxy = _proxyImage;
									logger.debug("image {} NOT successfully downloaded", scannedImageId);
									// HTTP 440: the image is archived and is being restored
									if (imageResult != null && imageResult.getHttpCode() == 440)
									{
										_proxyImage = new ImageMissingImageProxy(_scannedImage, _imageBeingUnarchivedImageProxy); 
									}
									else if (_scannedImage.uploaded.get())
									{
										_proxyImage = new ImageMissingImageProxy(_scannedImage, _imageNotFoundImageProxy); 
									}
									else
									{
										_proxyImage = new ImageMissingImageProxy(_scannedImage, _imageNotUploadedImageProxy); 
									}
									
									if (previousProxy != _proxyImage)
									{
										notifyListeners();
									}
								}
								else
								{
									logger.debug("image {} successfully downloaded", scannedImageId);
								}
								
							}
							
							notifyListeners();
							
						}
						finally
						{
							_downloadLock.unlock();
						}
					}
				}
			};
			
			getBackgoundDownloadScheduler().submit("thumbnail_downloader", runnable);
		}
	}
	
	/**
	 * Walks a snapshot of the listener list, so adding or removing a listener during the pass does
	 * not disturb the loop. The snapshot is reversed, so the most recently added listener hears
	 * first.
	 */
	public void notifyListeners() 
	{
		Runnable r = new Runnable() {
			
			@Override
			public void run()
			{
				List<WeakReference<ProxyListener>> list = ListX.create(_listeners);
				Collections.reverse(list);
				
				for(WeakReference<ProxyListener> weakRef : list)
				{
					ProxyListener listener = weakRef.get();
					if (listener == null)
					{
						_listeners.remove(weakRef);
					}
					else
					{
						listener.imageHasChanged();
					}
				}
			}
		};
		
		// On the Swing event thread the pass goes to DaoBackgroundExecutor instead of running
		// inline; on any other thread it runs on the caller's thread.
		if (SwingUtilities.isEventDispatchThread())
		{
			DaoBackgroundExecutor.execute(r);
		}
		else
		{
			r.run();
		}
	}

	/**
	 * Removes every entry that refers to this listener, along with any entries whose referent has
	 * been collected.
	 */
	public void removeListener(ProxyListener listener) 
	{
		List<WeakReference<ProxyListener>> list = ListX.create(_listeners);
		for(WeakReference<ProxyListener> weakRef : list)
		{
			ProxyListener  ml = weakRef.get();
			if (ml == null || ml == listener)
			{
				_listeners.remove(weakRef);
			}
		}		
	}

	public void addListener(ProxyListener listener) {
		_listeners.add(new WeakReference<ProxyListener>(listener));
	}

	@Override
	public String getTitle() {
		StringBuilder builder = new StringBuilder();
		builder.append("Image " + _scannedImage.id.get());

		return builder.toString();
	}
	
	@Override
	public void fullSizeViewEvent() {
		// Records a ScannedImageView row through the DAO on a background task, keeping the
		// database insert out of the caller's path.
		DaoBackgroundExecutor.executeInGuiBackground(new Runnable() {
			@Override
			public void run() 
			{
				ScanningDao dao = ScanningDao.Impl.get();
				dao.insert(new ScannedImageView(_scannedImage));
			}
		});
	}

	@Override
	public Rotation getRotation() 
	{
		// Read once from the scanned image and cached; later changes come only through
		// setRotation.
		if (_rotation == null)
		{
			_rotation = _scannedImage.rotation.get();
		}
		
		return _rotation;
	}

	@Override
	public void setRotation(Rotation rotation) 
	{
		setRotation(rotation, true);
	}

	/**
	 * With saveImageToDisk false, only the in-memory _rotation changes. With true, the rotation is
	 * also set on the scanned image and the record is updated through the DAO in the background.
	 * Listeners are notified in both cases.
	 */
	public void setRotation(Rotation rotation, boolean saveImageToDisk)
	{
		_rotation = rotation;
		
		if (saveImageToDisk)
		{
			_scannedImage.rotation.set(rotation);
			
			DaoBackgroundExecutor.executeInGuiBackground(new Runnable() { 
					public void run()
					{
						ScanningDao dao = ScanningDao.Impl.get();
						dao.update(_scannedImage);
					}
			});
		}
		
		notifyListeners();
	}

	@Override
	public String getCaption() {
		StringBuilder builder = new StringBuilder();
		// The html wrapper lets a Swing label show page and patient file on two lines.
		builder.append("<html>");
		builder.append("Page " + _scannedImage.pageNumber.get() + "<br>");
		builder.append("Patient File " + _scannedImage.patientFileId.get() + "<br>");
		builder.append("</html>");
		
		return builder.toString();
	}

	@Override
	public BufferedImage getImage(Size defaultSize) 
	{
		if (_scannedImage.getImageFile().exists())
		{
			// The stored rotation from the scanned image is passed here, not the _rotation field,
			// so a rotation set with saveImageToDisk false does not affect this path.
			return super.getImage(defaultSize, _scannedImage.rotation.get());
		}
		else
		{
			// After a failed attempt the state is TriedDownloading, so no further downloads are
			// scheduled and the chosen placeholder keeps being returned.
			if (_imageTransferState == ImageTransferState.Downloading)
			{
				scheduleDownload();
			}
			
			return _proxyImage.getImage(defaultSize);
		}
	}

	@Override
	public final BufferedImage findImage() 
	{
		// Like getImage, the local file is checked first; only while it is absent is the current
		// placeholder image returned.
		if (_scannedImage.getImageFile().exists())
		{
			return super.findImage();
		}
		
		if (_imageTransferState == ImageTransferState.Downloading)
		{
			scheduleDownload();
		}
		
		return _proxyImage.getImage();
	}
	
	@Override
	public final BufferedImage getImage() 
	{
		if (_scannedImage.getImageFile().exists())
		{
			return super.getImage();
		}
		else
		{
			if (_imageTransferState == ImageTransferState.Downloading)
			{
				scheduleDownload();
			}
			
			return _proxyImage.getImage();
		}
	}
	
	@Override
	protected BufferedImage findAndLoadImage(File cacheFile) 
	{
		// getCanonicalPath is evaluated for the log message even when debug logging is off.
		logger.debug("findAndLoadImage -- file=" + cacheFile.getCanonicalPath());
		
		// An encrypted cache file is read and decrypted fully in memory before decoding; a plain
		// file is decoded straight from disk.
		if (_cryptoEngine.getCryptoHelper().isFileEncrypted(cacheFile))
		{
			EncryptedData encryptedData = new EncryptedData(cacheFile.readBytes());
			DecryptedData decryptedData = _cryptoEngine.decrypt(encryptedData);
			ByteArrayInputStream bais = new ByteArrayInputStream(decryptedData.getBytes());
			return ImageReaderWriter.instance.get().loadImage(bais);
		}
		else
		{
			return ImageReaderWriter.instance.get().loadImage(cacheFile);
		}
	}
	
	@Override
	protected void saveImage(BufferedImage image, File file) throws Exception
	{
		super.saveImage(image, file);
	}

	public ScannedImage getScannedImage() 
	{
		return _scannedImage;
	}

	@Override
	protected BufferedImage createScaledImage(BufferedImage image, Size size) 
	{
		// This flag is never changed, so the source image is always flushed after scaling.
		boolean shouldFlush = true;
		
		boolean preserveAspectRatio = getPreserveAspectRatio();

		Size imageSize = new Size(image);
	    // With aspect preservation on, the requested size is replaced by createAspected against
	    // the source dimensions before the target is allocated.
	    if (preserveAspectRatio)
		{
			size = size.createAspected(imageSize, true);
		}
	    
        // TYPE_BYTE_BINARY gives a 1-bit black-and-white result, so colour and grey tones in the
        // source are reduced to two levels.
        BufferedImage trimmedImage = new BufferedImage(size.getWidth(), size.getHeight(), BufferedImage.TYPE_BYTE_BINARY);

        Graphics2D trimmedImageGraphics = trimmedImage.createGraphics();
        trimmedImageGraphics.addRenderingHints(scaleImageRenderingHints_);
        
        trimmedImageGraphics.drawImage(image,
                                       0,
                                       0,
                                       size.getWidth(),
                                       size.getHeight(),
                                       null);
        
        trimmedImageGraphics.dispose();
        
        if (shouldFlush)
        {
        	image.flush();
        }
        
        return trimmedImage;
	}
	
	@Override
	protected BufferedImage createRotatedImage(BufferedImage image, Rotation rotation) 
	{
		// Rotation.NONE returns the same instance, so the caller gets the input image back and not
		// a copy.
		if (rotation == Rotation.NONE)
		{
			return image;
		}

		int originalImageHeight = image.getHeight(null);
		int originalImageWidth = image.getWidth(null);

		int imageHeight;
		int imageWidth;
	
		// Quarter turns swap width and height. For example, a page 100 wide and 200 tall gets a
		// canvas 200 wide and 100 tall.
		if (rotation == Rotation.NINETY || rotation == Rotation.TWO_SEVENTY)
		{
			imageHeight = originalImageWidth;
			imageWidth = originalImageHeight;
		}
		else
		{
			imageHeight = originalImageHeight;
			imageWidth = originalImageWidth;
		}
		
        BufferedImage rotatedImage = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_BYTE_BINARY);
		
		Graphics2D g = rotatedImage.createGraphics();
		
		// Pivoting a quarter turn at (h/2, h/2) for ninety degrees, or at (w/2, w/2) for two
		// seventy, lands the drawn pixels inside the swapped canvas. With the 100 by 200 page, the
		// pivot for ninety degrees is (100, 100).
		if (rotation == Rotation.NINETY)
		{
			g.rotate(rotation.getRadians(), originalImageHeight/2, originalImageHeight/2);
		}
		else if (rotation == Rotation.ONE_EIGHTY)
		{
			g.rotate(rotation.getRadians(), originalImageWidth/2, originalImageHeight/2);
		}
		else if(rotation == Rotation.TWO_SEVENTY)
		{
			g.rotate(rotation.getRadians(), originalImageWidth/2, originalImageWidth/2);
		}
		
		g.drawImage(image, 0, 0, null);
		g.dispose();
		
		return rotatedImage;
	}
	
	@Override
	public String getUuid() {
		// The qualified name returns this same value, so both identify a proxy by the scanned
		// image's proxy UUID.
		return _scannedImage.getImageProxyUuid();
	}

	@Override
	protected String getFileExtension() {
		return "tiff";
	}

	@Override
	public boolean visible() 
	{
		// Visibility follows the scanned image's active flag.
		return _scannedImage.isActive();
	}

	@Override
	public String getQualifiedName() {
		return getUuid();
	}

	@Override
	public File getImageLocationAsFile() {
		return this._scannedImage.getImageFile();
	}
}
