// Stand-in for net.model3.bean.ReflectionTool (not served by any registry): reflection helper holding the
// string converters used to read and write bean properties.
package net.model3.bean;

import net.model3.bean.converters.ConverterFactory;

public class ReflectionTool {
	private final ConverterFactory _converterFactory = new ConverterFactory();

	public ConverterFactory getConverterFactory() {
		return _converterFactory;
	}
}
