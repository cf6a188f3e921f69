/*
 * Maps one row of table ESPISM to a bean holding a host's description, network address, system
 * identifiers, OS version and a user/password pair, plus the list of Database rows that belong to
 * it. The constructor binds each instance to BeanContainer, and the static $ fields read
 * per-property metadata from the class's BeanContext. The static finders read through the current
 * JDBC session (fetchByPk, select, fetch) or through an injected ScanningDao (selectAll). Getters
 * and setters only forward to the matching Property fields, so the two access styles share the
 * same values.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.orm.EncryptedStringHandler;
import com.valraria.scanning.dao.ScanningDao;
import com.valraria.scanning.rpc.ServerOnly;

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
import net.model3.javascript.jsx.JsxCoolness;
import net.model3.javascript.jsx.JsxEditor;

/**
 * Every column is named explicitly, and each name starts with the declared EA prefix.
 */
@Table(name = "ESPISM", prefix = "EA", useDirtyChecking = false)
public class ISeries extends BaseBusinessBeanWithStatus<ISeries> {

    private static final long serialVersionUID = 6166700965648077340L;

    /**
     * id is the only key column, which is why fetchByPk takes a single value.
     */
    @Column(name="EAISID", key=true, length=10) @NotNull
    public final Property<String> id = new ObservableProperty<>();
    @Column(name="EADSC", length=40) @NotNull
    public final Property<String> description = new ObservableProperty<>();
    @Column(name="EAIPAD", length=15) @NotNull
    public final Property<String> ipAddress = new ObservableProperty<>();
    @Column(name="EASNAM", length=10) @NotNull
    public final Property<String> systemName = new ObservableProperty<>();
    @Column(name="EASSER", length=10) @NotNull
    public final Property<String> systemSerialNumber = new ObservableProperty<>();
    @Column(name="EASMOD", length=10) @NotNull
    public final Property<String> systemModel = new ObservableProperty<>();
    @Column(name="EAOSV", length=8) @NotNull
    public final Property<String> osVersion = new ObservableProperty<>();
    /**
     * user and password start as an empty string passed to the constructor, while the other string
     * properties are built with no initial value.
     */
    @Column(name="EASUSR", length=10) @NotNull
    @ServerOnly
    public final Property<String> user = new ObservableProperty<>("");
    /**
     * This column is routed through EncryptedStringHandler as its type handler instead of the
     * default string mapping, and it carries the JsxEditor.Password hint through JsxCoolness.
     */
    @Column(name="EASPWD", length=10, typeHandler=EncryptedStringHandler.class) @NotNull
    @ServerOnly @JsxCoolness(JsxEditor.Password)
    public final Property<String> password = new ObservableProperty<>("");

    /**
     * This is the parent side of the "iseries-databases" relation, so each Database in this list
     * is a child of this row.
     */
    @Bidirectional(value="iseries-databases", parent=true)
    public final ObservableIndexed<Database> databases = ObservableIndexed.create();

    /**
     * Each instance, including the static Meta instance, is bound to the container as it is built.
     */
    public ISeries() {
        BeanContainer.bind(this);
    }

    /**
     * The visual id is the raw description, with no trimming and no id prefix.
     */
    @Override
    public String getVisualId() { return description.get(); }

