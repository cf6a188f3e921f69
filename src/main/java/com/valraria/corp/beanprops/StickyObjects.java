/*
 * Holds an in-memory copy of every row of a fixed set of entity classes and answers queries for
 * them without the database. loadFromDatabase reads each class once in a temporary session whose
 * second-level cache is a no-op, then indexes each bean by class and primary key. It then touches
 * every persisted property so the values are computed while a session is open.
 * StickyObjectSecondLevelCache reads the lists and the instance map through selectAll, getEntity
 * and getIndexedProperty. The object is serializable, and readResolve runs postLoad on the beans
 * again after it is read back.
 */
package com.valraria.corp.beanprops;

import com.valraria.corp.BatchType;
import com.valraria.corp.BusinessEntity;
import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.Doctor;
import com.valraria.corp.DocumentType;
import com.valraria.corp.ISeries;
import com.valraria.corp.Location;
import com.valraria.corp.OrmBean;
import com.valraria.corp.User;
import com.valraria.corp.WorkflowNoteType;
import com.valraria.corp.rules.Rule;
import com.valraria.corp.rules.RuleOverride;
import com.valraria.corp.rules.RuleSet;
import com.valraria.corp.rules.Stage;
import com.valraria.corp.rules.StageTransition;
import com.valraria.corp.rules.UserRole;
import com.google.inject.Injector;

import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.container.BidiAssociationHandler;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.InternalSession;
import net.java.dev.properties.jdbc.LazyLoader;
import net.java.dev.properties.jdbc.Session;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.java.dev.properties.jdbc.SessionContextStrategy;
import net.java.dev.properties.jdbc.SessionImpl;
import net.java.dev.properties.jdbc.ThreadLocalSessionContextStrategy;
import net.java.dev.properties.jdbc.cache.CacheEntryFetchByPk;
import net.java.dev.properties.jdbc.cache.NoopSecondLevelCache;
import net.java.dev.properties.jdbc.handlers.TypeHandler;
import net.model3.collections.ListX;
import net.model3.collections.MapX;
import net.model3.collections.SetX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.ObjectX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

/**
 * Proxy all query results to these classes from memory instead of database.
 */
public class StickyObjects implements Serializable {
    
    static final Logger logger = LoggerHelper.getLogger();
    private static final long serialVersionUID = 4273581817192739679L;
    /**
     * Fixed set of classes to load; it is static, so every instance and
     * StickyObjectSecondLevelCache's startup check share it.
     */
    static final Set<Class<Object>> _stickyClasses = ObjectX.magicast(SetX.create(
                BatchType.class,
                BusinessEntity.class, 
                Company.class, 
                Database.class, 
                Division.class, 
                Doctor.class, 
                DocumentType.class, 
                ISeries.class, 
                Location.class, 
                Rule.class,
                RuleSet.class, 
                RuleOverride.class, 
                Stage.class, 
                StageTransition.class, 
                User.class, 
                UserRole.class, 
                WorkflowNoteType.class
            ));
    
    /**
     * Per class, the list that selectAll returns; a class becomes a key only once it is loaded,
     * and that is what hasStickyClassLoaded tests.
     */
    Map<Class<?>, List<Object>> _selectAlls = MapX.create();
    /**
     * Every loaded bean, plus the unsaved blank locations, keyed by class and primary key for
     * getEntity.
     */
    Map<CacheEntryFetchByPk, Object> _instances = MapX.create();
    String _timestamp;
    
    /**
     * Source for getSerializedInputStream; while it is null, that method returns null.
     */
    StickyObjectsStreamer _streamer;
    
    public StickyObjects() {
    }

    /**
     * Passing false gives the same empty instance as the no-argument constructor; passing true
     * loads every sticky class at once.
     */
    public StickyObjects(boolean loadImmediately) {
        if (loadImmediately) {
            loadFromDatabase();
        }
    }
    
    public InputStream getSerializedInputStream() {
        if (_streamer == null) {
            return null;
        } else {
            return _streamer.getInputStream();
        }
    }
    
    public StickyObjectsStreamer getStreamer() {
        return _streamer;
    }

