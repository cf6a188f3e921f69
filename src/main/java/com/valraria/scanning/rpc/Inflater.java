/*
 * Per-thread hook through which `FlattenedBeanPropsObject` turns itself into an entity on
 * deserialization and later fetches related beans by type and primary key. `set` and `get` hold
 * the current thread's instance.
 */
package com.valraria.scanning.rpc;

import java.util.List;

import net.java.dev.properties.RProperty;

public abstract class Inflater
{
   static ThreadLocal<Inflater> _threadLocal = new ThreadLocal<Inflater>();

   
   public static void set( Inflater i )
   {
      _threadLocal.set( i );
   }
   
   public static Inflater get()
   {
      return _threadLocal.get();
   }
   
   public abstract List<Object> fetchBeanList( Class<?> type, List<Object[]> primaryKeys );
   
   public abstract Object fetchProperty( RProperty<?> r );
   
   public abstract Object fetch( Class<?> type, Object... primaryKey );

   public abstract Object readResolve( FlattenedBeanPropsObject anonObj );
   
 
}
