/*
 * Holds a company's division, mapped to table ESPDIV and keyed by the owning company plus a
 * four-character division code. It is the parent side of the division-locations and
 * division-doctors relations, and it hands callers filtered copies of those children holding only
 * the ones not marked Inactive. It reaches its database through the owning company, and it
 * provides static property contexts and finders, with fetchByPk taking the two key parts in column
 * order.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.cdl.CDLFactory;
import com.valraria.corp.orm.Status;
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

@net.java.dev.properties.annotations.Table(name = "ESPDIV", prefix = "EC", useDirtyChecking = false)
public class Division extends BaseBusinessBeanWithStatus<Division> implements HasCDLEntity
{
    private static final long serialVersionUID = 2391370789530349439L;

    /**
     * First key part and also the child side of "company-divisions", so the company's division
     * list and this reference stay paired.
     */
    @Column(name = "ECCMP", key = true)
    @Bidirectional("company-divisions")
    public final Property<Company> company = ObservableProperty.create();

    /**
     * Second key part, required, at most four characters.
     */
    @Column(name = "ECDIV", key = true, length = 4)
    @NotNull
    public final Property<String> id = new ObservableProperty<String>();

    /**
     * Parent side of "division-locations"; getActiveLocations filters it without changing it.
     */
    @Bidirectional(value = "division-locations", parent = true)
    public final ObservableIndexed<Location> locations = ObservableIndexed.create();

    @Bidirectional(value = "division-doctors", parent = true)
    public final ObservableIndexed<Doctor> doctors = ObservableIndexed.create();

    /**
     * Required name of up to 40 characters; getVisualId trims it, so a set name is expected there.
     */
    @Column(name = "ECNAMD", length = 40)
    @NotNull
    public final Property<String> name = new ObservableProperty<String>();

    public Division()
    {
        BeanContainer.bind(this);
    }

    @Override
    public String getVisualId()
    {
        // Example: id 0010 with name "EAST   " displays as "0010 - EAST"; only the name is
        // trimmed.
        return id.get() +" - "+ name.get().trim();
    }

    @Override
    public CDLEntity getCDLEntity()
    {
        // Passes the division itself to the CDL factory, unlike Doctor, which passes its key
        // parts.
        return CDLFactory.get().getCDL(this);
    }

    public Database getDatabase()
    {
        // Two hops, division to company to database, so both company and the company's database
        // have to be set.
        return company.get().database.get();
    }

    /**
     * Keeps every doctor whose status is anything other than Inactive, so a null status counts as
     * active. It returns a new list and leaves doctors unchanged.
     */
    public List<Doctor> getActiveDoctors()
    {
        List<Doctor> list = ListX.create();

        for (Doctor doctor : doctors.get())
        {
            if (doctor.status.get() != Status.Inactive)
                list.add(doctor);
        }

        return list;
    }

    /**
     * Same filter as getActiveDoctors, applied to locations: anything not Inactive is kept, in the
     * original order.
     */
    public List<Location> getActiveLocations()
    {
        List<Location> list = ListX.create();

        for (Location location : locations.get())
        {
            if (location.status.get() != Status.Inactive)
                list.add(location);
        }

        return list;
    }

    public static final BeanContext $BeanContext = BeanContainer.get().getContext(Division.class);
    public static final IPropertyContext $visualId = Division.$BeanContext.getProperty("visualId");
    public static final IPropertyContext $creationUser = Division.$BeanContext.getProperty("creationUser");
    public static final IPropertyContext $creationDate = Division.$BeanContext.getProperty("creationDate");
    public static final IPropertyContext $creationTime = Division.$BeanContext.getProperty("creationTime");
    public static final IPropertyContext $lastChangeUser = Division.$BeanContext.getProperty("lastChangeUser");
    public static final IPropertyContext $lastChangeDate = Division.$BeanContext.getProperty("lastChangeDate");
    public static final IPropertyContext $lastChangeTime = Division.$BeanContext.getProperty("lastChangeTime");
    public static final IPropertyContext $creationTimestamp = Division.$BeanContext.getProperty("creationTimestamp");
    public static final IPropertyContext $lastChangeTimestamp = Division.$BeanContext.getProperty("lastChangeTimestamp");
    public static final IPropertyContext $status = Division.$BeanContext.getProperty("status");
    public static final IPropertyContext $company = Division.$BeanContext.getProperty("company");
    public static final IPropertyContext $id = Division.$BeanContext.getProperty("id");
    public static final IPropertyContext $locations = Division.$BeanContext.getProperty("locations");
    public static final IPropertyContext $doctors = Division.$BeanContext.getProperty("doctors");
    public static final IPropertyContext $name = Division.$BeanContext.getProperty("name");

    public Company getCompany()
    {
        return company.get();
    }

    public void setCompany(Company company)
    {
        this.company.set(company);
    }

    public String getId()
    {
        return id.get();
    }

    public void setId(String id)
    {
        this.id.set(id);
    }

    public List<Location> getLocations()
    {
        return locations.get();
    }

    public void setLocations(List<Location> locations)
    {
        this.locations.set(locations);
    }

    public List<Doctor> getDoctors()
    {
        return doctors.get();
    }

    public void setDoctors(List<Doctor> doctors)
    {
        this.doctors.set(doctors);
    }

    public String getName()
    {
        return name.get();
    }

    public void setName(String name)
    {
        this.name.set(name);
    }

    public static final Division Meta = new Division();

    /**
     * Key parts go in column order, company id first and then division id, matching ECCMP and
     * ECDIV.
     */
    public static Division fetchByPk(String companyId, String divisionId)
    {
        return CurrentSession.get().fetchByPK(Division.class, new Object[]{companyId, divisionId});
    }

    public static Query<Division> select(String where, Object... params)
    {
        return CurrentSession.get().select(Division.class, where, params);
    }

    /**
     * Loads every division through the ScanningDao rather than the current session.
     */
    public static List<Division> selectAll()
    {
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(Division.class);
    }

    /**
     * Runs select and keeps only its first match.
     */
    public static Division fetch(String where, Object... params)
    {
        return ListX.getFirst(select(where, params));
    }
}
