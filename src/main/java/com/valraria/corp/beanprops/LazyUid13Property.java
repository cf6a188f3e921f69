/*
 * Lazy uid property that asks the generator for ids of length 13.
 */
package com.valraria.corp.beanprops;

public class LazyUid13Property extends AbstractLazyUidProperty {

    @Override protected int getUidLength() {
        return 13;
    }
    
}
