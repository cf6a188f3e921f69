/*
 * Serializable form of an entity: its class, its primary key column values and one value per
 * persister type handler, in handler order. Constructing it flattens each property: related
 * entities become their primary key, or a list of keys, and still-lazy relationships keep their
 * unloaded keys. Properties marked `@ServerOnly` become null unless the thread is inside
 * `doServerToServerSerialization`. On deserialization `readResolve` hands the object to the
 * thread's `Inflater`, which normally rebuilds the entity through `unflattenEntity`. That copies
 * plain values and attaches lazy listeners that fetch related beans through the captured inflater
 * on first access. Both sides must have the same handlers in the same order; only the count is
 * checked.
 */
package com.valraria.scanning.rpc;

import com.valraria.corp.BaseBusinessBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.java.dev.properties.RProperty;
import net.java.dev.properties.WProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.PropertyContext;
import net.java.dev.properties.events.OnGet;
import net.java.dev.properties.events.OnGetListener;
import net.java.dev.properties.jdbc.AbstractLazyLoaderPropertyListener;
import net.java.dev.properties.jdbc.EntityPersister;
import net.java.dev.properties.jdbc.LazyLoader;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.java.dev.properties.jdbc.handlers.TypeHandler;
import net.model3.guice.DependencyInjector;
import net.model3.lang.ExceptionPropagator;
import net.model3.lang.ObjectX;

public class FlattenedBeanPropsObject implements Serializable
{
   private static final long serialVersionUID = -5534646528359041169L;
   
   /**
    * Set only by `doServerToServerSerialization` and removed in its `finally`; when it is unset,
    * server-only properties are flattened to null.
    */
   private static final ThreadLocal<Boolean> _includeServerOnly = new ThreadLocal<Boolean>();
   
   Class<?> _type;
   
   Object[] _primaryKey;
   
   Object[] _flattenedEntity;
   
   /**
    * Not serialized; it is taken from the thread in `readResolve` and used later by the lazy
    * listeners to fetch related beans.
    */
   transient Inflater _inflater;
   
   public FlattenedBeanPropsObject()
   {}
   
   public FlattenedBeanPropsObject( Object entity )
   {
      this( entity, DependencyInjector.getInstance( SessionConfiguration.class ) );
   }
   
   public FlattenedBeanPropsObject( Object entity, SessionConfiguration sessionConfiguration )
   {
      _type = entity.getClass();
      EntityPersister persister = sessionConfiguration.getPersister( _type );
      
      List<TypeHandler<Object>> handlers = persister.getTypeHandlers();
      // Slot i always belongs to handler i, because `ix` advances in both branches;
      // `unflattenEntity` relies on this pairing.
      _flattenedEntity = new Object[ handlers.size() ];
      
      int ix = 0;
      for ( TypeHandler<Object> handler : handlers )
      {
         IPropertyContext context = handler.getPropertyContext();
         if ( context.getReflector().hasBindableProperty() )
         {
            WProperty<Object> p = (WProperty<Object>) context.getProperty( entity );
            _flattenedEntity[ix ++] = flattenProperty( p, sessionConfiguration );
         }
         else
         {
            // Fields without a bindable property are copied by value with no key conversion.
            _flattenedEntity[ix ++] = context.getValue( entity );
         }
      }
      
      _primaryKey = persister.getPrimaryKeyColumnValues( entity );
   }
   
   /**
    * Looks the handlers up through the injector on every call.
    */
   public List getHandlers()
   {
      SessionConfiguration sessionConfiguration = DependencyInjector.getInstance( SessionConfiguration.class );
      EntityPersister persister = sessionConfiguration.getPersister( _type );
      return persister.getTypeHandlers();
   }
   
   public Object[] getPrimaryKey()
   {
      return _primaryKey;
   }
   
   public Object getEntity( SessionConfiguration sessionConfiguration )
   {
      return unflattenEntity( null, _type, _flattenedEntity, sessionConfiguration );
   }
   
