/*
 * Describes an IBM i program call and runs it through JTOpen. The add*Parm methods record each
 * parameter's data type in call order, and createInvokerInstance copies that list into a
 * ProgramInvoker holding one Parameter per type. Callers then set input values, invoke runs the
 * program on a given AS400 system, and getValue reads each output back through the same type.
 * Types added after an invoker is created are not seen by that invoker.
 */
package com.valraria.core.iseries;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.AS400Bin2;
import com.ibm.as400.access.AS400Bin4;
import com.ibm.as400.access.AS400Bin8;
import com.ibm.as400.access.AS400ByteArray;
import com.ibm.as400.access.AS400DataType;
import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.AS400Text;
import com.ibm.as400.access.ProgramCall;
import com.ibm.as400.access.ProgramParameter;
import com.ibm.as400.access.QSYSObjectPathName;

import java.util.List;

import net.model3.collections.ListX;
import net.model3.lang.ExceptionPropagator;
import net.model3.lang.StringX;

public class ProgramCallDefinition
{

    String _library;
    String _program;

    /**
     * Position here is the parameter's position in the program call and also the index used by
     * getParm, starting at zero.
     */
    List<AS400DataType> _parameterDefinitions = ListX.create();


    /**
     * The library goes into the IFS path, so it must be a plain library name, "QSYS" or "*LIBL".
     */
    public ProgramCallDefinition( String library, String program ) {
        _library = library;
        _program = program;
    }

    public ProgramCallDefinition( String program ) {
        this( "*LIBL", program );
    }

    /**
     * Fixed-length text parameter; longer values are cut down in Parameter.setValue.
     */
    public ProgramCallDefinition addAlphaParm( int length ) {
        _parameterDefinitions.add( new AS400Text( length ) );
        return this;
    }

    public ProgramCallDefinition addBufferParm( int length ) {
        _parameterDefinitions.add( new AS400ByteArray( length ) );
        return this;
    }

    public ProgramCallDefinition addIntParm( ) {
        _parameterDefinitions.add( new AS400Bin4() );
        return this;
    }

    public ProgramCallDefinition addShortParm( ) {
        _parameterDefinitions.add( new AS400Bin2() );
        return this;
    }

    public ProgramCallDefinition addLongParm( ) {
        _parameterDefinitions.add( new AS400Bin8() );
        return this;
    }

    /**
     * Each call returns a fresh invoker with its own parameter buffers, so separate calls share no
     * values.
     */
    public ProgramInvoker createInvokerInstance( ) {
        return new ProgramInvoker();
    }


    /**
     * Holds per-call state: the Parameter wrappers and the JTOpen ProgramParameter array built
     * from them in the same order.
     */
    public class ProgramInvoker
    {

        List<Parameter> _parameters = ListX.create();
        ProgramParameter[] _jtParmList;

        public ProgramInvoker() {
            for( AS400DataType dataDef : _parameterDefinitions )
                _parameters.add( new Parameter( dataDef ) );

            // The array holds the same ProgramParameter objects as the wrappers, so values set
            // through getParm are what run() sends, and output lands where getValue reads it.
            _jtParmList = new ProgramParameter[_parameters.size()];
            for( int i = 0; i < _parameters.size(); i++ ) {
                _jtParmList[i] = _parameters.get( i )._jtProgramParameter;
            }
        }

        /**
         * "QSYS" gets its own path because its programs sit directly under /QSYS.LIB; any other
         * library becomes /QSYS.LIB/LIB.LIB/PGM.PGM, with "*LIBL" written as "%LIBL%".
         */
        public void invoke( AS400 system ) {
            try {
                ProgramCall pc = new ProgramCall( system );
                if( _library.equals( "QSYS" ) )
                    pc.setProgram( "/QSYS.LIB/" + _program + ".PGM" );
                else
                    pc.setProgram( QSYSObjectPathName.toPath( _library, _program, "PGM" ) );

                pc.setParameterList( _jtParmList );

                // When run() reports failure, the text of every message is collected one per line
                // and indented into the exception.
                if( !pc.run() ) {
                    StringBuilder logText = new StringBuilder();
                    AS400Message[] msgList = pc.getMessageList();
                    for( AS400Message msg : msgList ) {
                        logText.append( msg.getText() );
                        logText.append( "\n" );
                    }
                    throw new RuntimeException( "call to " + _library + "/" + _program + " on " + system.getSystemName() + " failed.  Job log follows\n"
                        + StringX.indent( "     ", logText.toString() ) );
                }

            } catch( Exception ex ) {
                throw ExceptionPropagator.wrap( ex );
            }
        }


        public Parameter getParm( int index ) {
            return _parameters.get( index );
        }

    }


    /**
     * Pairs a data type with its ProgramParameter, so values go in and come out converted by that
     * type.
     */
    public class Parameter
    {

        AS400DataType _dataType;
        ProgramParameter _jtProgramParameter;


        Parameter( AS400DataType dataType ) {
            try {
                _dataType = dataType;
                _jtProgramParameter = new ProgramParameter();
                // Input starts as zero bytes of the type's full length, and the output length is
                // set to the same size, so an unset parameter still passes a correctly sized
                // buffer and can receive output.
                byte[] emptyBytes = new byte[_dataType.getByteLength()];
                _jtProgramParameter.setInputData( emptyBytes );
                _jtProgramParameter.setOutputDataLength( _dataType.getByteLength() );

            } catch( Exception ex ) {
                throw ExceptionPropagator.wrap( ex );
            }
        }


        public Parameter setValue( Object value ) {
            try {
                if( _dataType instanceof AS400Text ) {
                    if( value != null ) {
                        String s = (String) value;
                        AS400Text text = (AS400Text) _dataType;
                        // Length is compared as characters against the byte length, so a
                        // 12-character string for addAlphaParm(10) keeps its first 10 characters;
                        // null skips this and goes straight to toBytes.
                        if( s.length() > text.getByteLength() )
                            value = s.substring( 0, text.getByteLength() );
                    }
                }
                _jtProgramParameter.setInputData( _dataType.toBytes( value ) );
                return this;
            } catch( Exception ex ) {
                throw ExceptionPropagator.wrap( ex );
            }
        }


        @SuppressWarnings("unchecked")
        public <T>T getValue( ) {
            try {
                return (T) _dataType.toObject( _jtProgramParameter.getOutputData() );
            } catch( Exception ex ) {
                throw ExceptionPropagator.wrap( ex );
            }
        }

    }

}
