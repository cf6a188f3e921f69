/*
 * Persistent bean for one scanned page, mapped to a table through its column annotations, holding
 * its batch, patient file, rotation, page position, version and upload state. The batch id, image
 * id and version decide where the image lives on disk. getImageFile builds that path under the
 * image root and adds the crypto helper's extension when the scanning DAO reports encryption on,
 * while getQueuedFile builds an upload-queue name without it. getImageData reads that file or,
 * when it is absent, downloads through the client scanning DAO and caches the result at the same
 * path. Directories, DAOs and the crypto engine are fetched from the dependency injector on each
 * call rather than held in fields.
 */
package com.valraria.corp;

import com.valraria.core.crypto.CryptoEngine;
import com.valraria.core.crypto.DecryptedData;
import com.valraria.core.crypto.EncryptedData;
import com.valraria.core.scanning.gui.ScannedImageProxy;
import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.orm.RotationHandler;
import com.valraria.corp.orm.Status;
import com.valraria.scanning.app.client.GetImageResult;
import com.valraria.scanning.dao.ClientScanningDao;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.ToStringBuilder;
import com.valraria.util.guice.Directories;

import java.lang.ref.WeakReference;
import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.imaging.Rotation;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

@Table(name = "ESPSCNPD", prefix = "EE", cacheTimeout = "0 seconds")
public class ScannedImage extends BaseBusinessBeanWithStatus<ScannedImage> implements HasCDLEntity, HasPatientFileId
{
	private static final Logger logger = LoggerHelper.getLogger(ScannedImage.class);
	
	private static final long serialVersionUID = 6477460362944289205L;

	@Column(suffix = "DID", key = true)
	@NotNull
	public final Property<Long> id = ObservableProperty.create();

	@Column(suffix = "SCN")
	@Bidirectional("batch-images")
	public final Property<ScanBatch> batch = ObservableProperty.create();

	@Column(suffix = "SGR")
	public final Property<Long> patientFileId = ObservableProperty.create();

	/**
	 * RotationHandler converts the value to and from the column, and new rows start unrotated.
	 */
	@Column(suffix = "ROT", typeHandler = RotationHandler.class)
	@NotNull
	public final Property<Rotation> rotation = ObservableProperty.create(Rotation.NONE);

	/**
	 * Together with totalPages, a new image defaults to page 1 of 1.
	 */
	@Column(suffix = "PAG")
	@NotNull
	public final Property<Integer> pageNumber = ObservableProperty.create(1);
	
	@Column(suffix = "PAGES")
	@NotNull
	public final Property<Integer> totalPages = ObservableProperty.create(1);

	@Column(suffix = "DTP")
	public final Property<DocumentType> documentType = ObservableProperty.create();

	/**
	 * Part of every name built by getImageFile, getQueuedFile and getImageProxyUuid, so a
	 * different value points the bean at a different file and proxy key.
	 */
	@Column(suffix = "VER")
	@NotNull
	private final Property<Integer> version = ObservableProperty.create(0);

	@Column(suffix = "SRDOC")
	@NotNull
	private final Property<Boolean> isOriginalDocument = ObservableProperty.create(false);

	@Column(suffix = "ENCKEY", length = 32)
	@NotNull
	private final Property<String> encryptionKey = ObservableProperty.create("");

	@Column(suffix = "SRDID")
	@NotNull
	private final Property<Long> originalDocument = ObservableProperty.create(0L);

	@Column(suffix = "SRPG")
	@NotNull
	private final Property<Integer> pageNumberInOriginal = ObservableProperty.create(0);

	@Column(suffix = "UP")
	@NotNull
	public final Property<Boolean> uploaded = ObservableProperty.create(false);
	
	@Column(suffix = "MD5", length = 32)
	@NotNull
	public final Property<String> md5 = ObservableProperty.create("");
	
	@Column(suffix = "PREVDID")
	@NotNull
	public final Property<Long> previousVersion = ObservableProperty.create();
	
	@Column(suffix = "SIZE")
	@NotNull
	public final Property<Long> size = ObservableProperty.create(0L);
	
	@Column(suffix = "FILEEXT", length = 10)
	@NotNull
	public final Property<String> fileExtension = ObservableProperty.create("");
	
	@Column(suffix = "FILE", length = 200)
	@NotNull
	public final Property<String> fileName = ObservableProperty.create("");
	
	/**
	 * Cache for getImageProxy, held weakly so the proxy can be collected once nothing else
	 * references it.
	 */
	private WeakReference<ScannedImageProxy> _scannedImageProxyRef;

	public ScannedImage()
	{
		BeanContainer.bind(this);
	}
	
