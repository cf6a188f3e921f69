/*
 * Describes a program on an IBM i system and the data types of its parameters, then builds
 * ProgramInvoker objects that each hold one set of parameter values for a call. The add*Parm
 * methods append JT400 types in call order and return this for chaining. An invoker copies that
 * list into Parameter objects when it is created, so parameters added later don't reach existing
 * invokers. A caller sets inputs with getParm(i).setValue, calls invoke with an AS400 connection,
 * then reads outputs with getValue on the same Parameter.
 */
package com.valraria.iseries;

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

import java.util.List;

import net.model3.collections.ListX;
import net.model3.lang.ExceptionPropagator;
import net.model3.lang.StringX;

public class ProgramCallDefinition
{

	String _library;
	String _program;
	List<AS400DataType> _parameterDefinitions = ListX.create();

	public ProgramCallDefinition(String program)
	{
		this("*LIBL", program);
	}

	public ProgramCallDefinition(String library, String program)
	{
		_library = library;
		_program = program;
	}

	public ProgramCallDefinition addAlphaParm(int length)
	{
		_parameterDefinitions.add(new AS400Text(length));
		return this;
	}

	public ProgramCallDefinition addBufferParm(int length)
	{
		_parameterDefinitions.add(new AS400ByteArray(length));
		return this;
	}

	public ProgramCallDefinition addIntParm()
	{
		_parameterDefinitions.add(new AS400Bin4());
		return this;
	}

	public ProgramCallDefinition addShortParm()
	{
		_parameterDefinitions.add(new AS400Bin2());
		return this;
	}

	public ProgramCallDefinition addLongParm()
	{
		_parameterDefinitions.add(new AS400Bin8());
		return this;
	}

	public ProgramInvoker createInvokerInstance()
	{
		return new ProgramInvoker();
	}

	public class ProgramInvoker
	{

		List<Parameter> _parameters = ListX.create();
		ProgramParameter[] _jtParmList;

		public ProgramInvoker()
		{
			for (AS400DataType definition : _parameterDefinitions)
			{
				_parameters.add(new Parameter(definition));
			}

			_jtParmList = new ProgramParameter[_parameters.size()];

			// The array holds the same ProgramParameter objects the Parameter wrappers own, so
			// setValue changes what invoke sends and the call's output lands where getValue reads
			// it.
			for (int i = 0; i < _parameters.size(); i++)
				_jtParmList[i] = _parameters.get(i)._jtProgramParameter;
		}

		public void invoke(AS400 iSeries)
		{
			try
			{
				ProgramCall programCall = new ProgramCall(iSeries);

				// QSYS programs sit directly under /QSYS.LIB, e.g. QSYS/QCMDEXC becomes
				// /QSYS.LIB/QCMDEXC.PGM; any other library adds a .LIB level, e.g. MYLIB/PGM1
				// becomes /QSYS.LIB/MYLIB.LIB/PGM1.PGM.
				if (_library.equals("QSYS"))
					programCall.setProgram("/QSYS.LIB/" + _program + ".PGM");
				else
					programCall.setProgram("/QSYS.LIB/" + _library + ".LIB/" + _program + ".PGM");
				programCall.setParameterList(_jtParmList);

				// A false return from run means the call failed; each message text is gathered one
				// per line and indented into the exception message so it appears with the stack
				// trace.
				if (!programCall.run())
				{
					StringBuilder jobLog = new StringBuilder();

					for (AS400Message message : programCall.getMessageList())
					{
						jobLog.append(message.getText());
						jobLog.append("\n");
					}

					throw new RuntimeException("call to " + _library + "/" + _program + " on " + iSeries.getSystemName() + " failed.  Job log follows\n" + StringX.indent("     ", jobLog.toString()));
				}
			}
			catch (Exception e)
			{
				throw ExceptionPropagator.wrap(e);
			}
		}

		public Parameter getParm(int i)
		{
			return _parameters.get(i);
		}
	}

	public class Parameter
	{

		AS400DataType _dataType;
		ProgramParameter _jtProgramParameter;

		Parameter(AS400DataType dataType)
		{
			try
			{
				_dataType = dataType;
				_jtProgramParameter = new ProgramParameter();
				// Starts with zeroed input of the type's full byte length and asks for the same
				// output length, so a call still works if setValue was never used; an AS400Bin4
				// parameter gets 4 zero bytes.
				_jtProgramParameter.setInputData(new byte[_dataType.getByteLength()]);
				_jtProgramParameter.setOutputDataLength(_dataType.getByteLength());
			}
			catch (Exception e)
			{
				throw ExceptionPropagator.wrap(e);
			}
		}

		public Parameter setValue(Object value)
		{
			try
			{
				// text values longer than the field are cut to the field's byte length
				if ((_dataType instanceof AS400Text) && (value != null))
				{
					String val = (String) value;
					AS400Text text = (AS400Text) _dataType;
					// Compares character count with byte length: for a 10-byte field a
					// 12-character string keeps its first 10 characters, and a null value skips
					// this check entirely.
					if (val.length() > text.getByteLength())
						value = val.substring(0, text.getByteLength());
				}

				_jtProgramParameter.setInputData(_dataType.toBytes(value));
				return this;
			}
			catch (Exception e)
			{
				throw ExceptionPropagator.wrap(e);
			}
		}

		@SuppressWarnings("unchecked")
		public <T> T getValue()
		{
			try
			{
				// Decodes whatever output bytes the last invoke left, using this parameter's own
				// data type; the caller chooses T, and a wrong choice fails with
				// ClassCastException where the result is assigned.
				return (T) _dataType.toObject(_jtProgramParameter.getOutputData());
			}
			catch (Exception e)
			{
				throw ExceptionPropagator.wrap(e);
			}
		}
	}
}
