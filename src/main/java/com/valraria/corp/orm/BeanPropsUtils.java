/*
 * Static helpers for working with beans in bulk through the current session. They copy property
 * values between beans and extract single-column primary keys. They also load related data for
 * many beans with one query: business entities are grouped per user and assigned, and scan batches
 * that are still unloaded are selected in one statement so that later lazy reads can find them in
 * the session cache.
 */
package com.valraria.corp.orm;

import com.valraria.corp.BusinessEntity;
import com.valraria.corp.PatientFile;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.User;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import net.java.dev.properties.BaseProperty;
import net.java.dev.properties.LazyProperty;
import net.java.dev.properties.Property;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.events.OnGet;
import net.java.dev.properties.events.OnGetListener;
import net.java.dev.properties.jdbc.BeanQuery;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.EntityPersister;
import net.java.dev.properties.jdbc.InternalSession;
import net.java.dev.properties.jdbc.LazyLoader;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.java.dev.properties.util.Utils;
import net.model3.collections.GeneratedMap;
import net.model3.collections.ListX;
import net.model3.collections.SetX;
import net.model3.guice.DependencyInjector;
import net.model3.logging.Log;
import net.model3.logging.LogHelper;
import net.model3.util.StringJoiner;

public class BeanPropsUtils
{
    private final static Log logger = LogHelper.getLog();

    @SuppressWarnings("unchecked")
    public static void copyProps(Object source, Object target, Property ...props)
    {
        List<IPropertyContext> contexts;
        // With no properties given, every property of the source's class is copied; each context
        // reads from the source and writes to the target, so the target must have the same
        // properties.
        if(props == null || props.length == 0)
        {
            contexts = BeanContainer.get().getContext(source.getClass()).getProperties();
        }
        else
        {
            contexts = ListX.create();
            for (int i = 0; i < props.length; i++)
            {
                contexts.add(props[ i ].getContext());
            }
        }
        
        for(IPropertyContext context : contexts)
        {
            context.setValue(target, context.getValue(source));
        }
    }
    
    @SuppressWarnings("unchecked")
    public static void batchLoadBusinessEntities(List<User> users)
    {
        // Builds a quoted, comma-separated id list with single quotes doubled, e.g. ids A1 and O'B
        // give 'A1','O''B'; a null id becomes the text 'null'.
        StringBuilder ids = new StringBuilder();
        for (User user : users)
        {
            if(ids.length() > 0)
            {
                ids.append(",");
            }
            ids.append("'");
            String id = user.id.get();
            ids.append(id == null ? null : id.replace("'", "''"));
            ids.append("'");
        }

        // One query loads the business entities of all users at once, with the select fields taken
        // from the persister.
        String query = "select "+BusinessEntity.Meta.getPersister().getSelectFields("")+" from EHBEXR where U1INTN in ("+ids+")";
        InternalSession session = (InternalSession)CurrentSession.get();
        
        // each user id maps to its own list of business entities, created on first access
        final GeneratedMap map = new GeneratedMap();
        map.setValueFactory(new GeneratedMap.Factory<String>()
        {
            public Object get(String key)
            {
                return ListX.create();
            }
        });
        
        BeanQuery<BusinessEntity> query2 = new BeanQuery<BusinessEntity>(DependencyInjector.getInstance(SessionConfiguration.class), BusinessEntity.class, query)
        {
            protected BusinessEntity processRow(ResultSet rs) throws SQLException
            {
                BusinessEntity businessEntity = super.processRow(rs);
                // The U1INTN column of each row picks the user list that the entity is added to.
                String id = rs.getString("U1INTN");
                ((List<BusinessEntity>)map.get(id)).add(businessEntity);
                return businessEntity;
            }  
        };
        List<BusinessEntity> businessEntities = query2.getResults();
        logger.debug("loaded {} business entities", businessEntities.size());
        
        // Assignments happen between a push and a matching pop of the dirty-checking suspension;
        // users with no rows get an empty list from the map's factory.
        session.pushDirtyCheckingSuspension();
        for (User user : users)
        {
            user.businessEntities.set((List)map.get(user.id.get()));
        }
        session.popDirtyCheckingSuspension();
        logger.trace("assigned business entities to users");
    }
    
   /**
    * Returns the single key value of each bean in the collection's iteration order; composite keys
    * are rejected before any bean is read.
    */
   public static <T> List<Object> getPrimaryKeys(Class<T> type, Collection<T> beans)
    {
       EntityPersister persister = CurrentSession.get().getConfig().getPersister(type);
       if(persister.getPrimaryKeyColumns().size() > 1)
       {
           throw new RuntimeException("this method does not work on tables with multiple primary keys");
       }
       List<Object> keys = ListX.create();
       for (Object bean : beans)
       {
           Object[] key = persister.getPrimaryKeyColumnValues(bean);
           keys.add(key[0]);
       }
       return keys;
    }
   
   @SuppressWarnings("unchecked")
   public static <T> List<T> batchLoad(Class<T> type, List<Object> ids)
   {
       return Utils.batchLoad(type, ids);
   }

    
    /**
     * Only files whose batch property still has a LazyLoader take part, and the first key value is
     * taken as a Long. Each distinct key is checked against the session cache once: keys found
     * there go into cachedIds, and the others go into ids. E.g. keys 5, 5, 7 with 7 cached give
     * one select for EDSCN in (5).
     */
    @SuppressWarnings("unchecked")
    public static void batchLoadScanBatches(List<PatientFile> files)
    {
        InternalSession session = (InternalSession)CurrentSession.get();
        Set<Long> ids = SetX.create();
        Set<Long> cachedIds = SetX.create();
        for (PatientFile file : files)
        {
            OnGet loader = ((ObservableProperty<?>)file.batch).getOnGet();
            if(loader instanceof LazyLoader)
            {
                LazyLoader lazyLoader = (LazyLoader)loader;
                Object[] keys = lazyLoader.getPrimaryKeyValues();
                Long key = (Long)keys[ 0 ];
                boolean alreadySelected = cachedIds.contains(key);
                if(alreadySelected == false)
                {
                    boolean inSelectList = ids.contains(key);
                    if(inSelectList == false)
                    {
                        ScanBatch batch = session.fetchFromCache(ScanBatch.class, true, keys);
                        if(batch == null)
                        {
                            ids.add(key);
                        }
                        else
                        {
                            cachedIds.add(key);
                        }
                    }
                }
                
            }
        }
        
        if(ids.size() > 0)
        {
            // we don't need a reference to the batches, we just wanted to prefetch them
            ScanBatch.select("EDSCN in ("+new StringJoiner(ids, ",")+")");
        }
    }
    
    /**
     * Clears the get hook only when it is a LazyProperty, so other hooks stay in place.
     */
    void removeLazyListener(BaseProperty<?> p)
    {
        if(p instanceof OnGetListener)
        {
            OnGet getEvent = (( OnGetListener )p).getOnGet();
            if(getEvent instanceof LazyProperty<?>)
            {
                (( OnGetListener )p).setOnGet(null);
            }
        }
    }
}