   /**
    * Fills an existing object instead of creating a new instance.
    */
   public <T> T unflattenEntity( Object target, SessionConfiguration sessionConfiguration )
   {
      return unflattenEntity( target, _type, _flattenedEntity, sessionConfiguration );
   }
   
   public Object[] getFlattenedEntity()
   {
      return _flattenedEntity;
   }
   
   public Class<?> getType()
   {
      return _type;
   }
   
   /**
    * Checks run in this order: not readable gives null, server-only without the flag gives null,
    * lazy keys are returned as they are, a null value gives null, an entity-typed value becomes
    * its key, and anything else is returned unchanged.
    */
   protected Object flattenProperty( WProperty<Object> p, SessionConfiguration sessionConfiguration )
   {

      if ( !( p instanceof RProperty ) )
      {
         return null;
      }
      if ( !Boolean.TRUE.equals( _includeServerOnly.get() ) && p.getContext().getAnnotation( ServerOnly.class ) != null )
      {
         return null;
      }
      RProperty<Object> r = (RProperty<Object>) p;
      // Null here means the property's type has no persister, so its value is sent as is.
      EntityPersister persister = sessionConfiguration.getPersister( r.getContext().getType(), false );
      
      //optimizaiotn - no need to fetch relationship if its lazy loaded, just send the primary key!  
      if ( r instanceof OnGetListener )
      {
         OnGet onGet = ( (OnGetListener) r ).getOnGet();
         if ( onGet instanceof LazyLoader )
         {
            Object[] primaryKeys = ( (LazyLoader) onGet ).getPrimaryKeyValues();
            if ( primaryKeys != null )
            {
               return primaryKeys;
            }
         }
      }
      
      Object value = r.get();
      if ( value == null )
      {
         return null;
      }
      
      if ( persister != null )
      {
         if ( r.getContext().isIndexedProperty() )
         {
            // Example: a list property holding entities with keys [5] and [7] is flattened to the
            // list [[5],[7]].
            List<Object[]> primaryKeys = new ArrayList<>();
            for ( Object o : (List<Object>) value )
            {
               Object[] primaryKey = persister.getPrimaryKeyColumnValues( o );
               primaryKeys.add( primaryKey );
            }
            return primaryKeys;
         }
         else
         {
            return persister.getPrimaryKeyColumnValues( value );
         }
      }
      return value;
   }
   
