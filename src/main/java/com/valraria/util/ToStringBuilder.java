/*
 * Builds a multi-line string showing the object's short class name followed by the given
 * properties, one per line, indented two spaces inside braces.
 */
package com.valraria.util;

import com.valraria.corp.BaseBusinessBean;

import net.java.dev.properties.RProperty;
import net.model3.lang.ClassX;
import net.model3.lang.StringX;

public class ToStringBuilder
{
	public static String toString(Object o, boolean deep, final RProperty<?>... props)
	{
		int maxNameLen = 0;
		// A first pass finds the longest property name, which is passed below as the width for
		// every name.
		for (RProperty<?> p : props)
			maxNameLen = Math.max(maxNameLen, p.getContext().getName().length());
		StringBuilder sb = new StringBuilder();
		sb.append(ClassX.getShortName(o.getClass()));
		sb.append(" {\n");
		for (RProperty<?> p : props)
		{
			sb.append("  "); // Two-space indent
			StringX.append(sb, p.getContext().getName(), maxNameLen);
			sb.append(" = ");
			String s;
			Object value = p.get();
			if (value == null)
				s = "null"; 
			else
			{
				// Unless deep is set, a nested business bean shows only its visual id instead of
				// its full toString output.
				if(!deep && value instanceof BaseBusinessBean)
					s = ((BaseBusinessBean)value).getVisualId();
				else
					s = value.toString();
			}
			sb.append(StringX.indent("  ", s, false));
			sb.append("\n");
		}
		sb.append("}");
		return sb.toString();		
	}
}
