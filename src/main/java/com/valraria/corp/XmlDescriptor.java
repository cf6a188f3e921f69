/*
 * Maps a row that pairs a table and column name with an XML element name, keyed by table and
 * column together. After loading, init resolves the stored column name against a bean's properties
 * and keeps the match in a transient context property. This links a persisted column to a live
 * property handle. Static handles and query helpers mirror those of the other persisted beans,
 * with fetchByPk taking both key parts.
 */
package com.valraria.corp;

import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.PropertyImpl;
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

@Table(name = "ESPXML", prefix = "E1")
public class XmlDescriptor extends BaseBusinessBeanWithAuditTrail<XmlDescriptor> {

    private static final long serialVersionUID = -3752895028658820316L;

    /**
     * First part of the two-column key; fetchByPk passes it before columnName.
     */
    @Column(suffix = "FIL", key = true, length = 10)
    public final Property<String> table = ObservableProperty.create();

    /**
     * Second key part. It is trimmed before comparison in init, so a stored value of ABC followed
     * by spaces still matches a property column named ABC.
     */
    @Column(suffix = "FLD", key = true, length = 10)
    public final Property<String> columnName = ObservableProperty.create();

    @Column(suffix = "XML", length = 25)
    public final Property<String> xmlElementName = ObservableProperty.create();

    /**
     * Not a column and marked transient, so it is filled only in memory by init or setContext. It
     * is a PropertyImpl rather than an ObservableProperty.
     */
    public final transient Property<IPropertyContext> context = PropertyImpl.create();

    public XmlDescriptor() {
        BeanContainer.bind(this);
    }

    // Binds the property of the given bean whose column matches this descriptor's column name
    @SuppressWarnings("unchecked")
    public void init(BeanContext beanContext) {
        // columnName must be set, or trim throws NullPointerException. Only this side is trimmed,
        // and String.equals compares case-sensitively.
        final String name = columnName.get().trim();
        // The loop does not stop at the first hit, so the last property with that column name
        // wins. With no match, context keeps whatever value it already had.
        for (final IPropertyContext propertyContext : beanContext.getProperties()) {
            if (name.equals(propertyContext.getOrmContext().getColumnName()))
                context.set(propertyContext);
        }
    }

    public static final BeanContext $BeanContext = BeanContainer.get().getContext(XmlDescriptor.class);
    public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
    public static final IPropertyContext $creationUser = $BeanContext.getProperty("creationUser");
    public static final IPropertyContext $creationDate = $BeanContext.getProperty("creationDate");
    public static final IPropertyContext $creationTime = $BeanContext.getProperty("creationTime");
    public static final IPropertyContext $lastChangeUser = $BeanContext.getProperty("lastChangeUser");
    public static final IPropertyContext $lastChangeDate = $BeanContext.getProperty("lastChangeDate");
    public static final IPropertyContext $lastChangeTime = $BeanContext.getProperty("lastChangeTime");
    public static final IPropertyContext $creationTimestamp = $BeanContext.getProperty("creationTimestamp");
    public static final IPropertyContext $lastChangeTimestamp = $BeanContext.getProperty("lastChangeTimestamp");
    public static final IPropertyContext $table = $BeanContext.getProperty("table");
    public static final IPropertyContext $columnName = $BeanContext.getProperty("columnName");
    public static final IPropertyContext $xmlElementName = $BeanContext.getProperty("xmlElementName");
    /**
     * Handle for the transient context property, looked up the same way as the persisted ones.
     */
    public static final IPropertyContext $context = $BeanContext.getProperty("context");


    public String getTable() {
        return table.get();
    }

    public void setTable(String value) {
        table.set(value);
    }

    public String getColumnName() {
        return columnName.get();
    }

    public void setColumnName(String value) {
        columnName.set(value);
    }

    public String getXmlElementName() {
        return xmlElementName.get();
    }

    public void setXmlElementName(String value) {
        xmlElementName.set(value);
    }

    public IPropertyContext getContext() {
        return context.get();
    }

    public void setContext(IPropertyContext value) {
        context.set(value);
    }

    // STORE PROXY

    public final static XmlDescriptor Meta = new XmlDescriptor();

    static public XmlDescriptor fetchByPk(String table, String columnName) {
        // Key parts go in declaration order: table, then columnName.
        return CurrentSession.get().fetchByPK(XmlDescriptor.class, new Object[]{table, columnName});
    }

    static public Query<XmlDescriptor> select(String whereClause, Object... args) {
        return CurrentSession.get().select(XmlDescriptor.class, whereClause, args);
    }

    static public List<XmlDescriptor> selectAll() {
        // Uses the injected ScanningDao, not the current session.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(XmlDescriptor.class);
    }

    static public XmlDescriptor fetch(String whereClause, Object... args) {
        // Returns the first row of select; any further matches are ignored.
        return ListX.getFirst(select(whereClause, args));
    }

}
