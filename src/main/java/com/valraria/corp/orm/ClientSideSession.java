/*
 * A Session that runs no SQL itself. Reads go to ClientScanningDao, or to its implementation
 * class, and the beans returned are put in the session cache; inserts, updates and deletes are
 * passed to the dao. Types that have a data feed are served from DataFeedService instead, and that
 * includes bidirectional list properties, which are rebuilt by scanning the feed. Commit, dirty
 * checking and cascade tracking do nothing here, and several query methods throw.
 */
package com.valraria.corp.orm;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import com.valraria.corp.BaseBusinessBean;
import com.valraria.scanning.dao.ClientScanningDao;
import com.valraria.scanning.dao.ClientScanningDaoImpl;
import com.google.inject.Inject;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.Property;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.container.BidiAssociationHandler;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.events.OnGet;
import net.java.dev.properties.events.PropertyListener;
import net.java.dev.properties.jdbc.AbstractSession;
import net.java.dev.properties.jdbc.EntityPersister;
import net.java.dev.properties.jdbc.LazyLoader;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.lang.NotImplementedException;
import net.model3.lang.ObjectX;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3x.datafeed.DataFeedService;

/**
 * This session implementation delegates all DB interactions to a
 * ClientScanningDao and adds the beans it returns to the session cache.
 * Data feeds are used where one is available for the requested type.
 */
public class ClientSideSession extends AbstractSession
{
    private static final Log logger = LogHelper.getLog();

    /**
     * Methods that use getDaoImpl cast this dao, so they need a ClientScanningDaoImpl instance.
     */
    @Inject
    ClientScanningDao _dao;

    @Inject
    DataFeedService _dataFeedService;

    @Inject
    protected ClientSideSession()
    {
    }

    @Override
    public void clearMemoryState()
    {
    }

    @Override
    public void close()
    {
        // Closing only calls the inherited clear.
        clear();
    }

    @Override
    public void commit()
    {
    }

    @Override
    protected void addToObjectToPrimaryKeyMap(Object bean, Object[] pks)
    {
    }

    @Override
    protected void commitImpl()
    {
    }

    public void delete(Object bean)
    {
        // The dao receives the bean's class and the primary key the session resolves for it.
        _dao.delete((Class)bean.getClass(), getPrimaryKey(bean));
    }

    public <T> List<T> selectAll(Class<T> type)
    {
        // Feed-backed types are returned straight from the feed and are not added to this
        // session's cache.
        if(_dataFeedService.hasDataFeed(type))
        {
            return _dataFeedService.getDataFeed(type);
        }
        
        // Every bean loaded from the dao is cached before the list is returned.
        List<?> result = getDaoImpl().selectAllImpl((Class)type);

        for (Object bean : result)
        {
            addToCache(bean);
        }
        
        EventList eventList = new BasicEventList(result.size());
        eventList.addAll(result);
        return (List<T>)result;
    }

    @SuppressWarnings("unchecked")
    ClientScanningDaoImpl getDaoImpl()
    {
        return (ClientScanningDaoImpl)_dao;
    }

    public Map<Class<?>, EventList<?>> getSelectAlls()
    {
        throw new NotImplementedException();
    }

    /**
     * Rebuilds the child list of a bidirectional property by scanning the data feed of the child
     * type and checking each child's back-reference. If that reference is still lazy, its stored
     * key is compared with the parent's key; if it is loaded, the referenced object is compared
     * with the parent using equals. E.g. with parent key [42], a lazy child key [42] is included,
     * while [7] or a null key is skipped.
     */
    @SuppressWarnings("unchecked")
    <T> List<T> fetchIndexedropertyFromSelectAll(IndexedProperty<T> sourceProperty)
    {
       
        IPropertyContext context = sourceProperty.getContext();
        IPropertyContext foreignPropertyContext = BidiAssociationHandler.getForeignPropertyContext(context);
        List<T> result = ListX.create();
        Object parent = sourceProperty.getParent();
        Object[] parentKey = getPrimaryKey(parent);
        for (T bean : (List<T>)_dataFeedService.getDataFeed(foreignPropertyContext.getParentBeanContext().getType()))
        {
            ObservableProperty<T> property = ( ObservableProperty<T> )foreignPropertyContext.getProperty(bean);
            OnGet onGet = property.getOnGet();
            if(onGet instanceof LazyLoader)
            {
                LazyLoader loader = (LazyLoader)onGet;
                Object[] segmentPK = loader.getPrimaryKeyValues();
                if(segmentPK == null || ObjectX.equals(parentKey, segmentPK) == false)  
                {
                    // not yet loaded and not pointing at this parent
                    continue;
                }
                else
                {
                    result.add(bean);
                }
            }
            else
            {
                if(parent.equals(property.get()))
                {
                    result.add(bean);
                }
            }
        }
        return result;
    }