    public void setStreamer(StickyObjectsStreamer streamer) {
        _streamer = streamer;
    }

    public static Set<Class<Object>> getStickyClasses() {
        return _stickyClasses;
    }
    
    public final void loadFromDatabase() {
        Injector injector = DependencyInjector.get();
        // The cast requires the thread-local session strategy, because the steps below swap the
        // session held in its thread local.
        ThreadLocalSessionContextStrategy sessionScope = (ThreadLocalSessionContextStrategy) injector.getInstance(SessionContextStrategy.class);
        
        // store and remove the current session
        InternalSession previousSession = (InternalSession) sessionScope.getSessionThreadLocal().get();
        // Clearing the thread local makes the next CurrentSession.get() give a fresh session
        // instead of the caller's, so the load runs in a session of its own.
        sessionScope.getSessionThreadLocal().set(null);
        
        // push a temporary session of our own 
        SessionImpl tempSession = (SessionImpl) CurrentSession.get();
        // avoid shared cache when storing sticky objects to prevent side-effects
        tempSession.setSecondLevelCache(new NoopSecondLevelCache());
        
        // load; on failure the temporary session is closed and the previous one put back
        try {
            // A RuntimeException closes the temporary session and restores the caller's session
            // before it is rethrown; entries already put into the maps remain.
            loadFromDatabaseImpl();
        } catch (RuntimeException e) {
            tempSession.close();
            sessionScope.getSessionThreadLocal().set(previousSession);
            throw e;
        }
        
        // switch to the sticky strategy before closing
        tempSession.setSecondLevelCache(new StickyObjectSecondLevelCache(injector.getInstance(StickyObjectsDelegateCache.class), this));
        
        // close temporary session
        tempSession.close();
        // Runs after the temporary session is closed but before the caller's session is put back
        // into the thread local.
        touchAllPersistedProperties(); // TODO: experimental, factor out impl from loadFromDatabase
        
        // reset previous session
        sessionScope.getSessionThreadLocal().set(previousSession);
    }
    
    // blocking and load-centric
    void loadFromDatabaseImpl() {
        Session session = CurrentSession.get();
        
        for (Class clazz : _stickyClasses) {
            // Copies the query result into a new list; selectAll later serves this list, and the
            // blank locations below are added to it.
            List list = ListX.create(session.selectAll(clazz));
            _selectAlls.put(clazz, list);
            
            // cache individual instances for efficient lookup
            for (Object bean : list) {
                // Each key pairs the sticky class being loaded with the bean's primary key values,
                // the same form of key that getEntity looks up.
                Object[] pk = session.getPrimaryKey(bean);
                CacheEntryFetchByPk cef = new CacheEntryFetchByPk(clazz, pk);
                _instances.put(cef, bean);
            }
        }
        
        // manually add a non-saved blank location for every division
        List list = _selectAlls.get(Location.class);
        // Adds one blank Location per loaded division: with three divisions, the Location list
        // grows by three beans that exist only in memory. This relies on Division and Location
        // both being in the sticky set.
        for (Division division : (List<Division>) (List) _selectAlls.get(Division.class)) { 
            Location l = new Location();
            l.division.set(division);
            l.id.set(""); l.name.set("");
            // The primary key is read only after the division, id and name are set, so the key
            // reflects those values.
            Object[] pk = session.getPrimaryKey(l);
            CacheEntryFetchByPk cef = new CacheEntryFetchByPk(l.getClass(), pk);
            _instances.put(cef, l);
            list.add(l);
        }
    }
    
    /**
     * True only for classes loaded by loadFromDatabaseImpl or read back through deserialization; a
     * new instance answers false for every class.
     */
    public boolean hasStickyClassLoaded(Class<?> cacheClass) {
        return this._selectAlls.containsKey(cacheClass);
    }
    
    @SuppressWarnings("unchecked")
    public <T> T getEntity(CacheEntryFetchByPk cacheEntryFetchByPk) {
        return (T) _instances.get(cacheEntryFetchByPk);
    }
    