    /**
     * Java runs static initializers in textual order, so this context must be declared before the
     * $ fields below, which read it. Names not declared in this class, such as creationUser or
     * status, are resolved through the same context.
     */
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(ISeries.class);
    public static final IPropertyContext $visualId = ISeries.$BeanContext.getProperty("visualId");
    public static final IPropertyContext $creationUser = ISeries.$BeanContext.getProperty("creationUser");
    public static final IPropertyContext $creationDate = ISeries.$BeanContext.getProperty("creationDate");
    public static final IPropertyContext $creationTime = ISeries.$BeanContext.getProperty("creationTime");
    public static final IPropertyContext $lastChangeUser = ISeries.$BeanContext.getProperty("lastChangeUser");
    public static final IPropertyContext $lastChangeDate = ISeries.$BeanContext.getProperty("lastChangeDate");
    public static final IPropertyContext $lastChangeTime = ISeries.$BeanContext.getProperty("lastChangeTime");
    public static final IPropertyContext $creationTimestamp = ISeries.$BeanContext.getProperty("creationTimestamp");
    public static final IPropertyContext $lastChangeTimestamp = ISeries.$BeanContext.getProperty("lastChangeTimestamp");
    public static final IPropertyContext $status = ISeries.$BeanContext.getProperty("status");
    public static final IPropertyContext $id = ISeries.$BeanContext.getProperty("id");
    public static final IPropertyContext $description = ISeries.$BeanContext.getProperty("description");
    public static final IPropertyContext $ipAddress = ISeries.$BeanContext.getProperty("ipAddress");
    public static final IPropertyContext $systemName = ISeries.$BeanContext.getProperty("systemName");
    public static final IPropertyContext $systemSerialNumber = ISeries.$BeanContext.getProperty("systemSerialNumber");
    public static final IPropertyContext $systemModel = ISeries.$BeanContext.getProperty("systemModel");
    public static final IPropertyContext $osVersion = ISeries.$BeanContext.getProperty("osVersion");
    public static final IPropertyContext $user = ISeries.$BeanContext.getProperty("user");
    public static final IPropertyContext $password = ISeries.$BeanContext.getProperty("password");
    public static final IPropertyContext $databases = ISeries.$BeanContext.getProperty("databases");

    public String getId() {
        return id.get();
    }

    public void setId(String id) {
        this.id.set(id);
    }

    public String getDescription() {
        return description.get();
    }

    public void setDescription(String description) {
        this.description.set(description);
    }

    public String getIpAddress() {
        return ipAddress.get();
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress.set(ipAddress);
    }

    public String getSystemName() {
        return systemName.get();
    }

    public void setSystemName(String systemName) {
        this.systemName.set(systemName);
    }

    public String getSystemSerialNumber() {
        return systemSerialNumber.get();
    }

    public void setSystemSerialNumber(String systemSerialNumber) {
        this.systemSerialNumber.set(systemSerialNumber);
    }

    public String getSystemModel() {
        return systemModel.get();
    }

    public void setSystemModel(String systemModel) {
        this.systemModel.set(systemModel);
    }

    public String getOsVersion() {
        return osVersion.get();
    }

    public void setOsVersion(String osVersion) {
        this.osVersion.set(osVersion);
    }

    public String getUser() {
        return user.get();
    }

    public void setUser(String user) {
        this.user.set(user);
    }

    public String getPassword() {
        return password.get();
    }

    public void setPassword(String password) {
        this.password.set(password);
    }

    /**
     * Returns whatever list the indexed property holds; setDatabases replaces that content through
     * the property's own set.
     */
    public List<Database> getDatabases() {
        return databases.get();
    }

    public void setDatabases(List<Database> databases) {
        this.databases.set(databases);
    }

    /**
     * Meta is built after all the $ contexts above, because static fields initialize in textual
     * order.
     */
    public static final ISeries Meta = new ISeries();

    /**
     * Runs against the session bound to the current context, keyed by EAISID.
     */
    public static ISeries fetchByPk(String id) {
      return CurrentSession.get().fetchByPK(ISeries.class, id);
    }

    public static Query<ISeries> select(String where, Object... args) {
      return CurrentSession.get().select(ISeries.class, where, args);
    }

    /**
     * Unlike select and fetch, this path goes through the injected ScanningDao rather than
     * CurrentSession.
     */
    public static List<ISeries> selectAll() {
      ScanningDao dao = DependencyInjector.getInstance(ScanningDao.class);
      return dao.selectAll(ISeries.class);
    }

    /**
     * Only the first row of the query result is returned; any further matches are dropped.
     */
    public static ISeries fetch(String where, Object... args) {
      return ListX.getFirst(select(where, args));
    }
}
