/*
 * Wraps an `ObjectOutputStream` so that construction and writes throw unchecked exceptions. The
 * two-argument `writeObject` can run the write inside
 * `FlattenedBeanPropsObject.doServerToServerSerialization`. That sets a thread-local flag so
 * properties marked `@ServerOnly` are written out rather than nulled while the objects are
 * flattened.
 */
package com.valraria.scanning.rpc;

import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import net.model3.io.IOHelper;

public class BeanPropsObjectOutputStream
{
   ObjectOutputStream _oos;
   
   public BeanPropsObjectOutputStream( OutputStream os )
   {
      try
      {
         // The stream header is written here, before any object.
         _oos = new ObjectOutputStream( os );
      }
      catch ( Exception ex )
      {
         throw new RuntimeException( ex );
      }
   }
   
   public void writeObject( final Object obj )
   {
      writeObject( obj, false );
   }
   
   public void writeObject( final Object obj, boolean isServerToServerCommunication )
   {  
      if ( isServerToServerCommunication )
      {
         FlattenedBeanPropsObject.doServerToServerSerialization( new Callable<Void>() {
            @Override
            public Void call() 
               throws Exception
            {
               // Runs on the calling thread, so the flag set by `doServerToServerSerialization` is
               // visible to any flattening done during this write.
               writeObjectImpl( obj );
               return null;
            }
         } );
      }
      else
      {
         writeObjectImpl( obj );
      }
   }
   
   void writeObjectImpl( Object obj )
   {
      try
      {
         _oos.writeObject( obj );
      }
      catch ( Exception ex )
      {
         throw new RuntimeException( ex );
      }      
   }
   
   public void close()
   {
      IOHelper.close( _oos );
   }
}
