/*
 * Records pending inserts, updates and deletes of business beans in three sets and keeps them
 * consistent after every change. A bean inserted then deleted vanishes from all three, a deleted
 * bean leaves updates, and an inserted bean never stays in updates. Each change is logged,
 * recorded, normalized, then passed to the listener, which by default ignores it. revertChanges
 * undoes the pending changes on an indexed property and refreshes updated beans.
 */
package com.valraria.util;

import com.valraria.corp.BaseBusinessBean;

import java.util.Set;

import net.java.dev.properties.IndexedProperty;
import net.model3.collections.SetX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

public class ChangeSet<T extends BaseBusinessBean<T>> {
    
    private final static Logger logger = LoggerHelper.getLogger();

    /**
     * Membership follows the beans' equals and hashCode, so recording the same bean twice keeps
     * one entry.
     */
    private final Set<T> _inserts = SetX.create();
    private final Set<T> _updates = SetX.create();
    private final Set<T> _deletes = SetX.create();

    private ChangeListener<T> _changeListener;

    public ChangeSet() {
        // The default listener does nothing, so the change methods can notify without checking for
        // a listener.
        _changeListener = new ChangeListener<T>() {
            @Override
            public void insert(T bean) {
            }

            @Override
            public void update(T bean) {
            }

            @Override
            public void delete(T bean) {
            }
        };
    }

    public void insert(T bean) {
        logger.debug("inserting {}", bean);
        _inserts.add(bean);
        normalizeEntries();
        _changeListener.insert(bean);
    }
    
    public void update(T bean) {
        logger.debug("updating {}", bean);
        _updates.add(bean);
        normalizeEntries();
        _changeListener.update(bean);
    }
    
    public void delete(T bean) {
        logger.debug("deleting {}", bean);
        _deletes.add(bean);
        normalizeEntries();
        _changeListener.delete(bean);
    }

    /**
     * These return the live sets; changes made through them skip normalization.
     */
    public Set<T> getInserts() {
        return _inserts;
    }
    
    public Set<T> getDeletes() {
        return _deletes;
    }
    
    public Set<T> getUpdates() {
        return _updates;
    }

    public int size() {
        return _inserts.size() + _deletes.size() + _updates.size();
    }

    public void clearAllChanges() {
        _inserts.clear();
        _updates.clear();
        _deletes.clear();
    }
    
    /**
     * Example: insert b then update b leaves b only in inserts. Deleting b then puts it in inserts
     * and deletes, so it is removed everywhere and size() is 0. An existing bean c that is updated
     * and then deleted ends up only in deletes.
     */
    private void normalizeEntries() {

        // remove any beans that have been inserted and then deleted
        Set<T> bothCollections = SetX.<T>create(_inserts);
        bothCollections.retainAll(_deletes);

        _inserts.removeAll(bothCollections);
        _updates.removeAll(bothCollections);
        _deletes.removeAll(bothCollections);
        
        // remove any beans that have been deleted after modification        
        _updates.removeAll(_deletes);
        
        // a new bean should never be in the update set
        _updates.removeAll(_inserts);
    }
    
    public void setChangeListener(ChangeListener<T> changeListener) {
        _changeListener = changeListener;
    }

    public static <T extends BaseBusinessBean<T>> ChangeSet<T> create() {
        return new ChangeSet<T>();
    }

    public static interface ChangeListener<T> {
        public void insert(T bean);
        public void update(T bean);
        public void delete(T bean);
    }

    /**
     * Removes inserted beans from the property, adds deleted ones back and refreshes updated ones;
     * the three sets are left unchanged afterwards.
     */
    public void revertChanges(IndexedProperty<T> property) {
        normalizeEntries();
        for( T bean : _inserts) {
            property.remove(bean);
        }
        for( T bean : _deletes) {
            property.add(bean);
        }
        for( T bean : _updates) {
            bean.refresh();
        }
    }
    
    /**
     * Normalization leaves no bean in both sets, so this is true whenever inserts is non-empty,
     * unless the sets were changed directly through the getters.
     */
    public boolean hasNewRecords() {
        // True when a bean is inserted and not deleted again.
        for( T bean : _inserts) {
            if( !_deletes.contains(bean) ) {
                return true;
            }
        }
        return false;
    }
}
