/*
 * A persistent log entry that records a patient file's stage, its assigned users and its patient
 * number, stamped with who created it and when. It links to a file by copying the file's id and
 * batch in setPatientFile. PatientFile.getTransactions then finds it by filtering the batch's
 * transactions on patientFileId. Its key spans uid, creationDate and creationTime, which is why
 * fetchByPk takes all three. The creation date and time can also be read as one cached timestamp.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.LazyUid13Property;
import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.rules.Stage;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.TimeZoneFixer;

import java.sql.Date;
import java.sql.Time;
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
import net.model3.util.DateX;

@Table(name = "ESPSCNPHL", prefix = "EV")
public class PatientFileTransaction extends
    BaseBusinessBean<PatientFileTransaction> implements HasCDLEntity,
    HasPatientFileId {

  private static final long serialVersionUID = 3815248877886637623L;

  /**
   * Paired with the batch's transactions list through the named bidirectional link; that list is
   * what PatientFile.getTransactions filters.
   */
  @Column(suffix = "SCN")
  @Bidirectional("batch-transactions")
  public final Property<ScanBatch> batch = ObservableProperty.create();

  /**
   * Holds only the file's id, not the file itself. Matching back to a PatientFile is done by
   * comparing this value in PatientFile.getInstances.
   */
  @Column(suffix = "SGR")
  public final Property<Long> patientFileId = ObservableProperty.create();

  /**
   * Part of the composite key together with creationDate and creationTime; the column allows 13
   * characters.
   */
  @Column(name = "LOGID", key = true, length = 13)
  public final Property<String> uid = new LazyUid13Property();

  @Column(suffix = "STG")
  @NotNull
  public final Property<Stage> stage = ObservableProperty.create();

  @Column(suffix = "CODR")
  public final Property<User> coder = ObservableProperty.create();

  @Column(suffix = "RWRK")
  public final Property<User> reworker = ObservableProperty.create();

  @Column(suffix = "DUSR")
  public final Property<User> dataEntryUser = ObservableProperty
      .create();

  @Column(suffix = "PAT", length = 12)
  public final Property<String> patientNumber = ObservableProperty.create();

  @Column(suffix = "USRL")
  @NotNull
  public final Property<User> creationUser = ObservableProperty.create();

  @Column(suffix = "DATL", key = true)
  @NotNull
  public final Property<Date> creationDate = ObservableProperty.create();

  @Column(suffix = "TIML", key = true)
  @NotNull
  public final Property<Time> creationTime = ObservableProperty.create();

  /**
   * Cache for getCreationTimestamp. Because it is transient, it is rebuilt after deserialization.
   */
  private transient DateX _creationTimestamp;

  /**
   * Built once from the adjusted creation date and time, then reused. Later changes to
   * creationDate or creationTime are not reflected until the cache is replaced through
   * setCreationTimestamp.
   */
  public DateX getCreationTimestamp() {
    if (_creationTimestamp == null) {
      _creationTimestamp = new DateX(TimeZoneFixer.fixDate(creationDate.get()),
          TimeZoneFixer.fixTime(creationTime.get()));
    }
    return _creationTimestamp;
  }

  /**
   * Replaces only the cached value; the creationDate and creationTime columns are left unchanged.
   */
  public void setCreationTimestamp(DateX timestamp) {
    _creationTimestamp = timestamp;
  }

  public PatientFileTransaction() {
    BeanContainer.bind(this);
  }

  @Override
  public CDLEntity getCDLEntity() {
    return batch.get().getCDLEntity();
  }
  
  @Override
  public Long getPatientFileId() {
    return patientFileId.get();
  }

  /**
   * Copies the file's id and batch, so the transaction lands in the same batch list that the file
   * filters. The file must already have its id for the later match to succeed.
   */
  @Override
  public void setPatientFile(PatientFile pf) {
    patientFileId.set(pf.id.get());
    batch.set(pf.batch.get());
  }

  public static final BeanContext $BeanContext =
      BeanContainer.get().getContext(
          PatientFileTransaction.class);
  public static final IPropertyContext $visualId =
      $BeanContext.getProperty("visualId");
  public static final IPropertyContext $batch =
      $BeanContext.getProperty("batch");
  public static final IPropertyContext $patientFileId =
      $BeanContext.getProperty("patientFileId");
  public static final IPropertyContext $uid = $BeanContext.getProperty("uid");
  public static final IPropertyContext $stage =
      $BeanContext.getProperty("stage");
  public static final IPropertyContext $coder =
      $BeanContext.getProperty("coder");
  public static final IPropertyContext $reworker =
      $BeanContext.getProperty("reworker");
  public static final IPropertyContext $dataEntryUser =
      $BeanContext.getProperty("dataEntryUser");
  public static final IPropertyContext $patientNumber =
      $BeanContext.getProperty("patientNumber");
  public static final IPropertyContext $creationUser =
      $BeanContext.getProperty("creationUser");
  public static final IPropertyContext $creationDate =
      $BeanContext.getProperty("creationDate");
  public static final IPropertyContext $creationTime =
      $BeanContext.getProperty("creationTime");

  public ScanBatch getBatch() {
    return batch.get();
  }

  public void setBatch(ScanBatch batch) {
    this.batch.set(batch);
  }

  public void setPatientFileId(Long patientFileId) {
    this.patientFileId.set(patientFileId);
  }

  public String getUid() {
    return uid.get();
  }

  public void setUid(String uid) {
    this.uid.set(uid);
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

  public String getPatientNumber() {
    return patientNumber.get();
  }

  public void setPatientNumber(String patientNumber) {
    this.patientNumber.set(patientNumber);
  }

  public User getCreationUser() {
    return creationUser.get();
  }

  public void setCreationUser(User creationUser) {
    this.creationUser.set(creationUser);
  }

  public Date getCreationDate() {
    return creationDate.get();
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate.set(creationDate);
  }

  public Time getCreationTime() {
    return creationTime.get();
  }

  public void setCreationTime(Time creationTime) {
    this.creationTime.set(creationTime);
  }

  public static final PatientFileTransaction Meta =
      new PatientFileTransaction();

  /**
   * The three arguments follow the key columns uid, creationDate and creationTime, and all three
   * are needed to identify one row.
   */
  public static PatientFileTransaction fetchByPk(String prim_uid,
      Date prim_creationDate, Time prim_creationTime) {
    return CurrentSession.get().fetchByPK(PatientFileTransaction.class,
        prim_uid, prim_creationDate, prim_creationTime);
  }

  public static Query<PatientFileTransaction> select(String query,
      Object... parameters) {
    return CurrentSession.get().select(
        PatientFileTransaction.class, query, parameters);
  }

  public static List<PatientFileTransaction> selectAll() {
    ScanningDao dao = DependencyInjector.getInstance(ScanningDao.class);
    return dao.selectAll(PatientFileTransaction.class);
  }

  /**
   * Returns the first bean produced by select for the same query and parameters.
   */
  public static PatientFileTransaction fetch(String query,
      Object... parameters) {
    return ListX.getFirst(select(query, parameters));
  }

}