	public ScannedImageProxy getImageProxy()
	{
		ScannedImageProxy scannedImageProxy = null;

		if (_scannedImageProxyRef != null)
			scannedImageProxy = _scannedImageProxyRef.get();

		// Either no proxy was made yet or the old one was collected, so build one and remember it
		// weakly; while any caller still holds it, later calls return that same instance.
		if (scannedImageProxy == null)
		{
			scannedImageProxy = new ScannedImageProxy(this);
			_scannedImageProxyRef = new WeakReference<ScannedImageProxy>(scannedImageProxy);
		}

		return scannedImageProxy;
	}
	
	/**
	 * Builds "<imageId>-<version>.tiff", plus the crypto helper's encrypted-file extension when
	 * encrypted is true; e.g. image 42, version 3, unencrypted gives "42-3.tiff". encrypted is
	 * unboxed, so it must not be null.
	 */
	private static String getImageName(long imageId, int version, Boolean encrypted)
	{
		String extn = "";
		
		if (encrypted)
		{
			extn = getCryptoEngine().getCryptoHelper().getEncryptedFileExtension();
		}

		return imageId + "-" + version + ".tiff" + extn;
	}
	
	public File getImageFile()
	{
		return getImageFile(null);
	}

	/**
	 * A null version means the bean's current version, so files of other versions can be addressed
	 * by passing their number. Without a batch the batch id falls back to 0, which is still handed
	 * to ScanBatch.getImageDirectory.
	 */
	public File getImageFile(Integer version)
	{
		if (version == null)
			version = this.version.get();

		long batchId = 0;

		if (this.batch.get() != null)
			batchId = this.batch.get().id.get();

		return getImageFile(null, batchId, this.id.get(), version);
	}

	/**
	 * Static so a path can be built from ids alone without a loaded bean; a null root means the
	 * injected image root. The encryption setting is read on each call, so the same ids give a
	 * different name if that setting changes.
	 */
	public static File getImageFile(Directory rootDirectory, long batchId, long imageId, int version)
	{
		if (rootDirectory == null)
		{
			rootDirectory = getDirectories().imageRoot();
		}

		Directory directory = ScanBatch.getImageDirectory(batchId, rootDirectory, false);

		File file = new File(directory, getImageName(imageId, version, useImageEncryption()));
		
		logger.debug("getImageFile -- file canonical path=" + file.getCanonicalPath());

		return file;
	}
	
	/**
	 * Asked of the injected ScanningDao on every call; it decides both the file name extension and
	 * whether getImageData encrypts downloaded bytes before caching them.
	 */
	public static Boolean useImageEncryption()
	{
		return DependencyInjector.getInstance(ScanningDao.class).useImageEncryption();
	}
	
	public static CryptoEngine getCryptoEngine()
	{
		return DependencyInjector.getInstance(CryptoEngine.class);
	}
	
	/**
	 * Reads the image from its local file; if the file is missing, fetches it through the client scanning DAO
	 * and stores it locally (encrypted when image encryption is on).
	 * 
	 * @return the image result, or null when there is no local file and no client scanning DAO
	 */
	public GetImageResult getImageData()
	{		
		// The path already carries the encryption extension when encryption is on, so an existing
		// file is returned exactly as stored.
		File imageFile = getImageFile();

		if (imageFile.exists())
		{
			return new GetImageResult(200, imageFile.readBytes());
		}

		// With no client scanning implementation there is nowhere to download from, and the method
		// ends with null.
		if (ClientScanningDao.Impl.get() != null)
		{
			GetImageResult image = DependencyInjector.getInstance(ClientScanningDao.class).getImageData(this);
			
			if (image.getHttpCode() == 200)
			{
				// Encrypting before the write keeps the cached file in line with its encrypted
				// name, and returning the encrypted bytes gives the caller the same form the
				// local-file branch returns on the next call.
				if (useImageEncryption())
				{
					DecryptedData decryptedData = new DecryptedData(image.getBytes());
					EncryptedData encryptedData = getCryptoEngine().encrypt(decryptedData);
					
					imageFile.write(encryptedData.getBytes());
					
					return new GetImageResult(200, encryptedData.getBytes());
				}
					
				// Without encryption the downloaded bytes are cached as they are and the original
				// result is handed back.
				imageFile.write(image.getBytes());
				
				return image;
			}
			else
			{
				// A failed download writes nothing, so the next call tries the download again.
				return image;
			}
		}

		return null;
	}
	
	/**
	 * Scans the batch's patient files for one whose id matches patientFileId and returns null when
	 * none does; a batch and a patient file id must be set.
	 */
	public PatientFile getPatientFile()
	{
		long id = this.getPatientFileId();

		for (PatientFile patientFile : getBatch().getPatientFiles())
		{
			if (patientFile.getId() == id)
				return patientFile;
		}
		
		return null;
	}