    @SuppressWarnings("unchecked")
    public <T> List<T> getIndexedProperty(IndexedProperty property) {
        // Works from the reverse side of the association, using the property on the child beans
        // that points back to the owner.
        IPropertyContext propertyContext = BidiAssociationHandler.getForeignPropertyContext(property.getContext());
        List<T> list = ListX.create();
        
        // avoid depending on primary-key impl by getting lists based on the reverse side object relationships
        Object ownerBean = property.getParent();
        
        // if match, add to list
        Object[] ownerPk = CurrentSession.get().getPrimaryKey(ownerBean);
        
        // TODO: this code can be improved by caching lists to the indexed property parent in CollectionByLazyLoaderEmulator, probably via a map on the binding
        Class<?> type = propertyContext.getParentBeanContext().getType();
        // Scans every loaded bean of the child type; that type must be a loaded sticky class,
        // because the map lookup is not checked for null.
        for (Object bean : _selectAlls.get(type)) {
            ObservableProperty property2 = (ObservableProperty) propertyContext.getProperty(bean);
            // When the back reference is still an unresolved lazy loader, its stored primary key
            // is compared with the owner's, so no load is triggered; otherwise the loaded value is
            // compared with the owner through equals.
            if (property2.getOnGet() instanceof LazyLoader) {
                Object[] pk2 = ((LazyLoader)property2.getOnGet()).getPrimaryKeyValues();
                if (ObjectX.equals(ownerPk, pk2)) {
                    list.add((T) bean);
                }
            } else {
                if (ownerBean.equals(property2.get())) {
                    list.add((T) bean);
                }
            }
        }
        // Returns a new list on each call, in the order of the child list; an owner with no
        // matching children gets an empty list.
        return list;
    }

    public <T> List<T> selectAll(Class<T> type) {
        // Returns the stored list itself, not a copy, or null for a class that is not loaded.
        return (List<T>) _selectAlls.get(type);
    }
    
    // invoked during deserialization
    public Object readResolve() {
        // Only the per-class lists are walked; _instances needs no pass of its own because it
        // holds the same bean objects, and Java serialization keeps shared references shared
        // within one stream.
        for (List<Object> selectAll : _selectAlls.values()) {
            for (Object bean : selectAll) {
                if (bean instanceof OrmBean) {
                    OrmBean orm = (OrmBean) bean;
                    orm.postLoad();
                }
            }
        }
        return this;
    }

    /** Experimental workaround for lazy loading outside of a session. */
    // TODO: improve performance by registering with ListProperty
    // forces calculation of cooked props by TypeHandlers
    public void touchAllPersistedProperties() {
        Injector injector = DependencyInjector.get();
        SessionImpl tempSession = (SessionImpl) CurrentSession.get();
        // Installs the sticky cache on the current session so that property reads during the pass
        // below are answered from this snapshot.
        tempSession.setSecondLevelCache(new StickyObjectSecondLevelCache(injector.getInstance(StickyObjectsDelegateCache.class), this));
        logger.debug("touching/pre-loading all indexed properties");
        
        try {
            SessionConfiguration configuration = injector.getInstance(SessionConfiguration.class);
            for (Class<Object> clazz : getStickyClasses()) {
                // For each persisted property of each sticky class, reading its value on every
                // bean makes the type handler compute it now, while a session is open.
                for (TypeHandler handler : (List<TypeHandler>) (List) configuration.getPersister(clazz).getTypeHandlers()) {
                    IPropertyContext context = handler.getPropertyContext();
                    for (Object bean : selectAll(clazz)) {
                        context.getValue(bean);
                    }
                }
                // postLoad runs only after all properties of that class have been read; the cast
                // requires every sticky class to be an OrmBean.
                for (OrmBean bean : (List<OrmBean>) (List) selectAll(clazz)) {
                    bean.postLoad();
                }
            }
            logger.debug("completed touching/pre-loading all indexed properties");
        } finally {
            // The session is closed even when a read fails.
            tempSession.close();
        }
    }

    public String getTimestamp() {
        return _timestamp;
    }
    
    public void setTimestamp(String timestamp) {
        _timestamp = timestamp;
    }

}
