/*
 * Persists a company row in ESPCMP, keyed by a 4-character id, with a name, a required Database
 * reference and the parent side of its list of divisions. Its CDL entity comes from CDLFactory,
 * and its CPT codes are loaded by id through an injected CompanyCPTCodesFactory on each call.
 * Static property contexts and finders follow the same pattern as the other beans, using the
 * current session or ScanningDao.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.cdl.CDLFactory;
import com.valraria.corp.dto.CompanyCPTCodes;
import com.valraria.corp.dto.CompanyCPTCodesFactory;
import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableIndexed;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;

/**
 * Unlike CodingCharge, each column below gives its full name rather than a suffix, and dirty
 * checking is switched off for this table.
 */
@Table(name = "ESPCMP", prefix = "IC", useDirtyChecking = false)
public class Company extends BaseBusinessBeanWithStatus<Company> implements HasCDLEntity{
    /** serialVersionUID */
    private static final long serialVersionUID = 7330263857861491415L;

    @Column(name="ICCMP" , key = true ,length = 4)
    @NotNull        
    public final Property<String>       id = new ObservableProperty<String>();

    @Column(name="ICNAM",length = 40)
    @NotNull
    public final Property<String>       name = new ObservableProperty<String>();

    /**
     * This reference is required and takes part in the "database-companies" relation.
     */
    @Column(name="ICDBID")
    @NotNull
    @Bidirectional("database-companies")
    public final Property<Database>     database = new ObservableProperty<Database>();

    @Bidirectional(value = "company-divisions",parent = true)
    public final ObservableIndexed<Division>   divisions = ObservableIndexed.create();

    @Override
    public String getVisualId() {
        // For id "AB12" and name "North", this gives "AB12 - North". String concatenation prints a
        // null part as "null".
        return id.get() + " - " + name.get();
    }


    {
        // Binding runs after all field initializers above it, so every property exists when the
        // bean is bound.
        BeanContainer.bind(this);
    }

    public CompanyCPTCodes getCPTCodes() {
        // The CPT codes are loaded again by id on every call, with nothing cached on this bean.
        return DependencyInjector.get().getInstance(CompanyCPTCodesFactory.class).load(id.get());

    }


    public String[] getCDLBusinessEntityNames() {
        // The id is padded on the right to the 4-character key width and returned as a one-element
        // array.
        return new String[]{StringX.padRight(this.getId(),4)};
    }

    @Override
    public CDLEntity getCDLEntity() {
        // Unlike CodingCharge, which goes through its batch, the CDL entity here comes straight
        // from the factory for this company.
        return CDLFactory.get().getCDL(this);
    }


    /**
     * Each $ constant looks up a property by name, so a renamed field needs its string changed
     * here too.
     */
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(Company.class);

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

    public static final IPropertyContext $name = $BeanContext.getProperty("name");

    public static final IPropertyContext $database = $BeanContext.getProperty("database");

    public static final IPropertyContext $divisions = $BeanContext.getProperty("divisions");


    public String getId() {
        return id.get();
    }

    public void setId(String id) {
        this.id.set(id);
    }

    public String getName() {
        return name.get();
    }

    public void setName(String name) {
        this.name.set(name);
    }

    public Database getDatabase() {
        return database.get();
    }

    public void setDatabase(Database database) {
        this.database.set(database);
    }

    public List<Division> getDivisions() {
        return divisions.get();
    }

    public void setDivisions(List<Division> divisions) {
        this.divisions.set(divisions);
    }
    /**
     * This instance is built during static initialization, after the property contexts above it.
     */
    public static final Company Meta = new Company();
    public static Company fetchByPk(
        String id
    ) {
        // This needs a session bound to CurrentSession, and it looks up by the company id.
        return CurrentSession.get().fetchByPK(Company.class, id);
    }

    public static Query<Company> select(String whereClause, Object... paramValues) {
        return CurrentSession.get().select(Company.class, whereClause, paramValues);
    }

    public static List<Company> selectAll() {
        // This uses the injected ScanningDao rather than the current session.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(Company.class);
    }

    public static Company fetch(String whereClause, Object... parameterValues) {
    // This returns the first row from select with the same clause and parameters.
    return ListX.getFirst(select(whereClause, parameterValues));
    }
}
