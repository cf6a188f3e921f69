/*
 * Persists one note row tied to a scan batch and a patient file id, and keeps the note's division
 * derived from the batch. Each stored value is an observable property carrying its column mapping.
 * The no-argument constructor binds the bean and then listens on batch, so any batch change
 * recomputes division. The PatientFile constructor and setPatientFile both copy the file's id and
 * batch, so the batch write fires that listener. Static property handles and query helpers give
 * typed access through the current session, while selectAll goes through the injected ScanningDao.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.LazyUid20Property;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.ToStringBuilder;

import java.util.List;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.events.PropertyListener;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPNOTE", prefix = "EU")
public class WorkflowNote extends BaseBusinessBeanWithStatus<WorkflowNote> implements HasCDLEntity, HasPatientFileId {

    private static final long serialVersionUID = 5261331751753273689L;

    /**
     * The suffix lists two comma-separated parts for this one reference. Besides setDivision, the
     * batch listener in the constructor overwrites this value whenever batch changes, so a manual
     * value lasts only until the next batch write.
     */
    @Column(suffix = "CMP,DIV")
    public final ObservableProperty<Division> division = ObservableProperty.create();

    @Column(suffix = "SCN")
    @Bidirectional("batch-notes")
    public final ObservableProperty<ScanBatch> batch = ObservableProperty.create();

    /**
     * Held as a bare id rather than a PatientFile reference; getPatientFileId and setPatientFileId
     * read and write it directly.
     */
    @Column(suffix = "SGR")
    public final Property<Long> patientFileId = ObservableProperty.create();

    /**
     * The only key column, so fetchByPk takes a single uid; how the value is produced lives in
     * LazyUid20Property.
     */
    @Column(suffix = "UID", key = true, length = 20)
    public final ObservableProperty<String> uid = new LazyUid20Property();

    @Column(suffix = "NSQ")
    public final ObservableProperty<Integer> sequence = ObservableProperty.create();

    /**
     * Starts at 0, unlike sequence, which stays unset until assigned.
     */
    @Column(suffix = "CSQ")
    public final ObservableProperty<Integer> chargeSequence = ObservableProperty.create(0);

    @Column(suffix = "NTT")
    public final ObservableProperty<WorkflowNoteType> type = ObservableProperty.create();

    @Column(suffix = "NOT", length = 75)
    public final ObservableProperty<String> text = ObservableProperty.create();

    public WorkflowNote() {
        // Registers this bean with the property container; the listener below is attached only
        // after that call.
        BeanContainer.bind(this);
        // Keep the division in step with the batch's location
        batch.getEventManager().addListener(new PropertyListener() {
            private static final long serialVersionUID = 2850343050295820679L;
            @Override
            public void propertyChanged(BaseProperty source, Object oldValue, Object newValue, int sequence) {
                // Reads batch.get() rather than newValue. A null batch clears division; otherwise
                // the batch must have a location, or location.get() returns null and the chained
                // call throws NullPointerException.
                if (batch.get() == null)
                    division.set(null);
                else
                    division.set(batch.get().location.get().division.get());
            }
        });
    }

    public WorkflowNote(PatientFile patientFile) {
        this();
        // Setting batch fires the listener, so division is filled from the batch's location here;
        // patientFile must not be null.
        this.batch.set(patientFile.batch.get());
        this.patientFileId.set(patientFile.id.get());
    }

    @Override
    public CDLEntity getCDLEntity() {
        // Delegates to the batch, so calling this before a batch is set throws
        // NullPointerException.
        return batch.get().getCDLEntity();
    }

    @Override
    public Long getPatientFileId() {
        return patientFileId.get();
    }

    @Override
    public void setPatientFile(PatientFile patientFile) {
        // Makes the same two writes as the PatientFile constructor, in the opposite order; the
        // batch write also refreshes division.
        patientFileId.set(patientFile.id.get());
        batch.set(patientFile.batch.get());
    }

    @Override
    public String toString() {
        // Lists only uid, file id, text, type and sequence; division, batch and chargeSequence are
        // left out of the output.
        return ToStringBuilder.toString(
                this
                , false
                , uid
                , patientFileId
                , text
                , type
                , sequence

        );
    }

    /**
     * Name-based handles to this class's properties, including inherited ones such as status and
     * the audit fields. They are initialised in textual order, before the Meta instance further
     * down.
     */
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(WorkflowNote.class);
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
    public static final IPropertyContext $division = $BeanContext.getProperty("division");
    public static final IPropertyContext $batch = $BeanContext.getProperty("batch");
    public static final IPropertyContext $patientFileId = $BeanContext.getProperty("patientFileId");
    public static final IPropertyContext $uid = $BeanContext.getProperty("uid");
    public static final IPropertyContext $sequence = $BeanContext.getProperty("sequence");
    public static final IPropertyContext $chargeSequence = $BeanContext.getProperty("chargeSequence");
    public static final IPropertyContext $type = $BeanContext.getProperty("type");
    public static final IPropertyContext $text = $BeanContext.getProperty("text");


    public Division getDivision() {
        return division.get();
    }

    public void setDivision(Division value) {
        division.set(value);
    }

    public ScanBatch getBatch() {
        return batch.get();
    }

    public void setBatch(ScanBatch value) {
        batch.set(value);
    }

    public void setPatientFileId(Long value) {
        patientFileId.set(value);
    }

    public String getUid() {
        return uid.get();
    }

    public void setUid(String value) {
        uid.set(value);
    }

    public Integer getSequence() {
        return sequence.get();
    }

    public void setSequence(Integer value) {
        sequence.set(value);
    }

    public Integer getChargeSequence() {
        return chargeSequence.get();
    }

    public void setChargeSequence(Integer value) {
        chargeSequence.set(value);
    }

    public WorkflowNoteType getType() {
        return type.get();
    }

    public void setType(WorkflowNoteType value) {
        type.set(value);
    }

    public String getText() {
        return text.get();
    }

    public void setText(String value) {
        text.set(value);
    }

    // STORE PROXY

    public final static WorkflowNote Meta = new WorkflowNote();

    static public WorkflowNote fetchByPk(String uid) {
        // Wraps the single key value in an array for the session's key lookup.
        return CurrentSession.get().fetchByPK(WorkflowNote.class, new Object[]{uid});
    }

    static public Query<WorkflowNote> select(String whereClause, Object... args) {
        return CurrentSession.get().select(WorkflowNote.class, whereClause, args);
    }

    static public List<WorkflowNote> selectAll() {
        // Unlike select and fetch, this bypasses CurrentSession and goes through the injected
        // ScanningDao.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(WorkflowNote.class);
    }

    static public WorkflowNote fetch(String whereClause, Object... args) {
        // Runs select and keeps only its first row; any further matches are ignored.
        return ListX.getFirst(select(whereClause, args));
    }

}
