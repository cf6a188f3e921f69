/*
 * Reads a fixed-layout response buffer in order: callers pull big-endian ints, raw bytes, EBCDIC
 * text and Y/N style flags one field after another from a single stream over the byte array. The
 * sequence of calls must therefore match the response layout. Read failures, including reading
 * past the end, are rethrown through ExceptionPropagator.wrap.
 */
package com.valraria.core.iseries;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import net.model3.lang.ExceptionPropagator;

public class ISeriesApiStream
{

    DataInputStream _in;
    EbcdicConverter _textConverter = new EbcdicConverter();

    public ISeriesApiStream( byte[] response ) {
        _in = new DataInputStream( new ByteArrayInputStream( response ) );
    }

    public int rInt( ) {
        try {
            return _in.readInt();
        } catch( Exception ex ) {
            throw ExceptionPropagator.wrap( ex );
        }
    }

    public byte[] rBytes( int numBytes ) {
        try {
            byte[] buffer = new byte[numBytes];
            _in.readFully( buffer );
            return buffer;
        } catch( Exception ex ) {
            throw ExceptionPropagator.wrap( ex );
        }
    }

    public String rTrimString( int length ) {
        return rString( length ).trim();
    }

    public String rString( int length ) {
        try {
            return _textConverter.ebcdicToString( rBytes( length ) );
        } catch( Exception ex ) {
            throw ExceptionPropagator.wrap( ex );
        }
    }

    public boolean rBoolean( ) {
        // One character is read and trimmed, so a blank byte becomes the empty string and falls
        // through to the exception; only 0, N, 1 and Y are accepted.
        String value = rTrimString( 1 );
        if( value.equals( "0" ) || value.equals( "N" ) )
            return false;
        else if( value.equals( "1" ) || value.equals( "Y" ) )
            return true;
        else
            throw new RuntimeException( "don't know how to handle boolean value of " + value );
    }
}
