/*
 * Maps a lookup table of note types, keyed by a two-character id and carrying a long and a brief
 * description. It is marked as a static dropdown, and its table turns dirty checking off. Both
 * getVisualId and toString show the brief description. Static property handles and the same query
 * helpers as the note bean give typed lookup through the current session or, for selectAll, the
 * injected ScanningDao.
 */
package com.valraria.corp;

import com.valraria.datamodel.StaticDropdown;
import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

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

@StaticDropdown
@Table(name = "ESPNTYP", prefix = "ER", useDirtyChecking = false)
public class WorkflowNoteType extends BaseBusinessBeanWithStatus<WorkflowNoteType> {

    private static final long serialVersionUID = 4572780983781187421L;

    /**
     * Key column limited to 2 characters; fetchByPk takes this value alone.
     */
    @Column(suffix = "NTYP", key = true, length = 2)
    public final ObservableProperty<String> id = ObservableProperty.create();

    @Column(suffix = "D40", length = 40)
    public final ObservableProperty<String> description = ObservableProperty.create();

    @Column(suffix = "D15", length = 15)
    public final ObservableProperty<String> briefDescription = ObservableProperty.create();

    public WorkflowNoteType() {
        // Registers the bean with the property container, as the other beans' constructors do.
        BeanContainer.bind(this);
    }

    @Override
    public String getVisualId() {
        // Returns the 15-character brief description instead of the id, so anything shown by
        // visualId reads as text such as Review rather than a code.
        return briefDescription.get();
    }

    @Override
    public String toString() {
        // Joins id and brief text: id AB with brief Review gives AB - Review. A missing part
        // prints as null through Java string concatenation, for example AB - null.
        return id.get() + " - " + briefDescription.get();
    }

    /**
     * Name-based handles for this class's own columns and for the inherited status and audit
     * properties.
     */
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(WorkflowNoteType.class);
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
    public static final IPropertyContext $description = $BeanContext.getProperty("description");
    public static final IPropertyContext $briefDescription = $BeanContext.getProperty("briefDescription");


    public String getId() {
        return id.get();
    }

    public void setId(String value) {
        id.set(value);
    }

    public String getDescription() {
        return description.get();
    }

    public void setDescription(String value) {
        description.set(value);
    }

    public String getBriefDescription() {
        return briefDescription.get();
    }

    public void setBriefDescription(String value) {
        briefDescription.set(value);
    }

    // STORE PROXY

    public final static WorkflowNoteType Meta = new WorkflowNoteType();

    static public WorkflowNoteType fetchByPk(String id) {
        return CurrentSession.get().fetchByPK(WorkflowNoteType.class, new Object[]{id});
    }

    static public Query<WorkflowNoteType> select(String whereClause, Object... args) {
        return CurrentSession.get().select(WorkflowNoteType.class, whereClause, args);
    }

    static public List<WorkflowNoteType> selectAll() {
        // Goes through the injected ScanningDao rather than the session used by select.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(WorkflowNoteType.class);
    }

    static public WorkflowNoteType fetch(String whereClause, Object... args) {
        // Returns the first row of select; any other matches are dropped.
        return ListX.getFirst(select(whereClause, args));
    }


}
