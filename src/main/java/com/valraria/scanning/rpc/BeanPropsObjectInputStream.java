/*
 * Reads Java-serialized objects and turns each flattened bean in the stream back into an entity,
 * with a cache that saves DAO round trips. `readObject` installs this stream's `BeanPropsInflater`
 * as the thread's `Inflater` for the duration of the call. Each `FlattenedBeanPropsObject` in the
 * stream therefore resolves through `readResolve` here and is cached under its type and primary
 * key. The rebuilt entities keep that inflater, so their lazy relationship loads come back to
 * `fetch` or `fetchBeanList`. Those check the cache first and fall back to `ScanningDao`. The
 * cache belongs to the stream and is shared by every `readObject` call on it.
 */
package com.valraria.scanning.rpc;

import com.valraria.corp.BaseBusinessBean;
import com.valraria.scanning.dao.ScanningDao;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.java.dev.properties.RProperty;
import net.java.dev.properties.jdbc.SessionConfiguration;
import net.model3.collections.ListX;
import net.model3.collections.MapX;
import net.model3.guice.DependencyInjector;
import net.model3.io.IOHelper;
import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

public class BeanPropsObjectInputStream
{
   static final Logger logger = LoggerHelper.getLogger();

   /**
    * Entities seen in the stream or bulk-loaded by `fetchBeanList`; it is never cleared, so it
    * lives as long as this stream.
    */
   Map<KeyWrapper, Object> _resolvedBeans = MapX.create();
   
   @Inject
   SessionConfiguration  _sessionConfiguration;
   
   @Inject
   ScanningDao _dao;
   
   ObjectInputStream _ois;
   
   Inflater _inflater;
   
   public BeanPropsObjectInputStream( InputStream is )
   {
      _inflater = new BeanPropsInflater();
      try
      {
         _ois = new ObjectInputStream( is );
      }
      catch ( IOException ex )
      {
         throw new RuntimeException( ex );
      }
      DependencyInjector.inject( this );
   }
   
   public <T> T readObject()
   {
      // The thread's previous inflater is saved and restored in `finally`, so an enclosing reader
      // on the same thread gets its own inflater back even when reading throws.
      Inflater inflater = Inflater.get();
      try
      {
         Inflater.set( _inflater );
         // The cast is unchecked; a type mismatch only shows up as a `ClassCastException` where
         // the caller uses the result.
         return (T) _ois.readObject();
      }
      catch ( Exception ex )
      {
         throw new RuntimeException( ex );
      }
      finally
      {
         Inflater.set( inflater );
      }
   }
   
   public void close()
   {
      IOHelper.close( _ois );
   }
   
   class BeanPropsInflater extends Inflater
   {
      /**
       * A cache hit returns the entity from the stream; a miss goes to the DAO, and that result is
       * not added to the cache.
       */
      public Object fetch( Class<?> type, Object... keyValues )
      {
         KeyWrapper w = new KeyWrapper( type, keyValues );
         if ( _resolvedBeans.containsKey( w ) )
         {
            logger.trace( "fetch() from inflater -- " + type + " " + w );
            return _resolvedBeans.get( w );
         }
         else
         {
            logger.trace( "fetch() from dao -- " + type + " " + w );
            return _dao.fetch( type, keyValues );
         }
      }
      
      /**
       * Loads only the missing beans in one DAO call and returns them in the order of
       * `primaryKeys`. Example: requesting keys [1],[2],[3] with [2] cached asks the DAO for [1]
       * and [3], then returns beans 1, 2, 3. A key the DAO does not return gives null in its slot.
       */
      public List<Object> fetchBeanList( Class<?> type, List<Object[]> primaryKeys )
      {
         logger.trace( "fetchBeanList() " + type + " " + primaryKeysToString( primaryKeys ) );

         List<Object[]> toFetch = ListX.create();
         for ( Object[] primaryKey : primaryKeys )
         {
            KeyWrapper w = new KeyWrapper( type, primaryKey );
            if ( !_resolvedBeans.containsKey( w ) )
            {
               toFetch.add( primaryKey );
            }
         }
         if ( !toFetch.isEmpty() )
         {
            List<?> beans = _dao.fetchBeanList( type, toFetch );
            for ( Object bean : beans )
            {
               // The cache key comes from the bean's own primary key, so a returned bean is found
               // again only if that key equals the requested array element by element.
               KeyWrapper w = new KeyWrapper( type, ( (BaseBusinessBean) bean ).getPrimaryKey() );
               _resolvedBeans.put( w, bean );
            }
         }
         
         List<Object> rv = ListX.create();
         for ( Object[] primaryKey : primaryKeys )
         {
            KeyWrapper w = new KeyWrapper( type, primaryKey );
            Object bean = _resolvedBeans.get( w );
            rv.add( bean );
         }
         
         return rv;
      }
      
      public Object fetchProperty( RProperty<?> property )
      {
         return _dao.fetchProperty( property );
      }
      
      /**
       * Called from `FlattenedBeanPropsObject.readResolve`; a later object with the same type and
       * key replaces the cached one.
       */
      public Object readResolve( FlattenedBeanPropsObject anonObj )
      {
         Object ent = anonObj.getEntity( _sessionConfiguration );
         KeyWrapper w = new KeyWrapper( anonObj.getType(), anonObj.getPrimaryKey() );
         _resolvedBeans.put( w, ent );
         return ent;
      }
   }
   
   String primaryKeysToString( List<Object[]> primaryKeys )
   {
      StringBuilder sb = new StringBuilder();
      sb.append( "List{" );
      for ( Object[] key : primaryKeys )
      {
         sb.append( "[" );
         sb.append( StringX.join( key, "," ) );
         sb.append( "]" );
      }
      sb.append( "}" );
      return sb.toString();
   }
   
   /**
    * Cache key matching on the owning stream, the type and the key array contents through
    * `Arrays.equals`, so separately built arrays with equal elements match. The array is stored,
    * not copied, so changing it after insertion breaks lookups.
    */
   class KeyWrapper
   {
      final Class<?> _type;
      final Object[] _key;
      
      public KeyWrapper( Class<?> type, Object[] key )
      {
         _type = type;
         _key = key;
      }

      @Override
      public int hashCode()
      {
         final int prime = 31;
         int result = 1;
         result = prime * result + getOuterType().hashCode();
         result = prime * result + Arrays.hashCode( _key );
         result = prime * result + ( ( _type == null ) ? 0 : _type.hashCode() );
         return result;
      }

      @Override
      public boolean equals( Object obj )
      {
         if ( this == obj ) return true;
         if ( obj == null ) return false;
         if ( getClass() != obj.getClass() ) return false;
         KeyWrapper other = (KeyWrapper) obj;
         if ( !getOuterType().equals( other.getOuterType() ) ) return false;
         if ( !Arrays.equals( _key, other._key ) ) return false;
         if ( _type == null )
         {
            if ( other._type != null ) return false;
         }
         else if ( !_type.equals( other._type ) ) return false;
         return true;
      }
      
      public String toString()
      {
         StringBuilder sb = new StringBuilder();
         sb.append ( "[" );
         sb.append( _type.getName() );
         sb.append( "," );
         sb.append( StringX.join( _key, "," ) );
         sb.append( "]" );
         return sb.toString();
      }

      private BeanPropsObjectInputStream getOuterType()
      {
         return BeanPropsObjectInputStream.this;
      }
   }

}