   private <T> T unflattenEntity( 
                                 Object target,
                                 Class<?> bizObjClass, 
                                 Object[] unresolvedEntity, 
                                 SessionConfiguration sessionConfiguration
   )
   {
      try
      {
         if ( target == null )
         {
            // Needs an accessible no-argument constructor; any failure is rethrown from the
            // `catch` below as a `RuntimeException`.
            target = bizObjClass.newInstance();
         }
         EntityPersister persister = sessionConfiguration.getPersister( bizObjClass );
         List<TypeHandler<Object>> handlers = persister.getTypeHandlers();
         
         // Only the count is compared, so handlers that are reordered but equal in number would
         // pair values with the wrong properties.
         if ( unresolvedEntity.length != handlers.size() )
         {
            throw new RuntimeException( "values != length for type " + _type );
         }
         
         //populate primary key first
         if ( target instanceof BaseBusinessBean )
         {
            ( (BaseBusinessBean) target ).setPrimaryKey( _primaryKey );
         }
         
         for ( int i = 0; i < unresolvedEntity.length; i++ )
         {
            final Object origValue = unresolvedEntity[i];
            TypeHandler<Object> handler = handlers.get( i );
            
            PropertyContext context = (PropertyContext) ( (TypeHandler) handler ).getPropertyContext();
            // Non-bindable fields take the stored value directly, matching how the constructor
            // read them.
            if ( !context.getReflector().hasBindableProperty() )
            {
               context.setValue( target, origValue );
               continue;
            }
            final WProperty<Object> p = (WProperty<Object>) context.getProperty( target );
            if ( origValue == null )
            {
               p.set( null );
            }
            else if ( sessionConfiguration.getPersister( p.getContext().getType(), false ) != null )
            {
               // related entities are resolved lazily through the inflater on first access
               if ( p.getContext().isIndexedProperty() )
               {
                  new AbstractLazyLoaderPropertyListener<Object>( p )
                  {
                     private static final long serialVersionUID = 2901153857814516847L;
                     
                     public void onGetImpl( RProperty<?> r )
                     {
                        final Object origV = origValue;
                        final Object resolvedV;
                        // A List holds key arrays from flattening; any other value, such as keys
                        // reported by a lazy loader, is resolved through `fetchProperty`.
                        if ( origV instanceof List )
                        {
                           List<Object[]> primaryKeys = (List<Object[]>) ObjectX.magicast( origV );
                           Class<?> type = p.getContext().getType();
                           Inflater i = getInflater();
                           resolvedV = i.fetchBeanList( type, primaryKeys );
                        }
                        else
                        {
                           resolvedV = getInflater().fetchProperty( r );
                        }
                        // The resolved value is stored while `BeanContainer` suppresses the
                        // property's events.
                        BeanContainer.get().doWithEventSuppression( new Runnable() {
                           public void run()
                           {
                              p.set( resolvedV );
                           }
                        } );
                     }
                     
                     // Reporting the stored keys lets `flattenProperty` send them unchanged if
                     // this entity is flattened again before the relationship is read.
                     public Object[] getPrimaryKeyValues()
                     {
                        if ( origValue instanceof Object[] )
                        {
                           return (Object[]) origValue;
                        }
                        else
                        {
                           return super.getPrimaryKeyValues();
                        }
                     }
                  };
               }
               else
               {
                  new AbstractLazyLoaderPropertyListener<Object>( p )
                  {
                     private static final long serialVersionUID = 1686239585509453803L;
                     
                     public void onGetImpl( RProperty<?> r )
                     {
                        BeanContainer.get().doWithEventSuppression( new Runnable() {
                           public void run()
                           {
                              Object[] primaryKey = (Object[]) origValue;
                              Class<?> type = r.getContext().getType();
                              // Fetches through the inflater captured in `readResolve`, which can
                              // serve the bean from the stream's cache without a DAO call.
                              BaseBusinessBean o = (BaseBusinessBean) getInflater().fetch( type, primaryKey );
                              p.set( o );
                           }
                        } );
                     }
                     
                     public Object[] getPrimaryKeyValues()
                     {
                        return (Object[]) origValue;
                     }
                  };
               }
            }
            else
            {
               // Values of types without a persister were sent as is and are set directly.
               p.set( origValue );
            }
         }
         return (T) target;
      }
      catch ( Exception ex )
      {
         throw new RuntimeException( ex );
      }
   }
   
   public Inflater getInflater()
   {
      return _inflater;
   }

   /**
    * Serialization hook: with an `Inflater` set on the thread, the stream receives whatever the
    * inflater returns in place of this object; without one, the flattened object itself is
    * returned.
    */
   protected Object readResolve()
   {
      _inflater = Inflater.get();
      if ( _inflater != null )
      {
         return _inflater.readResolve( this );
      }
      return this;
   }
   
   /**
    * The flag is removed in `finally` so it never carries over to later work on the same thread;
    * checked exceptions from the callable are rethrown unchecked.
    */
   public static <T> T doServerToServerSerialization( Callable<T> callable )
   {
      try
      {
         _includeServerOnly.set( Boolean.TRUE );
         return callable.call();
      }
      catch ( Exception ex )
      {
         throw ExceptionPropagator.throwUnchecked( ex );
      }
      finally
      {
         _includeServerOnly.remove();
      }
   }
}
