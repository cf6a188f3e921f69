/*
 * Maps one row of table ESPLOC to a location bean whose key spans the owning Division and a
 * five-character location id. Its visual id joins that id with the trimmed name, and its CDL
 * entity is built on demand by CDLFactory. The static finders read through the current session or
 * an injected ScanningDao; the $ fields expose per-property metadata, including status and audit
 * names the class itself does not declare.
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

@Table(name="ESPLOC",  prefix="EF",  useDirtyChecking=false)
public class Location extends BaseBusinessBeanWithStatus<Location> implements HasCDLEntity {

    private static final long serialVersionUID = 5455873223027684053L;

    /**
     * The Division reference is stored across two key columns, EFCMP and EFDIV, so together with
     * EFLOS the key has three parts. The property is also linked to the "division-locations"
     * relation.
     */
    @Column(name="EFCMP,EFDIV", key=true) @Bidirectional("division-locations")
    public final Property<Division> division = ObservableProperty.create();
    @Column(name="EFLOS", key=true, length=5) @NotNull
    public final Property<String> id = new ObservableProperty<>();
    @Column(name="EFNAML", length=40) @NotNull
    public final Property<String> name = new ObservableProperty<>();

    public Location() {
        BeanContainer.bind(this);
    }

    /**
     * For example, id "00012" and name "Main Warehouse   " give "00012 - Main Warehouse". name
     * must be set, because trim is called on it directly.
     */
    @Override
    public String getVisualId() {
        return id.get() + " - " + name.get().trim();
    }

    /**
     * Each call asks the factory again; no CDLEntity is stored on this bean.
     */
    @Override
    public CDLEntity getCDLEntity() { return CDLFactory.get().getCDL(this); }

    public static final BeanContext $BeanContext = BeanContainer.get().getContext(Location.class);
    public static final IPropertyContext $visualId = Location.$BeanContext.getProperty("visualId");
    public static final IPropertyContext $creationUser = Location.$BeanContext.getProperty("creationUser");
    public static final IPropertyContext $creationDate = Location.$BeanContext.getProperty("creationDate");
    public static final IPropertyContext $creationTime = Location.$BeanContext.getProperty("creationTime");
    public static final IPropertyContext $lastChangeUser = Location.$BeanContext.getProperty("lastChangeUser");
    public static final IPropertyContext $lastChangeDate = Location.$BeanContext.getProperty("lastChangeDate");
    public static final IPropertyContext $lastChangeTime = Location.$BeanContext.getProperty("lastChangeTime");
    public static final IPropertyContext $creationTimestamp = Location.$BeanContext.getProperty("creationTimestamp");
    public static final IPropertyContext $lastChangeTimestamp = Location.$BeanContext.getProperty("lastChangeTimestamp");
    public static final IPropertyContext $status = Location.$BeanContext.getProperty("status");
    public static final IPropertyContext $division = Location.$BeanContext.getProperty("division");
    public static final IPropertyContext $id = Location.$BeanContext.getProperty("id");
    public static final IPropertyContext $name = Location.$BeanContext.getProperty("name");

    public Division getDivision() {
        return division.get();
    }

    public void setDivision(Division division) {
        this.division.set(division);
    }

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

    /**
     * Built after the static contexts above, because static fields initialize in textual order.
     */
    public static final Location Meta = new Location();

    /**
     * Key values go in column order, company then division then location, matching EFCMP, EFDIV
     * and EFLOS.
     */
    public static Location fetchByPk(String companyId, String divisionId, String locationId) {
      return CurrentSession.get().fetchByPK(Location.class, companyId, divisionId, locationId);
    }

    public static Query<Location> select(String where, Object... args) {
      return CurrentSession.get().select(Location.class, where, args);
    }

    public static List<Location> selectAll() {
      ScanningDao dao = DependencyInjector.getInstance(ScanningDao.class);
      return dao.selectAll(Location.class);
    }

    /**
     * Only the first matching row is returned.
     */
    public static Location fetch(String where, Object... args) {
      return ListX.getFirst(select(where, args));
    }
}
