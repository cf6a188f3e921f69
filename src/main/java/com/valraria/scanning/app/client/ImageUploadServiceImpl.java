/*
 * Uploads scanned page images held as files in a local queue directory to a remote image provider,
 * deleting each file after a successful upload and moving failures to an .errors subdirectory.
 * Once Guice configuration completes, start schedules a first pass after 15 seconds and a pass
 * every 5 minutes, while queue and tickle submit extra passes. Every pass runs
 * processImageUploadQueue through one shared Runnable, and a ReentrantLock taken with tryLock lets
 * one pass work at a time while others return at once. A separate monitor orders file writes,
 * reads and moves between queue and the uploader.
 */
package com.valraria.scanning.app.client;

import com.valraria.client.tools.SessionIdProvider;
import com.valraria.core.localcacheclient.RemoteImageProvider;
import com.valraria.corp.ScannedImage;
import com.valraria.util.guice.Directories;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.model3.guice.LifeCycleListeners;
import net.model3.lang.StringX;
import net.model3.lang.ThreadScheduler;
import net.model3.lang.TimeDuration;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

@Singleton
public class ImageUploadServiceImpl implements ImageUploadService, LifeCycleListeners.Config, LifeCycleListeners.Destroy
{
	private static final Log logger = LogHelper.getLog();

	@Inject
	SessionIdProvider _sessionIdProvider;

	@Inject
	RemoteImageProvider _imageUploader;

	@Inject
	ThreadScheduler _threadScheduler;

	@Inject
	Directories _directories;

	/**
	 * Queue writes, reads before upload and moves to the error queue all synchronize here, so an
	 * upload doesn't read a file that queue is still writing.
	 */
	final Object _imageReadWriteLock = new Object();
	/**
	 * Held for a whole pass; with tryLock an overlapping pass skips instead of waiting, leaving
	 * the files for the pass already running.
	 */
	final Lock _runningLock = new ReentrantLock();
	/**
	 * Set by start so a second start only logs a warning instead of scheduling the jobs twice.
	 */
	final AtomicBoolean _isRunning = new AtomicBoolean(false);

	@Inject
	private ImageUploadServiceImpl()
	{
	};

	boolean tryToAquireLock()
	{
		boolean result = _runningLock.tryLock();
		logger.debug("tryToAquireLock() => {}", result);
		return result;
	}

	void releaseLock()
	{
		_runningLock.unlock();
		logger.debug("lock released");
	}

	void processImageUploadQueue()
	{
		logger.trace("processing image upload queue");

		// Nothing is uploaded until a session id exists; a blank id ends the pass before the lock
		// is tried, leaving queued files for a later pass.
		String sessionId = _sessionIdProvider.get();

		if (StringX.isBlank(sessionId))
		{
			logger.trace("skipping processing as we don't have a session id yet");
			return;
		}

		if (tryToAquireLock())
		{
			try
			{
				logger.debug("starting main image upload loop");

				Long batchId;

				// Rescans the directory up to 5 times so files queued during a pass are picked up
				// without waiting for the next schedule, stopping as soon as a listing comes back
				// empty.
				for (int i = 0; i < 5; i++)
				{
					List<File> files = _directories.scannedImageUploadQueue().files();

					if (files.isEmpty())
					{
						logger.debug("no files left in queue -- " + _directories.scannedImageUploadQueue());
						break;
					}

					logger.debug("try # {}", i);

					for (File file : files)
					{
						logger.debug("processing " + file.getName());
						batchId = null;

						try
						{
							Long imageId;
							int pageNum;

							// Base names are imageId-pageNum or batchId-imageId-pageNum: 12-345-2
							// gives batch 12, image 345, page 2, while 345-2 must look up its
							// batch; a non-numeric part throws, and the catch below moves the file
							// aside.
							String[] numbers = file.getBaseFilename().split("-");

							if (numbers.length == 2)
							{
								imageId = Long.parseLong(numbers[0]);
								pageNum = Integer.parseInt(numbers[1]);
							}
							else if (numbers.length == 3)
							{
								batchId = Long.parseLong(numbers[0]);
								imageId = Long.parseLong(numbers[1]);
								pageNum = Integer.parseInt(numbers[2]);
							}
							else
							{
								moveToErrorQueue(file);
								throw new RuntimeException("invalid # of parts in " + file.getBaseFilename());
							}

							if (batchId == null)
							{
								ScannedImage scannedImage = ScannedImage.fetchByPk(imageId);

								try
								{
									// A null image or batch throws here and is reported with a
									// clearer message; a null id instead reaches the
									// no-scanned-image branch below.
									batchId = scannedImage.getBatch().getId();
								}
								catch (NullPointerException e)
								{
									moveToErrorQueue(file);
									throw new RuntimeException("unable to get scanned image or batch id from scanned image", e);
								}
							}

							if (batchId != null)
							{
								logger.debug("starting upload of {} - {} bytes", file.getName(), file.length());
								byte[] bytes;

								// Reads under the shared monitor so a concurrent queue call can't
								// be midway through writing the same file.
								synchronized (_imageReadWriteLock)
								{
									bytes = file.readBytes();
								}

								// Re-reads the session id for each file rather than reusing the
								// one checked at the start of the pass.
								sessionId = _sessionIdProvider.get();

								if (_imageUploader != null)
								{
									_imageUploader.uploadImageData(sessionId, batchId, imageId, pageNum, bytes);
									logger.debug("completed upload of {} - {} bytes", file.getName(), file.length());
									// The file is deleted only after uploadImageData returns, so a
									// failed upload leaves it for the catch below to move into
									// .errors.
									file.delete();
								}
								else
								{
									logger.error("image uploader is null this is bad bad bad");
									moveToErrorQueue(file);
								}
							}
							else
							{
								logger.error("no scanned image found for {}", imageId);
								moveToErrorQueue(file);
							}
						}
						catch (Exception e)
						{
							// A failure on one file is logged and that file moved aside, so the
							// loop goes on with the rest of the listing.
							logger.warn("failed to upload {} - {} bytes", file.getName(), file.length(), e);
							moveToErrorQueue(file);
						}
					}
				}
			}
			finally
			{
				// Released in finally so an error escaping the loop doesn't leave the lock held
				// and block every later pass.
				releaseLock();
			}
		}
		else
		{
			logger.debug("skipping processing the running lock is held by another thread");
		}
	}

