/*
 * A persistent bean for one patient file within a scan batch: it holds the patient's identity and
 * encounter numbers, the workflow stage, and the users who worked on the file at each stage. It
 * keeps no lists of its own. Images, notes, transactions and charges are read from the owning
 * batch and filtered by this file's id through getInstances. Rule lookup, CDL entity, company and
 * database are also reached through the batch, so most methods need batch to be set first. The
 * static contexts, Meta and the query helpers give callers access to the bean container and the
 * current session.
 */
package com.valraria.corp;

import com.valraria.core.scanning.gui.ImageProxy;
import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.rules.Rule;
import com.valraria.corp.rules.RuleManager;
import com.valraria.corp.rules.Stage;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.ToStringBuilder;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.RPropertyImpl;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.java.dev.properties.jdbc.QueryForString;
import net.java.dev.properties.util.BeanComparator;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

@Table(name = "ESPSCNPH", prefix = "EV", cacheTimeout = "0 seconds")
public class PatientFile extends BaseBusinessBeanWithAuditTrail<PatientFile>
    implements HasCDLEntity {

  private static final long serialVersionUID = -7543384940083212458L;

  private static final Log logger = LogHelper.getLog();

  /**
   * Primary key. getInstances compares child beans against this value, and getAccessionNumber
   * binds it as the query parameter.
   */
  @Column(suffix = "SGR", key = true)
  public final Property<Long> id = ObservableProperty.create();

  @Column(suffix = "SCN")
  @Bidirectional("batch-patientFiles")
  public final Property<ScanBatch> batch = ObservableProperty.create();

  @Column(name = "EVPAT", length = 12)
  public final Property<String> patientNumber = ObservableProperty.create();

  /**
   * Derived and transient. It is recomputed from last, first and middle name (in that order) on
   * every get, is not mapped to a column, and has no setter.
   */
  public final transient RProperty<String> patientFullName = new RPropertyImpl<String>() {
    private static final long serialVersionUID = 7984392125308650701L;

    @Override
    public String get() {
      return StringX.combineNameParts(patientLastName.get(), patientFirstName.get(), patientMiddleName.get());
    }
  };

  @Column(name = "EVFNM", length = 10)
  public final Property<String> patientFirstName = ObservableProperty.create();

  @Column(name = "EVLNM", length = 20)
  public final Property<String> patientLastName = ObservableProperty
      .create();

  @Column(name = "EVMNM", length = 1)
  public final Property<String> patientMiddleName = ObservableProperty.create();

  @Column(name = "!EVCASE")
  @NotNull
  public final Property<Long> caseNumber = ObservableProperty.create(0L);

  @Column(name = "EVENC1")
  @NotNull
  public final Property<Long> encounter = ObservableProperty.create(0L);

  @Column(name = "!EVENC2")
  @NotNull
  public final Property<Long> splitEnc = ObservableProperty.create(0L);

  @Column(suffix = "STG")
  public final Property<Stage> stage = ObservableProperty.create();

  @Column(suffix = "CODR")
  public final Property<User> coder = ObservableProperty.create();

  @Column(suffix = "RWRK")
  public final Property<User> reworker = ObservableProperty.create();

  @Column(suffix = "DUSR")
  public final Property<User> dataEntryUser = ObservableProperty
      .create();

  public PatientFile() {
    BeanContainer.bind(this);
  }

  /**
   * Resolves the rule for the current stage through the batch's rule manager. It needs both batch
   * and its ruleManager to be set.
   */
  public Rule currentRule() {
    return getRuleManager().getRule(stage.get());
  }

  public RuleManager getRuleManager() {
    return batch.get().ruleManager.get();
  }

  <T extends HasPatientFileId> List<T> getInstances(List<T> list) {
    List<T> result = ListX.create();
    Long myid = id.get();
    for (T pfBean : list) {
      Long beanId = pfBean.getPatientFileId();
      if (beanId == null) {
        continue;
      }
      if (beanId.equals(myid)) {
        result.add(pfBean);
      }
    }
    return result;
  }

  public List<ScannedImage> getVisibleImages() {
    return getInstances(batch.get().getVisibleImages());
  }

  public List<ScannedImage> getAllImages() {
    return getInstances(batch.get().getAllImages());
  }

  public List<WorkflowNote> getNotes() {
    ScanBatch scnBatch = batch.get();
    List<WorkflowNote> notes = scnBatch.getNotes();
    return getInstances(notes);
  }

  public List<PatientFileTransaction> getTransactions() {
    ScanBatch scnBatch = batch.get();
    List<PatientFileTransaction> transactions = scnBatch.transactions.get();
    return getInstances(transactions);
  }

  public List<CodingCharge> getCharges() {
    return getInstances(batch.get().getCharges());
  }

  /**
   * Sorts the filtered list from getVisibleImages by page number, not the batch's own list. The
   * proxies then come out in page order, so pages 3, 1, 2 become proxies for 1, 2, 3.
   */
  public List<ImageProxy> getVisibleImageProxies() {
    List<ImageProxy> imageProxies = ListX.create();
    List<ScannedImage> images = getVisibleImages();
    Collections.sort(images, BeanComparator.create(ScannedImage.Meta.pageNumber));
    for (ScannedImage image : images) {
      imageProxies.add(image.getImageProxy());
    }
    return imageProxies;
  }

  /**
   * Builds an image attached to this file and its batch. It takes the next page number from the
   * batch and a control number from the DAO as its id. The image is written through the DAO only
   * when insert is true; otherwise the caller must persist it.
   */
  public ScannedImage newScannedImage(boolean insert) {
    ScanningDao dao = ScanningDao.Impl.get();
    ScanBatch scnBatch = batch.get();
    int pageNumber = scnBatch.nextPageNumber();
    logger.trace("Page number is {}", pageNumber);
    ScannedImage newImage = new ScannedImage();
    newImage.id.set(dao.nextControlNumber(ScannedImage.class));
    newImage.patientFileId.set(id.get());
    newImage.pageNumber.set(pageNumber);
    newImage.batch.set(scnBatch);

    if (insert) {
      dao.insert(newImage);
    }

    return newImage;
  }

  /**
   * Creates a note bound to this file and fills it in. It does not save the note, and the caller
   * chooses the sequence.
   */
  public WorkflowNote addNote(String text, WorkflowNoteType type, int sequence) {
    WorkflowNote note = new WorkflowNote(this);
    note.sequence.set(sequence);
    note.type.set(type);
    note.text.set(text);
    return note;
  }

  /**
   * Returns the highest charge sequence, or 0 when the file has no charges. For sequences 3, 1 and
   * 4 the result is 4.
   */
  public int getMaxChargeSequence() {
    List<CodingCharge> charges = getCharges();
    int max = 0;
    for (CodingCharge charge : charges) {
      max = Math.max(charge.sequence.get(), max);
    }
    return max;
  }

  /**
   * Same scan as getMaxChargeSequence but over this file's notes. It yields 0 for an empty list.
   */
  public int getMaxNoteSequence() {
    List<WorkflowNote> notes = getNotes();
    int max = 0;
    for (WorkflowNote note : notes) {
      max = Math.max(note.sequence.get(), max);
    }
    return max;
  }

  /**
   * A null stage changes nothing. Otherwise the stage is always set, and the user goes into one
   * role chosen by the stage. The coding queue sets coder, the data-entry queue sets
   * dataEntryUser, and the five indexing, rework, scanning and concurrency stages set reworker.
   * Any other stage records no user.
   */
  public void updateStage(Stage st, User user) {
    if (st == null) {
      return;
    }
    stage.set(st);
    if (st.equals(Stage.CodingQueue.get())) {
      coder.set(user);
    } else if (st.equals(Stage.DataEntryQueue.get())) {
      dataEntryUser.set(user);
    } else if (st.equals(Stage.IndexDocuments.get())
        || st.equals(Stage.ReworkIn.get()) || st.equals(Stage.ReworkOut.get())
        || st.equals(Stage.ScanningInProgress.get())
        || st.equals(Stage.Concurrency.get())) {
      reworker.set(user);
    }
  }

  public Database getDatabase() {
    return getCompany().database.get();
  }

  /**
   * Walks batch, location, division and company. If any link along the way is null, the NPE is
   * logged at debug level and null is returned instead of being thrown.
   */
  public Company getCompany() {
    try {
      return batch.get().location.get().division.get().company.get();
    } catch (NullPointerException e) {
      logger.debug("NPE getting company", e);
      return null;
    }
  }

  @Override
  public String getVisualId() {
    // Formats the value as the file id, " - ", then the stage's id. For example, 42 at a stage
    // with id "CQ" gives "42 - CQ". Both id and stage must be set.
    return id.get().toString() + " - " + stage.get().id.get();
  }

  public String toString() {
    return ToStringBuilder.toString(this, false, id, batch);
  }

  /**
   * Asks each visible image's proxy to schedule its download; no waiting happens here.
   */
  public void scheduleImageDownloading() {
    for (ScannedImage image : getVisibleImages()) {
      image.getImageProxy().scheduleDownload();
    }

  }

  @Override
  public CDLEntity getCDLEntity() {
    return batch.get().getCDLEntity();
  }

  /**
   * BEWARE: returns NULL if accession number was not set yet!
   * 
   * @return accession number or NULL if none
   */
  public String getAccessionNumber() {
    // The file id is bound as the only parameter and must be non-null, since setLong takes a
    // primitive.
    return new QueryForString(
        "select EXACC from ESPINTE where EXSGR = ?") {
      @Override
      protected void prepareQuery() throws SQLException {
        getStatement().setLong(1, id.get());
      }
    }.getResult();
  }

  /**
   * Each context below is looked up by its property name as a string. A renamed property must have
   * its string changed here as well.
   */
  public static final BeanContext $BeanContext =
      BeanContainer.get().getContext(
          PatientFile.class);
  public static final IPropertyContext $visualId =
      $BeanContext.getProperty("visualId");
  public static final IPropertyContext $creationUser =
      $BeanContext.getProperty("creationUser");
  public static final IPropertyContext $creationDate =
      $BeanContext.getProperty("creationDate");
  public static final IPropertyContext $creationTime =
      $BeanContext.getProperty("creationTime");
  public static final IPropertyContext $lastChangeUser =
      $BeanContext.getProperty("lastChangeUser");
  public static final IPropertyContext $lastChangeDate =
      $BeanContext.getProperty("lastChangeDate");
  public static final IPropertyContext $lastChangeTime =
      $BeanContext.getProperty("lastChangeTime");
  public static final IPropertyContext $creationTimestamp =
      $BeanContext.getProperty("creationTimestamp");
  public static final IPropertyContext $lastChangeTimestamp =
      $BeanContext.getProperty("lastChangeTimestamp");
  public static final IPropertyContext $id = $BeanContext.getProperty("id");
  public static final IPropertyContext $batch =
      $BeanContext.getProperty("batch");
  public static final IPropertyContext $patientNumber =
      $BeanContext.getProperty("patientNumber");
  public static final IPropertyContext $patientFullName =
      $BeanContext.getProperty("patientFullName");
  public static final IPropertyContext $patientFirstName =
      $BeanContext.getProperty("patientFirstName");
  public static final IPropertyContext $patientLastName =
      $BeanContext.getProperty("patientLastName");
  public static final IPropertyContext $patientMiddleName =
      $BeanContext.getProperty("patientMiddleName");
  public static final IPropertyContext $caseNumber =
      $BeanContext.getProperty("caseNumber");
  public static final IPropertyContext $encounter =
      $BeanContext.getProperty("encounter");
  public static final IPropertyContext $splitEnc =
      $BeanContext.getProperty("splitEnc");
  public static final IPropertyContext $stage =
      $BeanContext.getProperty("stage");
  public static final IPropertyContext $coder =
      $BeanContext.getProperty("coder");
  public static final IPropertyContext $reworker =
      $BeanContext.getProperty("reworker");
  public static final IPropertyContext $dataEntryUser =
      $BeanContext.getProperty("dataEntryUser");

  public Long getId() {
    return id.get();
  }

  public void setId(Long id) {
    this.id.set(id);
  }

  public ScanBatch getBatch() {
    return batch.get();
  }

  public void setBatch(ScanBatch batch) {
    this.batch.set(batch);
  }

  public String getPatientNumber() {
    return patientNumber.get();
  }

  public void setPatientNumber(String patientNumber) {
    this.patientNumber.set(patientNumber);
  }

  public String getPatientFullName() {
    return patientFullName.get();
  }

  public String getPatientFirstName() {
    return patientFirstName.get();
  }

  public void setPatientFirstName(String patientFirstName) {
    this.patientFirstName.set(patientFirstName);
  }

  public String getPatientLastName() {
    return patientLastName.get();
  }

  public void setPatientLastName(String patientLastName) {
    this.patientLastName.set(patientLastName);
  }

  public String getPatientMiddleName() {
    return patientMiddleName.get();
  }

  public void setPatientMiddleName(String patientMiddleName) {
    this.patientMiddleName.set(patientMiddleName);
  }

  public Long getCaseNumber() {
    return caseNumber.get();
  }

  public void setCaseNumber(Long caseNumber) {
    this.caseNumber.set(caseNumber);
  }

  public Long getEncounter() {
    return encounter.get();
  }

  public void setEncounter(Long encounter) {
    this.encounter.set(encounter);
  }

  public Long getSplitEnc() {
    return splitEnc.get();
  }

  public void setSplitEnc(Long splitEnc) {
    this.splitEnc.set(splitEnc);
  }

  public Stage getStage() {
    return stage.get();
  }

  public void setStage(Stage stage) {
    this.stage.set(stage);
  }

  public User getCoder() {
    return coder.get();
  }

  public void setCoder(User coder) {
    this.coder.set(coder);
  }

  public User getReworker() {
    return reworker.get();
  }

  public void setReworker(User reworker) {
    this.reworker.set(reworker);
  }

  public User getDataEntryUser() {
    return dataEntryUser.get();
  }

  public void setDataEntryUser(User dataEntryUser) {
    this.dataEntryUser.set(dataEntryUser);
  }

  /**
   * Static initializers run in textual order, so $BeanContext and the property contexts already
   * exist when this constructor runs and binds the instance.
   */
  public static final PatientFile Meta = new PatientFile();

  public static PatientFile fetchByPk(Long prim_id) {
    return CurrentSession.get().fetchByPK(PatientFile.class, prim_id);
  }

  public static Query<PatientFile> select(String query,
      Object... parameters) {
    return CurrentSession.get().select(PatientFile.class, query,
        parameters);
  }

  public static List<PatientFile> selectAll() {
    ScanningDao dao = DependencyInjector.getInstance(ScanningDao.class);
    return dao.selectAll(PatientFile.class);
  }

  /**
   * Returns the first bean produced by select for the same query and parameters.
   */
  public static PatientFile fetch(String query, Object... parameters) {
    return ListX.getFirst(select(query, parameters));
  }

}
