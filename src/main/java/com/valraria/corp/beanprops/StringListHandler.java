/*
 * Stores a list of strings in one text column: on write the list is joined with ":", and on read
 * the column is split on ":" into a new list.
 */
package com.valraria.corp.beanprops;

import java.util.List;

import net.java.dev.properties.jdbc.handlers.ObjectToStringHandler;
import net.model3.bean.converters.AbstractGenericConverter;
import net.model3.collections.ListX;
import net.model3.lang.StringX;
import net.model3.util.Tokenizer;

@SuppressWarnings("unchecked")
public class StringListHandler extends ObjectToStringHandler<List<String>> {

    public StringListHandler() {
        /**
         * Stores a List as a column value of ":" separated tokens.
         */
        setConverter(new AbstractGenericConverter<List<String>>() {

            public List<String> stringToValue(Class<?> context, String listAsString) {
                List<String> result = ListX.create();
                // A null column gives an empty list, never null.
                if (listAsString != null) {
                    Tokenizer tokenizer = new Tokenizer(listAsString, ":", false);
                    for (String token : tokenizer.getAllTokens(true)) {
                        result.add(token);
                    }
                }
                return result;
            }

            @Override public String valueToString(List<String> value) {
                // For example, the list a, b, c is stored as "a:b:c".
                return StringX.join(value, ":");
            }
        });
    }
    
}
