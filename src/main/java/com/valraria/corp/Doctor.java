/*
 * Holds a doctor record, mapped to table ESPDR and keyed by its division (company and division
 * columns together) plus a five-character doctor code. It is the child side of the
 * division-doctors relation, builds a display name from its three name parts, and gets its CDL
 * entity from the company and division parts of its primary key. Static property contexts and
 * finders follow the other entities, with fetchByPk taking a three-part key.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.cdl.CDLFactory;
import com.valraria.scanning.dao.ScanningDao;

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

@net.java.dev.properties.annotations.Table(name = "ESPDR", prefix = "EG", useDirtyChecking = false)
public class Doctor extends BaseBusinessBeanWithStatus<Doctor> implements HasCDLEntity
{
    private static final long serialVersionUID = -4297997671462944644L;

    /**
     * One property spans two columns, EGCMP and EGDIV, and comes first in the composite key, so
     * the key starts with company id then division id.
     */
    @Column(name = "EGCMP,EGDIV", key = true, compositeKeySequence = 1)
    @Bidirectional("division-doctors")
    public final Property<Division> division = ObservableProperty.create();

    /**
     * Last key part, after the two division columns; required, at most five characters.
     */
    @Column(name = "EGDR", key = true, compositeKeySequence = 2, length = 5)
    @NotNull
    public final Property<String> id = new ObservableProperty<String>();

    /**
     * Name parts are limited to 10, 1 and 20 characters, and getVisualId trims each of them.
     */
    @Column(name = "EGFNM", length = 10)
    public final Property<String> firstName = new ObservableProperty<String>();

    @Column(name = "EGMNM", length = 1)
    public final Property<String> middleName = new ObservableProperty<String>();

    @Column(name = "EGLNM", length = 20)
    public final Property<String> lastName = new ObservableProperty<String>();

    public Doctor()
    {
        BeanContainer.bind(this);
    }

    @Override
    public String getVisualId()
    {
        // Example: last "SMITH ", first "JOHN", middle "A" gives "SMITH, JOHN A". All three parts
        // have to be set, because each one is trimmed.
        return lastName.get().trim() +", "+ firstName.get().trim() +" "+ middleName.get().trim();
    }

    @Override
    public CDLEntity getCDLEntity()
    {
        // company and division parts of the primary key
        Object[] pk = getPrimaryKey();
        // The casts need pk[0] and pk[1] to be the company and division ids as strings, which the
        // composite key order above provides; the doctor code in pk[2] is not passed.
        return CDLFactory.get().getCDL((String) pk[0], (String) pk[1], "");
    }

    public static final BeanContext $BeanContext = BeanContainer.get().getContext(Doctor.class);
    public static final IPropertyContext $visualId = Doctor.$BeanContext.getProperty("visualId");
    public static final IPropertyContext $creationUser = Doctor.$BeanContext.getProperty("creationUser");
    public static final IPropertyContext $creationDate = Doctor.$BeanContext.getProperty("creationDate");
    public static final IPropertyContext $creationTime = Doctor.$BeanContext.getProperty("creationTime");
    public static final IPropertyContext $lastChangeUser = Doctor.$BeanContext.getProperty("lastChangeUser");
    public static final IPropertyContext $lastChangeDate = Doctor.$BeanContext.getProperty("lastChangeDate");
    public static final IPropertyContext $lastChangeTime = Doctor.$BeanContext.getProperty("lastChangeTime");
    public static final IPropertyContext $creationTimestamp = Doctor.$BeanContext.getProperty("creationTimestamp");
    public static final IPropertyContext $lastChangeTimestamp = Doctor.$BeanContext.getProperty("lastChangeTimestamp");
    public static final IPropertyContext $status = Doctor.$BeanContext.getProperty("status");
    public static final IPropertyContext $division = Doctor.$BeanContext.getProperty("division");
    public static final IPropertyContext $id = Doctor.$BeanContext.getProperty("id");
    public static final IPropertyContext $firstName = Doctor.$BeanContext.getProperty("firstName");
    public static final IPropertyContext $middleName = Doctor.$BeanContext.getProperty("middleName");
    public static final IPropertyContext $lastName = Doctor.$BeanContext.getProperty("lastName");

    public Division getDivision()
    {
        return division.get();
    }

    public void setDivision(Division division)
    {
        this.division.set(division);
    }

    public String getId()
    {
        return id.get();
    }

    public void setId(String id)
    {
        this.id.set(id);
    }

    public String getFirstName()
    {
        return firstName.get();
    }

    public void setFirstName(String firstName)
    {
        this.firstName.set(firstName);
    }

    public String getMiddleName()
    {
        return middleName.get();
    }

    public void setMiddleName(String middleName)
    {
        this.middleName.set(middleName);
    }

    public String getLastName()
    {
        return lastName.get();
    }

    public void setLastName(String lastName)
    {
        this.lastName.set(lastName);
    }

    public static final Doctor Meta = new Doctor();

    /**
     * The array order follows the composite key sequence: company, division, then doctor code.
     */
    public static Doctor fetchByPk(String companyId, String divisionId, String doctorId)
    {
        return CurrentSession.get().fetchByPK(Doctor.class, new Object[]{companyId, divisionId, doctorId});
    }

    /**
     * The where clause and params go unchanged to the current session's select.
     */
    public static Query<Doctor> select(String where, Object... params)
    {
        return CurrentSession.get().select(Doctor.class, where, params);
    }

    public static List<Doctor> selectAll()
    {
        // Loads every doctor through the ScanningDao rather than the current session.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(Doctor.class);
    }

    public static Doctor fetch(String where, Object... params)
    {
        // Runs select and keeps only its first match.
        return ListX.getFirst(select(where, params));
    }
}
