/*
 * A `MutableValue` that logs the previous and new value at info level on every `set`, before
 * storing the new value through the superclass.
 */
package com.valraria.scanning.rpc;

import net.model3.guice.MutableValue;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

public abstract class AbstractValueProviderImpl<T> extends MutableValue<T>
{
   /**
    * Logger is keyed by the runtime subclass through `getClass()`.
    */
   private final Logger logger = LoggerHelper.getLogger( getClass() );

   private static final long serialVersionUID = 1062143874112227786L;

   @Override
   public void set( T value )
   {
      logger.info( "old = {}  new = {}", get(), value );
      super.set( value );
   }
}