    public Object fetchProperty(final RProperty<?> property)
    {
        // The feed path is used only for list properties that have a Bidirectional annotation and
        // whose type has a data feed.
        if(property.getContext().getAnnotation(Bidirectional.class) != null
                && property instanceof IndexedProperty<?>
                && _dataFeedService.hasDataFeed(property.getContext().getType()))
        {
            return fetchIndexedropertyFromSelectAll(( IndexedProperty<?> )property);
        }
        
        Object result = getDaoImpl().fetchPropertyImpl(property);

        if(result != null)
        {
            // List results have each element cached; a single result is cached only if it is a
            // BaseBusinessBean.
            if(property instanceof IndexedProperty)
            {
                for (Object o : (List<?>)result)
                {
                    addToCache(o);
                }
            }
            else if(result instanceof BaseBusinessBean)
            {
                addToCache(result);
            }
        }
        return result;
    }

    public <T> List<T> fetchIndexedProperty(IndexedProperty<T> property)
    {
        return ( List<T> )fetchProperty(property);
    }

    public <T> List<T> selectList(Class<T> type, String whereClause, Object ...parameters)
    {
        throw new RuntimeException("unsupported");
    }

    public <T> Query<T> select(Class<T> type, String whereClause, Object... parameters)
    {
        throw new RuntimeException("unsupported");
    }

    public <T> T fetch(Class<T> type, String whereClause, Object... parameters)
    {
        throw new RuntimeException("unsupported");
    }

    public void flush()
    {
        throw new RuntimeException("unsupported");
    }
    
    public void insert(Object bean)
    {
        _dao.insert(( BaseBusinessBean )bean);
    }

    public void merge(Object persitentInstance)
    {
        throw new RuntimeException("unsupported");
    }

    public void revertMemoryState()
    {
        throw new RuntimeException("unsupported");
    }

    public Property<Boolean> trackClientChanges()
    {
        throw new RuntimeException("unsupported");
    }
    
    public void update(Object bean)
    {
        _dao.update(( BaseBusinessBean )bean);
    }

    protected <T> T fetchByPKImpl(EntityPersister<T> persister, Object... primaryKeys)
    {
        // The bean type comes from the persister's bean context, and the keys are passed on
        // unchanged.
        return ( T )getDaoImpl().fetchBean(persister.getBeanContext().getType(), primaryKeys);
    }

    protected <T> List<T> selectAllImpl(Class<T> type)
    {
        return _dao.selectAll(type);
    }

    public void pushDirtyCheckingSuspension()
    {
    }

    public void popDirtyCheckingSuspension()
    {
    }

    public Connection getConnection()
    {
        // No JDBC connection exists in this session, so callers get null.
        return null;
    }

    public void refresh(Object bean, boolean lockRecord)
    {
        // The lock flag is passed through to the dao; a null result only logs a warning and leaves
        // the cache unchanged.
        Object[] key = (( BaseBusinessBean )bean).getPrimaryKey();
        List<?> result =  getDaoImpl().fetchBeanImpl(bean.getClass(), lockRecord, key);
        if(result == null)
        {
            logger.warn("refresh on {} returned a null", bean);
        }
        else
        {
            // only beans not already cached are added
            for (Object o : result)
            {
                BaseBusinessBean b = ( BaseBusinessBean )o;
                Object inCache = fetchFromCache(b.getClass(), true, b.getPrimaryKey());
                if(inCache == null)
                {
                    addToCache(b);
                }
            }
        }
    }

    public PropertyListener getDirtyListener()
    {
        throw new RuntimeException("unimplemented");
    }

    public void evictCollectionFromSecondLevelCacheOnCommit(IndexedProperty<?> collectionProperty)
    {
    }

    public boolean hasBeenProcessedForCascades(Object bean)
    {
        // Cascade processing is not tracked, so every bean reports as not yet processed.
        return false;
    }

    public void addToProcessedForCascades(Object bean)
    {
    }

    public <T> List<T> batchFetch(Class<T> type, List<Object> mashedPrimaryKeys)
    {
        return null;
    }

    public boolean getDirtyChecking()
    {
        return false;
    }

    public void setDirtyChecking(boolean b)
    {
    }
}
