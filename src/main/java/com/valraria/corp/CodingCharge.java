/*
 * Persists one coded charge row in table ESPCHRG, holding its service date, procedure, ASA,
 * diagnosis, condition and modifier codes, and its links to a scan batch, division and patient
 * file. updateHeaderInfo or setPatientFile copies header values from a PatientFile. getCDLEntity
 * is reached only through the batch, so the batch must be set before getCDLEntity or
 * getCptCodingKey is called. Two read-only derived properties join the non-blank diagnosis or
 * modifier codes with spaces. Static property contexts, display-name overrides and finder methods
 * run through the shared BeanContainer, the current JDBC session or ScanningDao.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.LazyUid32Property;
import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.util.ToStringBuilder;

import java.sql.Date;
import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.RPropertyImpl;
import net.java.dev.properties.annotations.Attributes;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.container.PropertyContext;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

@Table(name = "ESPCHRG", prefix = "EM")
public class CodingCharge extends BaseBusinessBeanWithStatus<CodingCharge> implements HasCDLEntity, HasPatientFileId {

    /**
     * In the code shown, only updateHeaderInfo writes to this logger.
     */
    private static final Logger logger = LoggerHelper.getLogger();

    private static final long serialVersionUID = 1623953362675601927L;

    /**
     * Two suffixes are named for this single Division reference. updateHeaderInfo fills it from
     * the patient file's CDL entity, not from the batch.
     */
    @Column(suffix = "CMP,DIV")
    public final Property<Division> division = ObservableProperty.create();

    /**
     * The batch is the only route to getCDLEntity, so a charge with no batch cannot produce a CDL
     * entity or a CPT coding key.
     */
    @Column(suffix = "SCN")
    @Bidirectional("batch-charges")
    public final Property<ScanBatch> batch = ObservableProperty.create();

    @Column(suffix = "DOS")
    @NotNull
    public final Property<Date>   dateOfService = ObservableProperty.create();
    
    /**
     * This holds the patient file's numeric id rather than the PatientFile object.
     * updateHeaderInfo, setPatientFile and setPatientFileId all write it.
     */
    @Column(suffix = "SGR")
    public final Property<Long>   patientFileId = ObservableProperty.create();

    /**
     * This is the table key and the value fetchByPk looks up. The field is package-private, unlike
     * the other properties, and outside code reaches it through getUid and setUid.
     */
    @Column(suffix = "UID" , key = true , length = 32)
    final Property<String>        uid = new LazyUid32Property();

    /**
     * The sequence has no default and is null until set, and toString prints it.
     */
    @Attributes(displayName = "Seq")
    @Column(suffix = "CSQ")
    public final ObservableProperty<Integer>        sequence = new ObservableProperty<Integer>();
    
    @Column(suffix = "DID")
    public final ObservableProperty<ScannedImage>   image = new ObservableProperty<ScannedImage>();

    /**
     * Some string fields below default to "" (referralId, accessionNumber, procedureCode,
     * priorProcedureCode) and the count fields default to 0. The other code fields (ASA,
     * diagnosis, condition, modifier, MRN) and locationId and doctorId start as null, so readers
     * must handle both blank and null.
     */
    @Column(suffix = "LOS", length = 4)
    public final ObservableProperty<String>         locationId = ObservableProperty.create();

    @Column(suffix = "DR", length = 5)
    public final ObservableProperty<String>         doctorId = ObservableProperty.create();

    @Column(suffix = "DRR", length = 5)
    public final ObservableProperty<String>         referralId = ObservableProperty.create("");

    @Column(suffix = "TPF")
    public final ObservableProperty<Integer>        timesPerformed = ObservableProperty.create(0);

    @Column(suffix = "ACC", length = 20)
    public final ObservableProperty<String>         accessionNumber = ObservableProperty.create("");

    @Column(suffix = "PRO", length = 5)
    public final ObservableProperty<String>         procedureCode = ObservableProperty.create("");

    @Column(suffix = "PROPRE", length = 5)
    public final ObservableProperty<String>         priorProcedureCode = ObservableProperty.create("");

    @Column(suffix = "TPFP")
    public final ObservableProperty<Integer>        procedureBaseUnits = ObservableProperty.create(0);

    /**
     * Unlike procedureCode, this field has no "" default, so it reads null until assigned.
     */
    @Column(suffix = "ASA", length = 5)
    public final ObservableProperty<String>         asaProcedureCode = ObservableProperty.create();

    @Column(suffix = "TPFA")
    public final ObservableProperty<Integer>        asaProcedureBaseUnits = ObservableProperty.create(0);

    /**
     * The four diagnosis slots are joined by diagnosisAsString. Their display labels are set in
     * the static block.
     */
    @Column(suffix = "DIA1", length = 8)
    public final ObservableProperty<String>         diagnosis1Code = ObservableProperty.create();

    @Column(suffix = "DIA2", length = 8)
    public final ObservableProperty<String>         diagnosis2Code = ObservableProperty.create();

    @Column(suffix = "DIA3", length = 8)
    public final ObservableProperty<String>         diagnosis3Code = ObservableProperty.create();

    @Column(suffix = "DIA4", length = 8)
    public final ObservableProperty<String>         diagnosis4Code = ObservableProperty.create();
    
    /**
     * None of the five condition-code slots feeds a derived string. They are stored columns only.
     */
    @Column(suffix = "CC1", length = 2)
    public final ObservableProperty<String>         conditionCode1 = ObservableProperty.create();
    
    @Column(suffix = "CC2", length = 2)
    public final ObservableProperty<String>         conditionCode2 = ObservableProperty.create();
    
    @Column(suffix = "CC3", length = 2)
    public final ObservableProperty<String>         conditionCode3 = ObservableProperty.create();
    
    @Column(suffix = "CC4", length = 2)
    public final ObservableProperty<String>         conditionCode4 = ObservableProperty.create();
    
    @Column(suffix = "CC5", length = 2)
    public final ObservableProperty<String>         conditionCode5 = ObservableProperty.create();
    
    @Column(suffix = "RSN", length = 1)
    public final ObservableProperty<String>         transportationReason = ObservableProperty.create();
    
    
    public final transient RProperty<String>         diagnosisAsString = new RPropertyImpl<String>() {
        /** serialVersionUID */
        private static final long serialVersionUID = 7984392125308650701L;
        public String get() {
            return getCptCodesAsString(diagnosis1Code, diagnosis2Code, diagnosis3Code, diagnosis4Code);
        }
    };
    
    /**
     * This reads modifier1Code..modifier4Code, which are declared after it. That works because
     * get() runs only after construction has assigned them. The field is transient and recomputed
     * on every read.
     */
    public final transient RProperty<String>         modifierAsString = new RPropertyImpl<String>() {
        /** serialVersionUID */
        private static final long serialVersionUID = 7984392125308650701L;
        public String get() {
            return getCptCodesAsString(modifier1Code, modifier2Code, modifier3Code, modifier4Code);
        }
    };

    @Column(suffix = "MOD1", length = 2)
    public final ObservableProperty<String>         modifier1Code = ObservableProperty.create();

    @Column(suffix = "MOD2", length = 2)
    public final ObservableProperty<String>         modifier2Code = ObservableProperty.create();

    @Column(suffix = "MOD3", length = 2)
    public final ObservableProperty<String>         modifier3Code = ObservableProperty.create();

    @Column(suffix = "MOD4", length = 2)
    public final ObservableProperty<String>             modifier4Code = ObservableProperty.create();    
    
    @Column(suffix = "MRN" , length = 20)
    public final ObservableProperty<String>             medicalRecordNum = ObservableProperty.create();

    
    {
        // Java runs this initializer after every field initializer above it, so all properties
        // exist when the bean is bound. Moving it above the field declarations would bind the bean
        // before those fields are assigned.
        BeanContainer.bind(this);
    }

    public CodingCharge() {
    }

    /**
     * The boolean is never read, and this constructor behaves exactly like the no-arg one.
     */
    public CodingCharge(boolean ignored) {
        this();
    }

    /**
     * A null file clears batch, division and patientFileId together. Otherwise the division comes
     * from the file's CDL entity, the batch from the file's batch, and the id from the file's id.
     * The debug line logs the procedure and sequence before anything changes.
     */
    public void updateHeaderInfo(PatientFile pf) {
        logger.debug("updateHeaderInfo to pf = {}   {}   {}",pf,procedureCode,sequence);
        if (pf == null) {
            batch.set(null);
            division.set(null);
            patientFileId.set(null);
        } else {
            final CDLEntity cdl = pf.getCDLEntity();
            division.set(cdl.getDivision());
            batch.set(pf.batch.get());
            patientFileId.set(pf.id.get());
        }
    }

    /**
     * return the key to find procedure in key space using getCompanyId for key[0].
     */
    Object[] getCptCodingKey(String code) {
        // The company id comes through getCDLEntity, which reads batch.get(), so a null batch
        // throws a NullPointerException here. With company "AB12" and code "99213", the key is
        // {"AB12", "99213"}.
        return new Object[]{getCDLEntity().getCompanyId(),code};
    }

    /**
     * Each value is appended with one trailing space, and blank or null values are skipped. If
     * every code is blank, the result is "".
     */
    String getCptCodesAsString(Property<?>... codes) {
        StringBuilder sb = new StringBuilder();
        for (Property<?> code : codes) {
            // Every property passed in must hold a String, or this cast throws ClassCastException.
            // The two derived properties pass only String code fields.
            String val = (String)code.get();
            if (StringX.isNotBlank(val)) {
                sb.append(val);
                sb.append(" ");
            }
        }
        // The trim removes the one trailing space left after the last code, so "A10 B20 " becomes
        // "A10 B20".
        return sb.toString().trim();
    }
    
    /**
     * This returns null when no patient file has been linked.
     */
    @Override
    public Long getPatientFileId() {
        return patientFileId.get();
    }

    /**
     * Unlike updateHeaderInfo, this leaves the division unchanged and rejects null, because pf.id
     * is read at once.
     */
    @Override
    public void setPatientFile(PatientFile pf) {
        this.patientFileId.set(pf.id.get());
        this.batch.set(pf.batch.get());
    }
    
    /**
     * The CDL entity follows the batch, not the division field, so the two can disagree if they
     * are set separately.
     */
    @Override
    public CDLEntity getCDLEntity() {
        return batch.get().getCDLEntity();
    }


    @Override
    public String toString() {
        // Only the key, the patient file id, the two procedure codes and the sequence are printed.
        // The diagnosis and modifier values are left out.
        return ToStringBuilder.toString(this, false, uid,patientFileId,procedureCode,asaProcedureCode,sequence);
    }
    
    /**
     * Each constant below looks up a property by its string name. Renaming a field means changing
     * the matching string here as well.
     */
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(CodingCharge.class);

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

    public static final IPropertyContext $dateOfService = $BeanContext.getProperty("dateOfService");

    public static final IPropertyContext $patientFileId = $BeanContext.getProperty("patientFileId");

    public static final IPropertyContext $uid = $BeanContext.getProperty("uid");

    public static final IPropertyContext $sequence = $BeanContext.getProperty("sequence");

    public static final IPropertyContext $image = $BeanContext.getProperty("image");

    public static final IPropertyContext $locationId = $BeanContext.getProperty("locationId");

    public static final IPropertyContext $doctorId = $BeanContext.getProperty("doctorId");

    public static final IPropertyContext $referralId = $BeanContext.getProperty("referralId");

    public static final IPropertyContext $timesPerformed = $BeanContext.getProperty("timesPerformed");

    public static final IPropertyContext $accessionNumber = $BeanContext.getProperty("accessionNumber");

    public static final IPropertyContext $procedureCode = $BeanContext.getProperty("procedureCode");

    public static final IPropertyContext $priorProcedureCode = $BeanContext.getProperty("priorProcedureCode");

    public static final IPropertyContext $procedureBaseUnits = $BeanContext.getProperty("procedureBaseUnits");

    public static final IPropertyContext $asaProcedureCode = $BeanContext.getProperty("asaProcedureCode");

    public static final IPropertyContext $asaProcedureBaseUnits = $BeanContext.getProperty("asaProcedureBaseUnits");

    public static final IPropertyContext $diagnosis1Code = $BeanContext.getProperty("diagnosis1Code");

    public static final IPropertyContext $diagnosis2Code = $BeanContext.getProperty("diagnosis2Code");

    public static final IPropertyContext $diagnosis3Code = $BeanContext.getProperty("diagnosis3Code");

    public static final IPropertyContext $diagnosis4Code = $BeanContext.getProperty("diagnosis4Code");

    /**
     * The derived read-only properties get contexts too, so they can be addressed like stored
     * columns.
     */
    public static final IPropertyContext $diagnosisAsString = $BeanContext.getProperty("diagnosisAsString");

    public static final IPropertyContext $modifierAsString = $BeanContext.getProperty("modifierAsString");

    public static final IPropertyContext $modifier1Code = $BeanContext.getProperty("modifier1Code");

    public static final IPropertyContext $modifier2Code = $BeanContext.getProperty("modifier2Code");

    public static final IPropertyContext $modifier3Code = $BeanContext.getProperty("modifier3Code");

    public static final IPropertyContext $modifier4Code = $BeanContext.getProperty("modifier4Code");

    public static final IPropertyContext $medicalRecordNum = $BeanContext.getProperty("medicalRecordNum");


    public Division getDivision() {
        return division.get();
    }

    public void setDivision(Division division) {
        this.division.set(division);
    }

    public ScanBatch getBatch() {
        return batch.get();
    }


    public void setBatch(ScanBatch batch) {
        this.batch.set(batch);
    }

    public Date getDateOfService() {
        return dateOfService.get();
    }

    public void setDateOfService(Date dateOfService) {
        this.dateOfService.set(dateOfService);
    }

    /**
     * This sets only the id and leaves batch and division unchanged, unlike setPatientFile and
     * updateHeaderInfo.
     */
    public void setPatientFileId(Long patientFileId) {
        this.patientFileId.set(patientFileId);
    }

    public String getUid() {
        return uid.get();
    }

    public void setUid(String uid) {
        this.uid.set(uid);
    }

    public Integer getSequence() {
        return sequence.get();
    }

    public void setSequence(Integer sequence) {
        this.sequence.set(sequence);
    }

    public ScannedImage getImage() {
        return image.get();
    }

    public void setImage(ScannedImage image) {
        this.image.set(image);
    }

    public String getLocationId() {
        return locationId.get();
    }

    public void setLocationId(String locationId) {
        this.locationId.set(locationId);
    }

    public String getDoctorId() {
        return doctorId.get();
    }

    public void setDoctorId(String doctorId) {
        this.doctorId.set(doctorId);
    }

    public String getReferralId() {
        return referralId.get();
    }

    public void setReferralId(String referralId) {
        this.referralId.set(referralId);
    }

    public Integer getTimesPerformed() {
        return timesPerformed.get();
    }

    public void setTimesPerformed(Integer timesPerformed) {
        this.timesPerformed.set(timesPerformed);
    }

    public String getAccessionNumber() {
        return accessionNumber.get();
    }

    public void setAccessionNumber(String accessionNumber) {
        this.accessionNumber.set(accessionNumber);
    }

    public String getProcedureCode() {
        return procedureCode.get();
    }

    public void setProcedureCode(String procedureCode) {
        this.procedureCode.set(procedureCode);
    }

    public String getPriorProcedureCode() {
        return priorProcedureCode.get();
    }

    public void setPriorProcedureCode(String priorProcedureCode) {
        this.priorProcedureCode.set(priorProcedureCode);
    }

    public Integer getProcedureBaseUnits() {
        return procedureBaseUnits.get();
    }

    public void setProcedureBaseUnits(Integer procedureBaseUnits) {
        this.procedureBaseUnits.set(procedureBaseUnits);
    }

    public String getAsaProcedureCode() {
        return asaProcedureCode.get();
    }

    public void setAsaProcedureCode(String asaProcedureCode) {
        this.asaProcedureCode.set(asaProcedureCode);
    }

    public Integer getAsaProcedureBaseUnits() {
        return asaProcedureBaseUnits.get();
    }

    public void setAsaProcedureBaseUnits(Integer asaProcedureBaseUnits) {
        this.asaProcedureBaseUnits.set(asaProcedureBaseUnits);
    }

    public String getDiagnosis1Code() {
        return diagnosis1Code.get();
    }

    public void setDiagnosis1Code(String diagnosis1Code) {
        this.diagnosis1Code.set(diagnosis1Code);
    }

    public String getDiagnosis2Code() {
        return diagnosis2Code.get();
    }

    public void setDiagnosis2Code(String diagnosis2Code) {
        this.diagnosis2Code.set(diagnosis2Code);
    }

    public String getDiagnosis3Code() {
        return diagnosis3Code.get();
    }

    public void setDiagnosis3Code(String diagnosis3Code) {
        this.diagnosis3Code.set(diagnosis3Code);
    }

    public String getDiagnosis4Code() {
        return diagnosis4Code.get();
    }

    public void setDiagnosis4Code(String diagnosis4Code) {
        this.diagnosis4Code.set(diagnosis4Code);
    }

    /**
     * Every call rebuilds the string from the current diagnosis slots.
     */
    public String getDiagnosisAsString() {
        return diagnosisAsString.get();
    }

    public String getModifierAsString() {
        return modifierAsString.get();
    }

    public String getModifier1Code() {
        return modifier1Code.get();
    }

    public void setModifier1Code(String modifier1code) {
        this.modifier1Code.set(modifier1code);
    }

    public String getModifier2Code() {
        return modifier2Code.get();
    }

    public void setModifier2Code(String modifier2code) {
        this.modifier2Code.set(modifier2code);
    }

    public String getModifier3Code() {
        return modifier3Code.get();
    }

    public void setModifier3Code(String modifier3code) {
        this.modifier3Code.set(modifier3code);
    }

    public String getModifier4Code() {
        return modifier4Code.get();
    }

    public void setModifier4Code(String modifier4code) {
        this.modifier4Code.set(modifier4code);
    }

    public String getMedicalRecordNum() {
        return medicalRecordNum.get();
    }

    public void setMedicalRecordNum(String medicalRecordNum) {
        this.medicalRecordNum.set(medicalRecordNum);
    }
        /**
         * This instance is built during static initialization, after every $ constant above it and
         * before the display-name block below it. The block casts each context to PropertyContext,
         * which throws if the container returns another type. The labels "2", "3" and "4" follow
         * "Dia1" and "Mod1".
         */
        public static final CodingCharge Meta = new CodingCharge();
    static {
    ((PropertyContext) $diagnosis1Code).setDisplayName("Dia1");
    ((PropertyContext) $diagnosis2Code).setDisplayName("2");
    ((PropertyContext) $diagnosis3Code).setDisplayName("3");
    ((PropertyContext) $diagnosis4Code).setDisplayName("4");
    ((PropertyContext) $modifier1Code).setDisplayName("Mod1");
    ((PropertyContext) $modifier2Code).setDisplayName("2");
    ((PropertyContext) $modifier3Code).setDisplayName("3");
    ((PropertyContext) $modifier4Code).setDisplayName("4");
    ((PropertyContext) $medicalRecordNum).setDisplayName("MRN");
    }

    public static CodingCharge fetchByPk(
        String uid
    ) {
        // This needs a session bound to CurrentSession, and it looks up by uid.
        return CurrentSession.get().fetchByPK(CodingCharge.class, uid);
    }

    public static Query<CodingCharge> select(String whereClause, Object... paramValues) {
        // The where clause and its parameters are passed unchanged to the current session's
        // select.
        return CurrentSession.get().select(CodingCharge.class, whereClause, paramValues);
    }

    public static List<CodingCharge> selectAll() {
        // This goes through the injected ScanningDao rather than CurrentSession, so it does not
        // use the current session.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(CodingCharge.class);
    }

    public static CodingCharge fetch(String whereClause, Object... parameterValues) {
    // This returns the first row from select with the same clause and parameters.
    return ListX.getFirst(select(whereClause, parameterValues));
    }
}
