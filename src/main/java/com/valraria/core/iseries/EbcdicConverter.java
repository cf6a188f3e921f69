/*
 * Converts between Java strings and EBCDIC byte arrays through AS400Text converters kept per
 * length, so the converter for a given length is built once and then reused.
 */
package com.valraria.core.iseries;

import com.google.inject.Singleton;
import com.ibm.as400.access.AS400Text;

import java.util.Map;

import net.model3.collections.GeneratedMap;

@Singleton
public class EbcdicConverter {

  Map<Integer, AS400Text> _lengthToConverterMap = new GeneratedMap<Integer, AS400Text>() {
    @Override
    public AS400Text generate( Integer length ) {
      return new AS400Text( length );
    }
  };


  public String ebcdicToString( byte[] s ) {
    return (String) _lengthToConverterMap.get( s.length ).toObject( s );
  }


  /**
   * The character count becomes the converter's byte length, so a 5-character string goes through
   * the 5-length converter.
   */
  public byte[] stringToEbcdic( String s ) {
    return _lengthToConverterMap.get( s.length() ).toBytes( s );
  }
}
