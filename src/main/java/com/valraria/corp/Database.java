/*
 * Holds one database record of an iSeries host, mapped to table ESPDBM, and builds the JDBC
 * connection for it. Its library list comes either from the id (ids 0001 and 6001 get one name
 * pattern, every other id another) or from an override string in which *DFT entries splice the
 * default list back in. getJdbcUrl puts the effective list into an as400 URL, and createDataSource
 * passes that URL, the host's user and password, and fixed pool settings to a DBCP pool. The
 * static property contexts and finders give lookups through the current session or the scanning
 * DAO.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.orm.AttributeProperty;
import com.valraria.esb.dataqueue.DataQueueStatus;
import com.valraria.scanning.app.server.DatabaseConfig;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.valraria.scanning.dao.ScanningDao;
import com.ibm.as400.access.AS400JDBCDriver;

import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import net.java.dev.properties.Property;
import net.java.dev.properties.PropertyImpl;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.RPropertyImpl;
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
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.util.StringJoiner;
import net.sf.log4jdbc.DriverSpy;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;

@net.java.dev.properties.annotations.Table(name = "ESPDBM", prefix = "EB", useDirtyChecking = false)
public class Database extends BaseBusinessBeanWithStatus<Database>
{
    private static final Log logger = LogHelper.getLog();

    private static final long serialVersionUID = 6736530884515187609L;

    /**
     * Owning host, stored in column EBISID and required. It is paired with the host's side of the
     * "iseries-databases" relation, and createDataSource reads the credentials from it.
     */
    @Column(name = "EBISID")
    @NotNull
    @Bidirectional("iseries-databases")
    public final Property<ISeries> iSeries = ObservableProperty.create();

    /**
     * Read-only view of the owning host's id, computed on every get, so it needs iSeries to be set
     * before it is read.
     */
    public final transient RProperty<String> iSeriesId = new RPropertyImpl<String>()
    {
        private static final long serialVersionUID = 7984392125308650701L;

        @Override
        public String get()
        {
            return iSeries.get().id.get();
        }
    };

    /**
     * Four-character key that also decides isEnterprise and feeds the default library names; for
     * example, id 0123 yields VMG0123, VMP0123 and so on.
     */
    @Column(name = "EBDBID", key = true, length = 4)
    public final Property<String> id = ObservableProperty.create();

    /**
     * Used as the host part of the JDBC URL (getDnsName returns it as well), not as an entry in
     * the library list.
     */
    @Column(name = "EBDLIB", length = 10)
    public final Property<String> library = ObservableProperty.create("");

    @Column(name = "EBDSC", length = 40)
    public final Property<String> description = ObservableProperty.create("");

    @Column(name = "EBENAB")
    public final Property<Boolean> esbEnabled = ObservableProperty.create(false);

    /**
     * Stored through the DataQueueStatus ORM handler rather than as a plain column value.
     */
    @Column(name = "EBESTS", typeHandler = DataQueueStatus.OrmHandler.class)
    public final Property<DataQueueStatus> esbStatus = ObservableProperty.create();

    /**
     * Parent side of the "database-companies" relation, so this list holds the companies that
     * point back to this database.
     */
    @Bidirectional(value = "database-companies", parent = true)
    public final ObservableIndexed<Company> companies = ObservableIndexed.create();

    /**
     * Comma-separated override of the library list; when it is blank, getLibraryList falls back to
     * the default list.
     */
    public final transient Property<String> overrideLibraryList = AttributeProperty.create("");

    /**
     * Holds no value of its own: get joins getLibraryList with commas, and set writes into
     * overrideLibraryList.
     */
    public final transient Property<String> libraryList = new PropertyImpl<String>()
    {
        private static final long serialVersionUID = -38930950378725517L;

        @Override
        public String get()
        {
            return new StringJoiner(getLibraryList(), ",").toString();
        }

        @Override
        public void set(String ll)
        {
            // Trimming happens before the comparison, so " A,B " matches a default list of A,B; a
            // null argument fails here.
            String trimmedList = ll.trim();

            // a list equal to the default one is stored as no override
            if (new StringJoiner(getDefaultLibraryList(), ",").toString().equalsIgnoreCase(trimmedList))
                overrideLibraryList.set("");
            else
                overrideLibraryList.set(trimmedList);
        }
    };

    public Database()
    {
        // Registers this instance's properties with the bean container; every entity constructor
        // in these files does the same.
        BeanContainer.bind(this);
    }

    @Override
    public String getVisualId()
    {
        return description.get();
    }

    public String getJdbcUrl()
    {
        ServerAppConfig config = DependencyInjector.get().getInstance(ServerAppConfig.class);

        String log4jdbc = "";

        if (config.getEsbJdbcLogging())
            log4jdbc = "jdbc:log4";

        String libraryList = new StringJoiner(getLibraryList(), ",").toString();

        return log4jdbc + "jdbc:as400://" + library.get() + "/;naming=system;libraries=" + libraryList
                + ";date format=usa;errors=full";
    }

    /**
     * Same URL as getJdbcUrl, but it ignores any override and always uses the id-based default
     * list.
     */
    public String getJdbcUrlWithDefaultLibraryList()
    {
        ServerAppConfig config = DependencyInjector.get().getInstance(ServerAppConfig.class);

        String log4jdbc = "";

        if (config.getEsbJdbcLogging())
            log4jdbc = "jdbc:log4";

        String libraryList = new StringJoiner(getDefaultLibraryList(), ",").toString();

        return log4jdbc + "jdbc:as400://" + library.get() + "/;naming=system;libraries=" + libraryList
                + ";date format=usa;errors=full";
    }

    /**
     * Builds a DBCP BasicDataSource from a Properties map holding the URL, the driver, the host's
     * user and password, the abandoned-connection settings from DatabaseConfig, and fixed pool
     * limits.
     */
    public DataSource createDataSource()
    {
        Properties props = new Properties();
        String jdbcUrl = getJdbcUrl();
        props.put("url", getJdbcUrl());

        ServerAppConfig config = DependencyInjector.get().getInstance(ServerAppConfig.class);

        // The driver has to match the URL prefix from getJdbcUrl: DriverSpy for the jdbc:log4
        // form, the AS400 driver otherwise.
        if (config.getEsbJdbcLogging())
            props.put("driverClassName", DriverSpy.class.getName());
        else
            props.put("driverClassName", AS400JDBCDriver.class.getName());

        props.put("username", iSeries.get().user.get());
        props.put("password", iSeries.get().password.get());

        DatabaseConfig databaseConfig = DependencyInjector.getInstance(ServerAppConfig.class).getDatabaseConfig();

        props.put("logAbandoned", databaseConfig.getLogAbandoned() + "");
        props.put("removeAbandoned", databaseConfig.getRemoveAbandoned() + "");
        props.put("removeAbandonedTimeout", databaseConfig.getRemoveAbandonedTimeout());
        // Fixed limits: at most 40 active connections, one created up front, a borrow waits up to
        // 3000 ms, and eviction runs every 600000 ms (10 minutes).
        props.put("maxActive", "40");
        // Connections are validated when borrowed, when returned and while idle, each time with
        // the validationQuery below.
        props.put("testWhileIdle", "true");
        props.put("testOnReturn", "true");
        props.put("testOnBorrow", "true");
        props.put("timeBetweenEvictionRunsMillis", "600000");
        props.put("poolPreparedStatements", "true");
        props.put("defaultAutoCommit", "true");
        props.put("initialSize", "1");
        props.put("maxWait", "3000");

        // Every validation runs this select against QUSRSYS/ESPCON, so a host where that file
        // cannot be read fails every borrow check.
        props.put("validationQuery", "select 1+1 from QUSRSYS/ESPCON");
        logger.info("database {} is using jdbc url = {}", id.get(), jdbcUrl);

        try
        {
            // The checked exception from the factory is wrapped, so callers see only an unchecked
            // RuntimeException.
            return (BasicDataSource) BasicDataSourceFactory.createDataSource(props);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Example for client id 0123 with override "LIBX, *dft ,,LIBY": entries are trimmed, the empty
     * entry is dropped, and *DFT (any case) expands in place, giving LIBX, VMG0123 … QTEMP, LIBY.
     * Duplicates are kept.
     */
    public List<String> getLibraryList()
    {
        if (StringX.isNotBlank(overrideLibraryList.get()))
        {
            List<String> list = ListX.create();
            String[] split = overrideLibraryList.get().split(",");

            for (String subLibrary : split)
            {
                String s = subLibrary.trim();

                // *DFT expands to the default library list
                if (s.equalsIgnoreCase("*DFT"))
                    list.addAll(getDefaultLibraryList());
                else
                {
                    if (StringX.isNotBlank(s))
                        list.add(s);
                }
            }

            return list;
        }

        return getDefaultLibraryList();
    }

    /**
     * Enterprise ids get six names: the configured data library, EAG and EAD plus the id, the
     * inquiry name, EAX_PB010 and SIDVLPLIB. Every other id gets the six VM prefixes plus the id,
     * then QGPL and QTEMP.
     */
    public List<String> getDefaultLibraryList()
    {
        String any = id.get();

        if (isEnterprise())
        {
            String inquiry = "EAX_PF010";

            // Only id 6001 swaps the inquiry name to EAX_PF010T; id 0001 keeps EAX_PF010.
            if (any.equals("6001"))
                inquiry = "EAX_PF010T";

            ServerAppConfig props = DependencyInjector.getInstance(ServerAppConfig.class);
            return ListX.create(props.getInfoedgeDataLibrary(), "EAG" + any, "EAD" + any, inquiry, "EAX_PB010", "SIDVLPLIB");
        }
        else
            return ListX.create("VMG" + any, "VMP" + any, "VMC" + any, "VMD" + any, "VMW" + any, "VMA" + any, "QGPL", "QTEMP");
    }

    /**
     * Only ids 0001 and 6001 are enterprise; isClient is its exact negation.
     */
    public boolean isEnterprise()
    {
        if (id.get().equals("0001") || id.get().equals("6001"))
            return true;

        return false;
    }

    public String getDnsName()
    {
        return library.get();
    }

    public boolean isClient()
    {
        return !isEnterprise();
    }

    /**
     * Looks the row up by the configured enterprise id through the current session, so a session
     * has to be open.
     */
    public static Database getEnterpriseDatabase()
    {
        ServerAppConfig appProperties = DependencyInjector.get().getInstance(ServerAppConfig.class);

        return fetchByPk(appProperties.getEnterpriseDatabaseId());
    }

    /**
     * The property contexts below are looked up by name, so each string has to match a property of
     * this class or of its base, including the inherited audit and status fields.
     */
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(Database.class);
    public static final IPropertyContext $visualId = Database.$BeanContext.getProperty("visualId");
    public static final IPropertyContext $creationUser = Database.$BeanContext.getProperty("creationUser");
    public static final IPropertyContext $creationDate = Database.$BeanContext.getProperty("creationDate");
    public static final IPropertyContext $creationTime = Database.$BeanContext.getProperty("creationTime");
    public static final IPropertyContext $lastChangeUser = Database.$BeanContext.getProperty("lastChangeUser");
    public static final IPropertyContext $lastChangeDate = Database.$BeanContext.getProperty("lastChangeDate");
    public static final IPropertyContext $lastChangeTime = Database.$BeanContext.getProperty("lastChangeTime");
    public static final IPropertyContext $creationTimestamp = Database.$BeanContext.getProperty("creationTimestamp");
    public static final IPropertyContext $lastChangeTimestamp = Database.$BeanContext.getProperty("lastChangeTimestamp");
    public static final IPropertyContext $status = Database.$BeanContext.getProperty("status");
    public static final IPropertyContext $iSeries = Database.$BeanContext.getProperty("iSeries");
    public static final IPropertyContext $iSeriesId = Database.$BeanContext.getProperty("iSeriesId");
    public static final IPropertyContext $id = Database.$BeanContext.getProperty("id");
    public static final IPropertyContext $library = Database.$BeanContext.getProperty("library");
    public static final IPropertyContext $description = Database.$BeanContext.getProperty("description");
    public static final IPropertyContext $esbEnabled = Database.$BeanContext.getProperty("esbEnabled");
    public static final IPropertyContext $esbStatus = Database.$BeanContext.getProperty("esbStatus");
    public static final IPropertyContext $companies = Database.$BeanContext.getProperty("companies");
    public static final IPropertyContext $overrideLibraryList = Database.$BeanContext.getProperty("overrideLibraryList");
    public static final IPropertyContext $libraryList = Database.$BeanContext.getProperty("libraryList");

    public ISeries getISeries()
    {
        return iSeries.get();
    }

    public void setISeries(ISeries series)
    {
        iSeries.set(series);
    }

    public String getISeriesId()
    {
        return iSeriesId.get();
    }

    public String getId()
    {
        return id.get();
    }

    public void setId(String id)
    {
        this.id.set(id);
    }

    public String getLibrary()
    {
        return library.get();
    }

    public void setLibrary(String library)
    {
        this.library.set(library);
    }

    public String getDescription()
    {
        return description.get();
    }

    public void setDescription(String description)
    {
        this.description.set(description);
    }

    public Boolean getEsbEnabled()
    {
        return esbEnabled.get();
    }

    public void setEsbEnabled(Boolean esbEnabled)
    {
        this.esbEnabled.set(esbEnabled);
    }

    public DataQueueStatus getEsbStatus()
    {
        return esbStatus.get();
    }

    public void setEsbStatus(DataQueueStatus esbStatus)
    {
        this.esbStatus.set(esbStatus);
    }

    public List<Company> getCompanies()
    {
        return companies.get();
    }

    public void setCompanies(List<Company> companies)
    {
        this.companies.set(companies);
    }

    public String getOverrideLibraryList()
    {
        return overrideLibraryList.get();
    }

    public void setOverrideLibraryList(String overrideLibraryList)
    {
        this.overrideLibraryList.set(overrideLibraryList);
    }

    /**
     * Goes through libraryList's setter, so a value equal to the default list clears the override.
     */
    public void setLibraryList(String libraryList)
    {
        this.libraryList.set(libraryList);
    }

    public static final Database Meta = new Database();

    /**
     * The key array has one element because id is the only key column.
     */
    public static Database fetchByPk(String id)
    {
        return CurrentSession.get().fetchByPK(Database.class, new Object[]{id});
    }

    public static Query<Database> select(String where, Object... params)
    {
        return CurrentSession.get().select(Database.class, where, params);
    }

    /**
     * Goes through the ScanningDao, not the current session as the other finders do.
     */
    public static List<Database> selectAll()
    {
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(Database.class);
    }

    /**
     * Runs select and keeps only its first match.
     */
    public static Database fetch(String where, Object... params)
    {
        return ListX.getFirst(select(where, params));
    }
}