	public void configComplete() throws Exception
	{
		start();
	}

	@Override
	public void preDestroy() throws Exception
	{
		// Shutdown leaves the scheduled jobs in place; this only logs a warning.
		logger.warn("ImageUploadServiceImpl has a thread and it won't actually shutdown on a guice destroy");
	}

	final void start()
	{
		// getAndSet checks and sets in one atomic step, so two concurrent starts can't both
		// schedule the jobs.
		if (_isRunning.getAndSet(true))
			logger.warn("Another attempt to start the Image Uploader thread has occurred", new RuntimeException("ImageUploader already running"));
		else
		{
			logger.debug("Starting the ImageUploader");
			_threadScheduler.schedule("initial-image-upload-check", new TimeDuration("15 seconds"), _runnable);
			_threadScheduler.scheduleRepeating("image-upload-check", new TimeDuration("5 minutes"), false, _runnable);
		}
	}

	private void moveToErrorQueue(File file)
	{
		logger.error("moving {} to error queue", file);

		try
		{
			Directory errorDir = _directories.scannedImageUploadQueue().subDirectory(".errors");

			synchronized (_imageReadWriteLock)
			{
				File errorFile = errorDir.file(file.getName());
				int count = 0;

				// Picks a free name in .errors: if 12-3.tif is taken it tries 12-3.tif.0, then
				// 12-3.tif.1, and so on, keeping earlier failures with the same name.
				while (errorFile.exists())
				{
					errorFile = errorDir.file(file.getName() + "." + count);
					count += 1;
				}

				// Creates the .errors directory on first use before the move.
				errorFile.getParent().makeDirectories();
				file.moveTo(errorFile);
			}
		}
		catch (Exception e)
		{
			// A failed move is only logged, so the file stays in the queue and is tried again on a
			// later pass.
			logger.error("unable to move file to error queue", e);
		}

	}

	/**
	 * One Runnable shared by both scheduled jobs and tickle, so every trigger goes through
	 * processImageUploadQueue and its lock.
	 */
	private Runnable _runnable = new Runnable()
	{
		public void run()
		{
			processImageUploadQueue();
		}
	};

	public void tickle()
	{
		logger.debug("tickle()");
		_threadScheduler.submit("imageUploadViaTickle", _runnable);
	}

	/**
	 * Writes the bytes to the queue file ScannedImage names for this batch, image and page, then
	 * requests a pass; holding the monitor lets the write finish before any pass reads that file.
	 */
	public void queue(long batchId, long scannedImageId, int pageNum, byte[] bytes)
	{
		synchronized (_imageReadWriteLock)
		{
			ScannedImage.getQueuedFile(batchId, scannedImageId, pageNum).write(bytes);
			tickle();
		}
	}
}
