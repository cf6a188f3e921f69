/*
 * Builds a ReflectionTool with two extra converters: one turns a ByteBuffer into Base64 text and
 * back, and the other turns a CDLEntity into its entity name and back through CDLFactory.
 * CoreGuiceModule serves the result as a singleton.
 */
package com.valraria.util.guice;

import com.valraria.corp.cdl.CDLEntity;
import com.valraria.corp.cdl.CDLFactory;
import com.valraria.util.ByteBuffer;
import com.google.inject.Provider;
import com.thoughtworks.xstream.core.util.Base64Encoder;

import net.model3.bean.ReflectionTool;
import net.model3.bean.converters.AbstractGenericConverter;

public class ProviderReflectionTool implements Provider<ReflectionTool> {
    @Override public ReflectionTool get() {
    	ReflectionTool rt = new ReflectionTool();
        rt.getConverterFactory().addConverter(new AbstractGenericConverter<ByteBuffer>() {
			@Override public ByteBuffer stringToValue(Class<?> type, String value) {
				return new ByteBuffer(new Base64Encoder().decode(value));
			}
			@Override public String valueToString(ByteBuffer value) {
				return new Base64Encoder().encode(value.getBuffer());				
			}
        });
        rt.getConverterFactory().addConverter(new AbstractGenericConverter<CDLEntity>() {
			@Override public CDLEntity stringToValue(Class<?> type, String value) {
				// valueToString below writes the entity name, so that name is what this lookup
				// receives when the value is read back.
				return CDLFactory.get().getCDL(value);
			}
			@Override public String valueToString(CDLEntity entity) {
				return entity.getEntityName();
			}
        });
        return rt;
    }

}
