/*
 * Maps one row of table ESPITLOG to a bean whose fields are ObservableProperty objects, keyed
 * jointly by a numeric id and a Database. The class extends BaseBusinessBean parameterised by
 * itself. The constructor binds each instance to the bean container, and the static $ fields
 * resolve property metadata once. Lookups and queries run through CurrentSession rather than a
 * CDLEntity, while selectAll goes through an injected ScanningDao.
 */
package com.valraria.corp;

import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.chrono.DateTime;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name="ESPITLOG")
public class NightlyLogEntry extends BaseBusinessBean<NightlyLogEntry>
    {
    private static final long serialVersionUID = -7559370720710392705L;
    
    /**
     * Forms the key together with database. fetchByPk passes the two key values in the order id,
     * then databaseId.
     */
    @Column(name="E7EID",key=true)
    public final Property<Long> id=ObservableProperty.create( 0L );

    /**
     * Holds a Database object, while fetchByPk takes this half of the key as a String id.
     */
    @Column(name="E7DBID",key=true)
    public final Property<Database> database = ObservableProperty.create(null);
    
    @Column(name="E7CMP")
    public final Property<Company> company = ObservableProperty.create(null);
    
    @Column(name="E7JOB",length=10)
    public final Property<String> jobName = ObservableProperty.create("");
    
    /**
     * The name is given in double quotes, so SQL treats it as a delimited identifier and keeps the
     * # character exactly as written.
     */
    @Column(name="\"E7JOB#\"")
    public final Property<Integer> jobNumber = ObservableProperty.create( 0 );
    
    @Column(name="E7USER",length=10)
    public final Property<String> user = ObservableProperty.create("");
    
    @Column(name="\"E7SRN#\"",length=8)
    public final Property<String> serialNumber = ObservableProperty.create("");
    
    @Column(name="E7SEV")
    public final Property<Integer> severity = ObservableProperty.create( 0 );
    
    /**
     * Created with no initial value, unlike the other properties, which start at 0, an empty
     * string or null.
     */
    @Column(name="E7CRT")
    public final Property<DateTime> created=ObservableProperty.create();

    @Column(name="E7UPD")
    public final Property<DateTime> updated=ObservableProperty.create();

    @Column(name="E7MSG",length=512)
    public final Property<String> message=ObservableProperty.create( "" );

    public NightlyLogEntry()
        {
        BeanContainer.bind(this);
        }

    /**
     * Static fields initialise in textual order, so this context exists before every $ lookup
     * below and before Meta is built.
     */
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(NightlyLogEntry.class);
    
    public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
    public static final IPropertyContext $id = $BeanContext.getProperty("id");
    public static final IPropertyContext $database = $BeanContext.getProperty("database");
    public static final IPropertyContext $company = $BeanContext.getProperty("company");
    public static final IPropertyContext $jobName = $BeanContext.getProperty("jobName");
    public static final IPropertyContext $jobNumber = $BeanContext.getProperty("jobNumber");
    public static final IPropertyContext $user = $BeanContext.getProperty("user");
    public static final IPropertyContext $serialNumber = $BeanContext.getProperty("serialNumber");
    public static final IPropertyContext $severity = $BeanContext.getProperty("severity");
    public static final IPropertyContext $created = $BeanContext.getProperty("created");
    public static final IPropertyContext $updated = $BeanContext.getProperty("updated");
    public static final IPropertyContext $message = $BeanContext.getProperty("message");
    
    /**
     * Each getter unwraps its property with get, and each setter replaces the value through set.
     */
    public Long getId(){  return this.id.get(); }
    public void setId(Long id){this.id.set(id); }
    public Database getDatabase(){  return this.database.get(); }
    public void setDatabase(Database database){this.database.set(database); }
    public Company getCompany(){  return this.company.get(); }
    public void setCompany(Company company){this.company.set(company); }
    public String getJobName(){  return this.jobName.get(); }
    public void setJobName(String jobName){this.jobName.set(jobName); }
    public Integer getJobNumber(){  return this.jobNumber.get(); }
    public void setJobNumber(Integer jobNumber){this.jobNumber.set(jobNumber); }
    public String getUser(){  return this.user.get(); }
    public void setUser(String user){this.user.set(user); }
    public String getSerialNumber(){  return this.serialNumber.get(); }
    public void setSerialNumber(String serialNumber){this.serialNumber.set(serialNumber); }
    public Integer getSeverity(){  return this.severity.get(); }
    public void setSeverity(Integer severity){this.severity.set(severity); }
    public DateTime getCreated(){  return this.created.get(); }
    public void setCreated(DateTime created){this.created.set(created); }
    public DateTime getUpdated(){  return this.updated.get(); }
    public void setUpdated(DateTime updated){this.updated.set(updated); }
    public String getMessage(){  return this.message.get(); }
    public void setMessage(String message){this.message.set(message); }
    
    /**
     * Constructed after all $ fields, so its constructor binds against an initialised context.
     */
    public static final NightlyLogEntry Meta = new NightlyLogEntry();

    /**
     * Reads through whatever session CurrentSession.get returns at the time of the call.
     */
    public static NightlyLogEntry fetchByPk(Long id, String databaseId){ return CurrentSession.get().fetchByPK(NightlyLogEntry.class, id, databaseId); }
    /**
     * The where clause and args go to the current session unchanged.
     */
    public static Query<NightlyLogEntry> select(String whereClause, Object... args){ return CurrentSession.get().select(NightlyLogEntry.class, whereClause, args); }
    /**
     * Unlike select and fetchByPk, this method does not use CurrentSession. It asks the injected
     * ScanningDao for all rows of this class.
     */
    public static List<NightlyLogEntry> selectAll() {
    	return DependencyInjector.getInstance( ScanningDao.class).selectAll(NightlyLogEntry.class);
    }
    /**
     * Runs select and returns the first result through ListX.getFirst.
     */
    public static NightlyLogEntry fetch(String where, Object... args) {return ListX.getFirst(select(where, args));}
    }
