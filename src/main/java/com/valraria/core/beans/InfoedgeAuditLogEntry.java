/*
 * Maps one row of the ESPINFAUD audit table onto a bean whose columns are Property fields,
 * recording which user did which InfoedgeEvent, on what path, in which company and division, and
 * when. The constructor binds each instance to BeanContainer, and the static $ contexts resolve
 * those same properties by name from the class's BeanContext. Reads go through the static helpers:
 * fetchByPk, select and fetch use CurrentSession, while selectAll goes through the injected
 * ScanningDao. Column names join the GM prefix with each field's suffix, the same scheme
 * MobidashPage's ESLINK query relies on.
 */
package com.valraria.core.beans;

import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.beanprops.LazyUid32Property;
import com.valraria.scanning.dao.ScanningDao;

import java.sql.Types;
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
import net.model3.chrono.Month;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

/**
 * General audit info including details about what was done where, by who and
 * when.
 */
@Table(name = "ESPINFAUD", prefix = "GM", useDirtyChecking = false)
public class InfoedgeAuditLogEntry extends BaseBusinessBean<InfoedgeAuditLogEntry>
{
    private static final long serialVersionUID = -1755181385516397172L;

    public InfoedgeAuditLogEntry()
    {
        // The fields are declared below the constructor, but Java runs their initializers before
        // this body, so every Property already exists when bind is called.
        BeanContainer.bind(this);
    }

    /**
     * Placeholder used as the starting value of when, so an entry that is never given a time still
     * holds a DateTime rather than null. It is one static instance shared by every new entry.
     */
    static DateTime NULL_DATETIME = new DateTime(1970, Month.January, 1, 0, 0);

    /**
     * This is the only column marked key = true, so fetchByPk passes a one-element key array.
     */
    @Column(suffix = "ID", key = true, length = 32, sqlType = Types.CHAR)
    public final Property<String> id = new LazyUid32Property();
    @Column(suffix = "TX", length = 32, sqlType = Types.CHAR)
    public final Property<String> transactionId = ObservableProperty.create();
    /**
     * Declared CHAR(10); a standard SQL CHAR column pads shorter values with trailing spaces,
     * which matters when comparing logins read back from the table.
     */
    @Column(suffix = "USR", length = 10, sqlType = Types.CHAR)
    public final Property<String> userLogin = ObservableProperty.create();
    @Column(suffix = "WHEN")
    public final Property<DateTime> when = ObservableProperty.create(NULL_DATETIME);
    /**
     * The column is ten characters wide. If the enum is stored by constant name, every current
     * InfoedgeEvent fits: SecureSend is exactly 10 and Composite is 9, so a longer new constant
     * would not.
     */
    @Column(suffix = "TYPE", length = 10, sqlType = Types.CHAR)
    public final Property<InfoedgeEvent> type = ObservableProperty.create();// Read et al
    @Column(suffix = "PATH", length = 1000, sqlType = Types.CHAR)
    public final Property<String> path = ObservableProperty.create();
    @Column(suffix = "CMP", length = 4, sqlType = Types.CHAR)
    public final Property<String> companyId = ObservableProperty.create();
    @Column(suffix = "DIV", length = 4, sqlType = Types.CHAR)
    public final Property<String> divisionId = ObservableProperty.create();
    @Column(suffix = "DESC", length = 100, sqlType = Types.CHAR)
    public final Property<String> description = ObservableProperty.create();
    @Column(suffix = "RPATH", length = 1000, sqlType = Types.CHAR)
    /**
     * For cases where there are related objects such as documents,
     * folders...document, file cabinet...contract, etc
     */
    public final Property<String> relatedPath = ObservableProperty.create();

    @SuppressWarnings("hiding")
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(InfoedgeAuditLogEntry.class);
    /**
     * Each context is looked up once, at class load, by a property-name string. Renaming a field
     * means renaming its string here too. visualId is not a field declared in this class.
     */
    public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
    public static final IPropertyContext $id = $BeanContext.getProperty("id");
    public static final IPropertyContext $transactionId = $BeanContext.getProperty("transactionId");
    public static final IPropertyContext $userLogin = $BeanContext.getProperty("userLogin");
    public static final IPropertyContext $when = $BeanContext.getProperty("when");
    public static final IPropertyContext $type = $BeanContext.getProperty("type");
    public static final IPropertyContext $path = $BeanContext.getProperty("path");
    public static final IPropertyContext $companyId = $BeanContext.getProperty("companyId");
    public static final IPropertyContext $divisionId = $BeanContext.getProperty("divisionId");
    public static final IPropertyContext $description = $BeanContext.getProperty("description");
    public static final IPropertyContext $relatedPath = $BeanContext.getProperty("relatedPath");

    public String getId()
    {
        return id.get();
    }

    public void setId(String id)
    {
        this.id.set(id);
    }

    public String getTransactionId()
    {
        return transactionId.get();
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId.set(transactionId);
    }

    public String getUserLogin()
    {
        return userLogin.get();
    }

    public void setUserLogin(String userLogin)
    {
        this.userLogin.set(userLogin);
    }

    public DateTime getWhen()
    {
        return when.get();
    }

    public void setWhen(DateTime when)
    {
        this.when.set(when);
    }

    public InfoedgeEvent getType()
    {
        return type.get();
    }

    public void setType(InfoedgeEvent type)
    {
        this.type.set(type);
    }

    public String getPath()
    {
        return path.get();
    }

    public void setPath(String path)
    {
        this.path.set(path);
    }

    public String getCompanyId()
    {
        return companyId.get();
    }

    public void setCompanyId(String companyId)
    {
        this.companyId.set(companyId);
    }

    public String getDivisionId()
    {
        return divisionId.get();
    }

    public void setDivisionId(String divisionId)
    {
        this.divisionId.set(divisionId);
    }

    public String getDescription()
    {
        return description.get();
    }

    public void setDescription(String description)
    {
        this.description.set(description);
    }

    public String getRelatedPath()
    {
        return relatedPath.get();
    }

    public void setRelatedPath(String relatedPath)
    {
        this.relatedPath.set(relatedPath);
    }

    // static helper methods...

    public static final InfoedgeAuditLogEntry Meta = new InfoedgeAuditLogEntry();

    /**
     * The key array holds only the id because id is the sole key column.
     */
    public static InfoedgeAuditLogEntry fetchByPk(String id)
    {
        return CurrentSession.get().fetchByPK(InfoedgeAuditLogEntry.class, new Object[]{id});
    }

    /**
     * sql is a condition fragment with ? placeholders filled from params in order, as
     * MobidashPage.getLinks shows with "ESLINK = ?". It runs on whatever session
     * CurrentSession.get() returns at call time.
     */
    public static Query<InfoedgeAuditLogEntry> select(String sql, Object... params)
    {
        return CurrentSession.get().select(InfoedgeAuditLogEntry.class, sql, params);
    }

    public static List<InfoedgeAuditLogEntry> selectAll()
    {
        // Unlike select and fetch, this skips CurrentSession and asks the injected ScanningDao for
        // every row of the table.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(InfoedgeAuditLogEntry.class);
    }

    /**
     * Takes the first result of select through ListX.getFirst. If the condition matches several
     * rows, the others are dropped, so the condition should pick out a single entry.
     */
    public static InfoedgeAuditLogEntry fetch(String sql, Object... params)
    {
        return ListX.getFirst(select(sql, params));
    }

}
