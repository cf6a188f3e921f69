/*
 * Describes one table synchronization loaded through XStream: its source and target tables, its
 * column, key and insert mappings, its insert, update and delete switches, its routing and its
 * categories. init must be called after loading. It fills in any empty mapping lists, adds audit
 * mappings, and then hands the object to both tables so they build their column lists from those
 * mappings. Categories are parsed once from a comma-separated string and cached.
 */
package com.valraria.esb.synch;

import com.valraria.esb.synch.routing.Routing;
import com.valraria.esb.synch.routing.SynchPer;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;
import java.util.Set;

import net.java.dev.properties.container.BeanContainer;
import net.model3.collections.CaseInsensitiveSetWrapper;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;

@XStreamAlias("synchronization")
public class Synchronization {

    private static final Log logger = LogHelper.getLog();
    
    private String id;

    @XStreamAlias("routing")
    private Routing _routing;

    @XStreamAlias("synchPer")
    SynchPer _synchPer;

    private Table fromTable;

    private Table toTable;

    @XStreamImplicit(itemFieldName = "insertColumn")
    private List<ColumnMapping> _insertMappings;

    @XStreamImplicit(itemFieldName = "column")
    private List<ColumnMapping> _columnMappings;

    @XStreamImplicit(itemFieldName = "keyColumn")
    private List<ColumnMapping> _keyMappings;

    private boolean insert = true;

    private boolean update = true;

    private boolean delete = true;

    /**
     * When this is not blank, init adds audit column mappings whose names are this prefix followed
     * by a four-letter suffix.
     */
    private String auditColumnPrefix;

    /**
     * Raw comma-separated category text, read only through getCategories.
     */
    @XStreamAlias("categories")
    private String _categoriesAsCommaSeparatedList;
    
    private Set<String> _categories;
    
    
    public Synchronization() {
        BeanContainer.bind(this);
        DependencyInjector.inject(this);
    }

    public String getId() {
        return id;
    }
    
    /**
     * Parsed on the first call and cached, so later calls return the same set instance.
     */
    public Set<String> getCategories() {
        if (_categories == null) {
            _categories = convertCategoryStringToSet(_categoriesAsCommaSeparatedList);
        }
        
        return _categories;
    }
    
    /**
     * Splits on commas, trims each part and drops blank parts into a CaseInsensitiveSetWrapper.
     * For example, " a, ,B " gives the entries a and B. Null or blank input gives an empty set.
     */
    public static Set<String> convertCategoryStringToSet(String categories) {
        CaseInsensitiveSetWrapper _categories = new CaseInsensitiveSetWrapper();
        if (StringX.isNotBlank(categories)) {
            String[] arr = categories.split(",");            
            for (String c : arr) {
                c = c.trim();
                if (StringX.isNotBlank(c)) {
                    _categories.add(c);
                }
            }
        }
        
        return _categories;
    }

    /**
     * Must run before the tables are used. Until then getColumnMappings and getInsertMappings can
     * return null, and the tables have no column lists, because those lists are only built by
     * setToTable and setFromTable.
     */
    public void init() {
        if (_insertMappings == null) {
            _insertMappings = ListX.create();
        }

        if (_columnMappings == null) {
            _columnMappings = ListX.create();
        }

        // Created before the tables are set, which build their columns from the key list too.
        if (_keyMappings == null) {
            _keyMappings = ListX.create();
        }

        // With the prefix XY, update mappings gain XYDATL, XYTIML and XYUSRL, fed from :nowDate,
        // :nowTime and :esbUser. Insert mappings gain XYDATE, XYTIME and XYUSRE from the same
        // sources. They are added before the tables are set, so the tables' columns include them.
        if (StringX.isNotBlank(auditColumnPrefix)) {
            getColumnMappings().add(new ColumnMapping(":nowDate", auditColumnPrefix + "DATL"));
            getColumnMappings().add(new ColumnMapping(":nowTime", auditColumnPrefix + "TIML"));
            getColumnMappings().add(new ColumnMapping(":esbUser", auditColumnPrefix + "USRL"));
            getInsertMappings().add(new ColumnMapping(":nowDate", auditColumnPrefix + "DATE"));
            getInsertMappings().add(new ColumnMapping(":nowTime", auditColumnPrefix + "TIME"));
            getInsertMappings().add(new ColumnMapping(":esbUser", auditColumnPrefix + "USRE"));
        }

        // Setting the tables again makes each rebuild its columns from the now complete mappings.
        // The target side is set first, then the source side, and each mapping ends up linked to
        // its to-column and its from-column.
        setToTable(toTable);
        setFromTable(fromTable);

    }

    public List<ColumnMapping> getColumnMappings() {
        return _columnMappings;
    }

    public List<ColumnMapping> getKeyMappings() {
        return _keyMappings;
    }

    public Table getFromTable() {
        return fromTable;
    }

    /**
     * Also marks the table as the source side, which rebuilds its columns from the current
     * mappings.
     */
    public void setFromTable(Table fromTable) {
        this.fromTable = fromTable;
        if (fromTable != null) {
            fromTable.setSynchronization(this, true);
        }
    }

    public Table getToTable() {
        return toTable;
    }

    public void setToTable(Table toTable) {
        this.toTable = toTable;
        if (toTable != null) {
            toTable.setSynchronization(this, false);
        }
    }

    public boolean doInserts() {
        return insert;
    }

    public boolean doUpdates() {
        return update;
    }

    public List<ColumnMapping> getInsertMappings() {
        return _insertMappings;
    }

    public boolean doDeletes() {
        return delete;
    }

    public Routing getRouting() {
        return _routing;
    }

    @Override
    public String toString() {
        return getId();
    }

    /**
     * Falls back to SynchPer.Database when none is configured, and stores that default.
     */
    public SynchPer getSynchPer() {
        if (_synchPer == null) {
            _synchPer = SynchPer.Database;
        }
        return _synchPer;
    }

}
