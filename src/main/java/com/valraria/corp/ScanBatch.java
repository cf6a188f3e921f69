/*
 * Persistent scan batch bean mapped to table ESPSCNB, holding its key, location, service date,
 * expected counts, coding flags and stage, along with child collections of patient files, images,
 * notes, transactions and charges. Images, notes and charges are private and are reached only
 * through add/remove/get methods that lock on the list itself, while patient files and
 * transactions are public fields. addPatientFile and getLastVisit create patient files through
 * ScanningDao. ruleManager builds a RuleManager lazily from the location and batch type. Static
 * helpers map an id to a nested image directory and run queries through the current session or
 * ScanningDao.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.rules.RuleManager;
import com.valraria.corp.rules.Stage;
import com.valraria.scanning.dao.ScanningDao;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import net.java.dev.properties.LazyProperty;
import net.java.dev.properties.Property;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.RPropertyImpl;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.ObservableIndexed;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.newfile.Directory;
import net.model3.util.DateX;

@Table(name = "ESPSCNB", prefix = "ED", cacheTimeout="0 seconds")
public class ScanBatch extends BaseBusinessBeanWithAuditTrail<ScanBatch> implements HasCDLEntity {
	/**
	 * Number of trailing digits dropped at each directory level in getImagePath; changing it
	 * changes every computed image path.
	 */
	static final int DIR_DIGIT_INCREMENT = 3;
	
	private static final Log logger = LogHelper.getLog();
	private static final long serialVersionUID = 4926533293962785627L;
	
	/**
	 * Resolves getImagePath(id) under root and creates the whole chain of directories only when
	 * create is true; otherwise the returned Directory may not exist yet.
	 */
	public static Directory getImageDirectory(long id, Directory root, boolean create) {
		Directory ret = new Directory(root, getImagePath(id));
		if (create) {
			ret.makeDirectories();
		}
		
		return ret;
	}

	// Builds nested directories from the id, dropping the last three digits per level and padding with "x"
	public static String getImagePath(long id) {
		// Example for id 1234567 (size 7): the loop yields "1234567/", then "1234xxx/", then
		// "1xxxxxx/", each inserted at the front, giving "1xxxxxx/1234xxx/1234567/"; id 0 gives
		// just "0/".
		String idAsString = String.valueOf(id);
		int size = idAsString.length();
		ArrayList<String> paths = new ArrayList<String>();
		
		while (idAsString.length() > 0) {
			StringBuilder fileName = new StringBuilder(idAsString);
			for (int i = idAsString.length(); i < size; i++) {
				fileName.append("x");
			}
			paths.add(0, fileName.toString() + "/");
			// Clamps to zero so that the last short prefix (fewer than three digits left) becomes
			// the empty string and ends the loop instead of producing a negative substring index.
			idAsString = idAsString.substring(0, (idAsString.length() - DIR_DIGIT_INCREMENT) > 0 ? (idAsString.length() - DIR_DIGIT_INCREMENT) : 0);
		}
		
		StringBuilder ret = new StringBuilder();
		for (String path : paths) {
			ret.append(path);
		}

		return ret.toString();
		
	}

	@Column(name = "EDSCN", key=true) @NotNull public final Property<Long> id = ObservableProperty.create();
	/**
	 * One Location value spans three columns, so the location is read and written as a composite
	 * key.
	 */
	@Column(name = "EDCMP,EDDIV,EDLOS") @NotNull public final Property<Location> location = ObservableProperty.create();
	/**
	 * Defaults to the epoch rather than null, so dateOfServiceString can format a date on a fresh
	 * bean.
	 */
	@Column(name = "EDDOS") @NotNull public final Property<Date> dateOfService = ObservableProperty.create(new Date(0));
	/**
	 * Derived, read-only view with no column: it is recomputed from dateOfService on every get by
	 * joining month, day and year with slashes, so it never goes stale but also can't be set.
	 */
	public final transient RProperty<String> dateOfServiceString = new RPropertyImpl<String>() {
		private static final long serialVersionUID = 7984392125308650701L;

		@Override
		public String get() {
			java.util.Date date = dateOfService.get();
			DateX wrapped = new DateX(date);
			return wrapped.getMonth() + "/" + wrapped.getDay() + "/" + wrapped.getYear();
		}
	};
	/**
	 * The column name carries its own double quotes, so it reaches SQL as a quoted identifier;
	 * expectedVisitCount does the same.
	 */
	@Column(name = "\"ED#PG\"") @NotNull public final Property<Integer> expectedImageCount = ObservableProperty.create(0);
	@Column(name = "EDCOM", length=40) @NotNull public final Property<String> comment = ObservableProperty.create();
	@Column(name = "EDCDR") @NotNull public final Property<Boolean> codingRequired = ObservableProperty.create(false);
	@Column(name = "EDCOD") public final Property<User> coder = ObservableProperty.create();
	@Column(name = "EDBTP") @NotNull public final Property<BatchType> batchType = ObservableProperty.create();
	@Column(name = "EDSTG") @NotNull public final Property<Stage> stage = ObservableProperty.create();
	@Column(name = "\"ED#GR\"") @NotNull public final Property<Integer> expectedVisitCount = ObservableProperty.create(0);

	/**
	 * Marked as the parent side of the "batch-patientFiles" pair; the child PatientFile holds the
	 * matching batch property that addPatientFile sets.
	 */
	@Bidirectional(value = "batch-patientFiles", parent=true) public final ObservableIndexed<PatientFile> patientFiles = ObservableIndexed.create();

	@Column(name = "!EDCMP,!EDDIV,EDDR") public final Property<Doctor> doctor = ObservableProperty.create();
	
	/**
	 * Kept private so every change goes through doAdd/doRemove/doGet and their lock on the list;
	 * only setters are exposed for them in the accessor block below.
	 */
	@Bidirectional(value = "batch-images", parent=true) private final ObservableIndexed<ScannedImage> images = ObservableIndexed.create();
	@Bidirectional(value = "batch-notes", parent=true) private final ObservableIndexed<WorkflowNote> notes = ObservableIndexed.create();
	@Bidirectional(value = "batch-transactions", parent=true) public final ObservableIndexed<PatientFileTransaction> transactions = ObservableIndexed.create();
	@Bidirectional(value = "batch-charges", parent=true) private final ObservableIndexed<CodingCharge> charges = ObservableIndexed.create();

	/**
	 * Built on first read, not at construction, and needs location and batchType set by then,
	 * because init calls location.get().getCDLEntity() and passes the batch type. The new
	 * manager's rule set is loaded with its own rules and linked back to this batch.
	 */
	public final transient Property<RuleManager> ruleManager = new LazyProperty<RuleManager>() {
		private static final long serialVersionUID = -5528477151062325994L;

		@Override public RuleManager init() {
			RuleManager ruleManager = new RuleManager(location.get().getCDLEntity(), batchType.get());
			ruleManager.getRuleSet().rules.set(ruleManager.getRules());
			ruleManager.setScanBatch(ScanBatch.this);
			return ruleManager;
		}
	};

	/**
	 * Binding registers this bean's properties with the container; the static Meta instance below
	 * goes through this same constructor.
	 */
	public ScanBatch() {
		super();
		BeanContainer.bind(this);
	}

	/**
	 * Takes the next control number from ScanningDao before linking, so the patient file has its
	 * id when batch.set runs and when it is inserted. It starts in the ScanningInProgress stage
	 * and is persisted at once.
	 */
	public PatientFile addPatientFile() {
		PatientFile patientFile = new PatientFile();
		patientFile.id.set(ScanningDao.Impl.get().nextControlNumber(PatientFile.class));
		logger.debug("Setting the scan batch on patient file | {}", patientFile.id.get());
		patientFile.batch.set(this);
		logger.debug("Patient File after batch.set | {}",patientFile);
		patientFile.stage.set(Stage.ScanningInProgress.get());
		ScanningDao.Impl.get().insert(patientFile);
		logger.trace("Patient File {} added. Size now {}.", patientFile.id.get(), patientFiles.size());
		return patientFile;
	}
	
	/**
	 * Returns one past the highest page number among images that aren't original documents, or 1
	 * when there are none. Example: non-original pages 1 and 3 plus an original page 7 give 4.
	 */
	public int nextPageNumber() {
		int pageNumber = 0;
		for (ScannedImage image : images) {
			if (!image.getIsOriginalDocument()) {
				if (image.pageNumber.get() > pageNumber) {
					pageNumber = image.pageNumber.get();
				}
			}
		}
		
		return pageNumber + 1;
	}
	
	/**
	 * Synchronized so two callers on an empty batch can't both create a first patient file.
	 */
	public synchronized PatientFile getLastVisit() {
		if (patientFiles.size() == 0) {
			addPatientFile();
		}
		logger.trace("ScanBatch {} current size of patientFiles is {}",this.id.get(), patientFiles.size());
		// Relies on the file created by addPatientFile showing up in patientFiles through the
		// batch link; otherwise get(-1) would throw.
		return patientFiles.get(patientFiles.size() - 1);
	}

	@Override
	public CDLEntity getCDLEntity() {
		return location.get().getCDLEntity();
	}

	<T extends HasPatientFileId> void doAdd(ObservableIndexed<T> list, T t) {
		// A missing or zero patient file id is only logged as an error; the item is still added.
		if (t.getPatientFileId() == null || t.getPatientFileId().equals(new Long(0))) {
			logger.error("adding object without a patient file id  t = {}", t);
		}
		// doAdd, doRemove and doGet all lock on the same list object, so callers from different
		// threads see each list change as a whole.
		synchronized(list) {
			logger.debug("ScanBatch {} added  t = {}", id.get(), t);
			list.add(t);
		}
	}
	
	<T> void doRemove(ObservableIndexed<T> list, T t) {
		synchronized(list) {
			logger.debug("scanbatch = {} removed  t = {}", id.get(), t);
			list.remove(t);
		}
	}
	
	<T> List<T> doGet(ObservableIndexed<T> list) {
		List<T> ret = null;
		synchronized(list) {
			ret = ListX.create(list.get());
		}
		
		return ret;
	}
	
	public void addCharge(CodingCharge codingCharge) {
		doAdd(charges, codingCharge);
	}
	
	public void removeCharge(CodingCharge charge) {
		doRemove(charges, charge);
	}
	
	public List<CodingCharge> getCharges() {
		return doGet(charges);
	}

	public void addImage(ScannedImage image) {
		doAdd(images, image);
	}

	public void removeImage(ScannedImage image) {
		doRemove(images, image);
	}
	
	public List<ScannedImage> getAllImages() {
		return doGet(images);
	}

	/**
	 * Filters on isVisible over the doGet result; getVisibleImageCount applies the same test but
	 * only counts.
	 */
	public List<ScannedImage> getVisibleImages() {
		List<ScannedImage> ret = ListX.create();
		for (ScannedImage image : doGet(images)) {
			if (image.isVisible()) {
				ret.add(image);
			}
		}
		
		return ret;
	}
	
	public int getVisibleImageCount() {
		int count = 0;
		for (ScannedImage image : doGet(images)) {
			if (image.isVisible()) {
				count++;
			}
		}
		
		return count;
	}
	
	public void addNote(WorkflowNote note) {
		doAdd(notes, note);
	}
	
	public void removeNote(WorkflowNote note) {
		doRemove(notes, note);
	}
	
	public List<WorkflowNote> getNotes() {
		return doGet(notes);
	}
	
	/**
	 * Property metadata for this class, taken from the bean container during class initialization.
	 */
	public static final net.java.dev.properties.container.BeanContext $BeanContext = (net.java.dev.properties.container.BeanContext) net.java.dev.properties.container.BeanContainer.get().getContext(ScanBatch.class);
	/**
	 * Each context is looked up by its property name, so each string must match a property
	 * exactly; the audit names through lastChangeTimestamp are not declared in this class.
	 */
	public static final net.java.dev.properties.container.IPropertyContext $visualId = ScanBatch.$BeanContext.getProperty("visualId");
	public static final net.java.dev.properties.container.IPropertyContext $creationUser = ScanBatch.$BeanContext.getProperty("creationUser");
	public static final net.java.dev.properties.container.IPropertyContext $creationDate = ScanBatch.$BeanContext.getProperty("creationDate");
	public static final net.java.dev.properties.container.IPropertyContext $creationTime = ScanBatch.$BeanContext.getProperty("creationTime");
	public static final net.java.dev.properties.container.IPropertyContext $lastChangeUser = ScanBatch.$BeanContext.getProperty("lastChangeUser");
	public static final net.java.dev.properties.container.IPropertyContext $lastChangeDate = ScanBatch.$BeanContext.getProperty("lastChangeDate");
	public static final net.java.dev.properties.container.IPropertyContext $lastChangeTime = ScanBatch.$BeanContext.getProperty("lastChangeTime");
	public static final net.java.dev.properties.container.IPropertyContext $creationTimestamp = ScanBatch.$BeanContext.getProperty("creationTimestamp");
	public static final net.java.dev.properties.container.IPropertyContext $lastChangeTimestamp = ScanBatch.$BeanContext.getProperty("lastChangeTimestamp");
	public static final net.java.dev.properties.container.IPropertyContext $id = ScanBatch.$BeanContext.getProperty("id");
	public static final net.java.dev.properties.container.IPropertyContext $location = ScanBatch.$BeanContext.getProperty("location");
	public static final net.java.dev.properties.container.IPropertyContext $dateOfService = ScanBatch.$BeanContext.getProperty("dateOfService");
	public static final net.java.dev.properties.container.IPropertyContext $dateOfServiceString = ScanBatch.$BeanContext.getProperty("dateOfServiceString");
	public static final net.java.dev.properties.container.IPropertyContext $expectedImageCount = ScanBatch.$BeanContext.getProperty("expectedImageCount");
	public static final net.java.dev.properties.container.IPropertyContext $comment = ScanBatch.$BeanContext.getProperty("comment");
	public static final net.java.dev.properties.container.IPropertyContext $codingRequired = ScanBatch.$BeanContext.getProperty("codingRequired");
	public static final net.java.dev.properties.container.IPropertyContext $coder = ScanBatch.$BeanContext.getProperty("coder");
	public static final net.java.dev.properties.container.IPropertyContext $batchType = ScanBatch.$BeanContext.getProperty("batchType");
	public static final net.java.dev.properties.container.IPropertyContext $stage = ScanBatch.$BeanContext.getProperty("stage");
	public static final net.java.dev.properties.container.IPropertyContext $expectedVisitCount = ScanBatch.$BeanContext.getProperty("expectedVisitCount");
	public static final net.java.dev.properties.container.IPropertyContext $patientFiles = ScanBatch.$BeanContext.getProperty("patientFiles");
	public static final net.java.dev.properties.container.IPropertyContext $doctor = ScanBatch.$BeanContext.getProperty("doctor");
	public static final net.java.dev.properties.container.IPropertyContext $images = ScanBatch.$BeanContext.getProperty("images");
	public static final net.java.dev.properties.container.IPropertyContext $notes = ScanBatch.$BeanContext.getProperty("notes");
	public static final net.java.dev.properties.container.IPropertyContext $transactions = ScanBatch.$BeanContext.getProperty("transactions");
	public static final net.java.dev.properties.container.IPropertyContext $charges = ScanBatch.$BeanContext.getProperty("charges");
	public static final net.java.dev.properties.container.IPropertyContext $ruleManager = ScanBatch.$BeanContext.getProperty("ruleManager");

	/**
	 * Plain bean accessors that delegate to the property fields above.
	 */
	public Long getId() { return id.get(); }
	public void setId(Long newvalue) { id.set(newvalue); }
	public Location getLocation() { return location.get(); }
	public void setLocation(Location newvalue) { location.set(newvalue); }
	public Date getDateOfService() { return dateOfService.get(); }
	public void setDateOfService(Date newvalue) { dateOfService.set(newvalue); }
	public String getDateOfServiceString() { return dateOfServiceString.get(); }
	public Integer getExpectedImageCount() { return expectedImageCount.get(); }
	public void setExpectedImageCount(Integer newvalue) { expectedImageCount.set(newvalue); }
	public String getComment() { return comment.get(); }
	public void setComment(String newvalue) { comment.set(newvalue); }
	public Boolean getCodingRequired() { return codingRequired.get(); }
	public void setCodingRequired(Boolean newvalue) { codingRequired.set(newvalue); }
	public User getCoder() { return coder.get(); }
	public void setCoder(User newvalue) { coder.set(newvalue); }
	public BatchType getBatchType() { return batchType.get(); }
	public void setBatchType(BatchType newvalue) { batchType.set(newvalue); }
	public Stage getStage() { return stage.get(); }
	public void setStage(Stage newvalue) { stage.set(newvalue); }
	public Integer getExpectedVisitCount() { return expectedVisitCount.get(); }
	public void setExpectedVisitCount(Integer newvalue) { expectedVisitCount.set(newvalue); }
	public java.util.List<PatientFile> getPatientFiles() { return patientFiles.get(); }
	public void setPatientFiles(java.util.List<PatientFile> newvalue) { patientFiles.set(newvalue); }
	public Doctor getDoctor() { return doctor.get(); }
	public void setDoctor(Doctor newvalue) { doctor.set(newvalue); }
	/**
	 * Images, notes and charges have setters here but no plain getters; their reads go through
	 * getAllImages, getNotes and getCharges.
	 */
	public void setImages(java.util.List<ScannedImage> newvalue) { images.set(newvalue); }
	public void setNotes(java.util.List<WorkflowNote> newvalue) { notes.set(newvalue); }
	public java.util.List<PatientFileTransaction> getTransactions() { return transactions.get(); }
	public void setTransactions(java.util.List<PatientFileTransaction> newvalue) { transactions.set(newvalue); }
	public void setCharges(java.util.List<CodingCharge> newvalue) { charges.set(newvalue); }
	public RuleManager getRuleManager() { return ruleManager.get(); }
	public void setRuleManager(RuleManager newvalue) { ruleManager.set(newvalue); }

	/**
	 * Shared instance created during class initialization, after $BeanContext and the contexts
	 * above.
	 */
	public static final ScanBatch Meta = new ScanBatch();
	/**
	 * Primary-key lookup and where-clause query run through the session bound to the current
	 * thread by CurrentSession.
	 */
	public static ScanBatch fetchByPk(Long id) { return CurrentSession.get().fetchByPK(ScanBatch.class, id); }
	public static net.java.dev.properties.jdbc.Query<ScanBatch> select(String where, java.lang.Object... params) { return CurrentSession.get().select(ScanBatch.class, where, params); }
	/**
	 * Unlike select, this goes through the injected ScanningDao instead of CurrentSession.
	 */
	public static List<ScanBatch> selectAll() { return DependencyInjector.getInstance(ScanningDao.class).selectAll(ScanBatch.class); }
	/**
	 * Returns the first row that ListX.getFirst yields from the select query.
	 */
	public static ScanBatch fetch(String where, java.lang.Object... params) { return ListX.getFirst(select(where, params)); }
}