	/**
	 * Needs a batch, since its id is read without the null check getImageFile makes.
	 */
	public File getQueuedFile()
	{
		return getQueuedFile(getBatch().getId(), id.get(), version.get());
	}

	/**
	 * Names the file "<batchId>-<imageId>-<version>.tiff" in the upload queue directory, without
	 * any encryption extension; e.g. batch 7, image 42, version 3 gives "7-42-3.tiff".
	 */
	public static File getQueuedFile(long batchId, long imageId, int version)
	{
		return getDirectories().scannedImageUploadQueue().file(batchId + "-" + imageId + "-" + version + ".tiff");
	}
	
	public String getImageProxyUuid()
	{
		// E.g. image 42 at version 3 gives "scannedimage-42-3", so each version gets its own key.
		return "scannedimage-" + id.get() + "-" + version.get();
	}
	
	// ---------------------------------------------------------------------------------------------------------------------
	// HasCDLEntity
	// ---------------------------------------------------------------------------------------------------------------------
	
	@Override
	public CDLEntity getCDLEntity() 
	{
		// Delegates to the batch, so the image must have one.
		return batch.get().getCDLEntity();
	}
	
	// ---------------------------------------------------------------------------------------------------------------------
	// HasPatientFileId
	// ---------------------------------------------------------------------------------------------------------------------
	
	@Override
	public Long getPatientFileId()
	{
		return patientFileId.get();
	}

	@Override
	public void setPatientFile(PatientFile patientFile)
	{
		// Takes both the id and the batch from the patient file so they stay consistent and
		// getPatientFile can find it among that batch's patient files.
		this.patientFileId.set(patientFile.id.get());
		this.batch.set(patientFile.batch.get());
	}
	
	/**
	 * Package-level access to the proxy cache; replacing the reference changes what getImageProxy
	 * returns until that proxy is collected.
	 */
	WeakReference<ScannedImageProxy> getScannedImageProxyRef()
	{
		return _scannedImageProxyRef;
	}
	
	void setScannedImageProxyRef(WeakReference<ScannedImageProxy> scannedImageProxy)
	{
		_scannedImageProxyRef = scannedImageProxy;
	}
	
	public boolean isVisible()
	{
		// Visible only when status is unset or Active, a patient file id is set, and the image is
		// not flagged as an original document, with null counting as not original. E.g. Active,
		// patientFileId 5, isOriginalDocument false gives true; the same with isOriginalDocument
		// true gives false.
		boolean statusHasUploaded = getStatus() == null || getStatus() == Status.Active;
		
		boolean visibleOriginalFlag = getIsOriginalDocument() == null || !getIsOriginalDocument();
		
		boolean hasPatientFileId = getPatientFileId() != null;
		
		return statusHasUploaded && hasPatientFileId && visibleOriginalFlag;
	}
	
	@Override
	public String toString()
	{
		return ToStringBuilder.toString(this, true, id, batch, pageNumber, patientFileId);
	}

	private void setVersion(Integer version)
	{
		this.version.set(version);
	}

	static Directories getDirectories()
	{
		return DependencyInjector.getInstance(Directories.class);
	}

	/**
	 * Property metadata looked up by name from the bean container; each name must match a property
	 * the bean exposes, including ones not declared in this class such as visualId and status.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(ScannedImage.class);
    public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
    public static final IPropertyContext $creationUser = $BeanContext.getProperty("creationUser");
    public static final IPropertyContext $creationDate = $BeanContext.getProperty("creationDate");
    public static final IPropertyContext $creationTime = $BeanContext.getProperty("creationTime");
    public static final IPropertyContext $lastChangeUser = $BeanContext.getProperty("lastChangeUser");
    public static final IPropertyContext $lastChangeDate = $BeanContext.getProperty("lastChangeDate");
    public static final IPropertyContext $lastChangeTime = $BeanContext.getProperty("lastChangeTime");
    public static final IPropertyContext $creationTimestamp = $BeanContext.getProperty("creationTimestamp");
    public static final IPropertyContext $lastChangeTimestamp = $BeanContext.getProperty("lastChangeTimestamp");
    public static final IPropertyContext $status = $BeanContext.getProperty("status");
    public static final IPropertyContext $id = $BeanContext.getProperty("id");
    public static final IPropertyContext $batch = $BeanContext.getProperty("batch");
    public static final IPropertyContext $patientFileId = $BeanContext.getProperty("patientFileId");
    public static final IPropertyContext $rotation = $BeanContext.getProperty("rotation");
    public static final IPropertyContext $pageNumber = $BeanContext.getProperty("pageNumber");
    public static final IPropertyContext $documentType = $BeanContext.getProperty("documentType");
    public static final IPropertyContext $version = $BeanContext.getProperty("version");
    public static final IPropertyContext $isOriginalDocument = $BeanContext.getProperty("isOriginalDocument");
    public static final IPropertyContext $encryptionKey = $BeanContext.getProperty("encryptionKey");
    public static final IPropertyContext $originalDocument = $BeanContext.getProperty("originalDocument");
    public static final IPropertyContext $pageNumberInOriginal = $BeanContext.getProperty("pageNumberInOriginal");
    public static final IPropertyContext $uploaded = $BeanContext.getProperty("uploaded");
    public static final IPropertyContext $md5 = $BeanContext.getProperty("md5");
    public static final IPropertyContext $previousVersion = $BeanContext.getProperty("previousVersion");
    public static final IPropertyContext $size = $BeanContext.getProperty("size");
    public static final IPropertyContext $fileExtension = $BeanContext.getProperty("fileExtension");
    public static final IPropertyContext $fileName = $BeanContext.getProperty("fileName");

    public Long getId()
    {
        return id.get();
    }

    public void setId(Long id)
    {
        this.id.set(id);
    }

    public ScanBatch getBatch()
    {
        return batch.get();
    }

    public void setBatch(ScanBatch batch)
    {
        this.batch.set(batch);
    }

    public void setPatientFileId(Long patientFileId)
    {
        this.patientFileId.set(patientFileId);
    }

    public Rotation getRotation()
    {
        return rotation.get();
    }

    public void setRotation(Rotation rotation)
    {
        this.rotation.set(rotation);
    }

    public Integer getPageNumber()
    {
        return pageNumber.get();
    }

    public void setPageNumber(Integer pageNumber)
    {
        this.pageNumber.set(pageNumber);
    }
    
    public void setTotalPages(Integer totalPages)
    {
        this.totalPages.set(totalPages);
    }

    public DocumentType getDocumentType()
    {
        return documentType.get();
    }

    public void setDocumentType(DocumentType documentType)
    {
        this.documentType.set(documentType);
    }

    public Integer getVersion()
    {
        return version.get();
    }

    public Boolean getIsOriginalDocument()
    {
        return isOriginalDocument.get();
    }

    public void setIsOriginalDocument(Boolean isOriginalDocument)
    {
        this.isOriginalDocument.set(isOriginalDocument);
    }

    public String getEncryptionKey()
    {
        return encryptionKey.get();
    }

    public void setEncryptionKey(String encryptionKey)
    {
        this.encryptionKey.set(encryptionKey);
    }

    public Long getOriginalDocument()
    {
        return originalDocument.get();
    }

    public void setOriginalDocument(Long originalDocument)
    {
        this.originalDocument.set(originalDocument);
    }

    public Integer getPageNumberInOriginal()
    {
        return pageNumberInOriginal.get();
    }
    public Integer getTotalPages()
    {
        return totalPages.get();
    }

    public void setPageNumberInOriginal(Integer pageNumberInOriginal)
    {
        this.pageNumberInOriginal.set(pageNumberInOriginal);
    }

    public Boolean getUploaded()
    {
        return uploaded.get();
    }

    public void setUploaded(Boolean uploaded)
    {
        this.uploaded.set(uploaded);
    }

    public String getMd5()
    {
        return md5.get();
    }

    public void setMd5(String md5)
    {
        this.md5.set(md5);
    }

    public Long getPreviousVersion()
    {
        return previousVersion.get();
    }

    public void setPreviousVersion(Long previousVersion)
    {
        this.previousVersion.set(previousVersion);
    }

    public Long getSize()
    {
        return size.get();
    }

    public void setSize(Long size)
    {
        this.size.set(size);
    }

    public String getFileExtension()
    {
        return fileExtension.get();
    }

    public void setFileExtension(String fileExtension)
    {
        this.fileExtension.set(fileExtension);
    }

    public String getFileName()
    {
        return fileName.get();
    }

    public void setFileName(String fileName)
    {
        this.fileName.set(fileName);
    }

    /**
     * Shared instance built once at class initialisation through the no-argument constructor.
     */
    public static final ScannedImage Meta = new ScannedImage();

    public static ScannedImage fetchByPk(Long id)
    {
        // Loads one row by its id key through the current session.
        return CurrentSession.get().fetchByPK(ScannedImage.class, id);
    }

    public static Query<ScannedImage>  select(String condition, Object... args)
    {
        return CurrentSession.get().select(ScannedImage.class, condition, args);
    }

    public static List<ScannedImage>  selectAll()
    {
        // Goes through the injected ScanningDao rather than the current session used by select and
        // fetchByPk.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(ScannedImage.class);
    }

    public static ScannedImage fetch(String condition, Object... args)
    {
        // Runs the select and hands its result to ListX.getFirst to take the first row.
        return ListX.getFirst(select(condition, args));
    }
}
