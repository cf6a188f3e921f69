/*
 * Keeps a string property filled on first read: when the stored value is blank, get() asks the
 * shared UidGenerator for a new id of the length the subclass gives, stores it through set, and
 * returns it.
 */
package com.valraria.corp.beanprops;

import net.java.dev.properties.container.ObservableProperty;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;
import net.model3.util.UidGenerator;

public abstract class AbstractLazyUidProperty extends ObservableProperty<String> {
    
    static UidGenerator _uidGenerator = DependencyInjector.getInstance(UidGenerator.class); 
    
    protected abstract int getUidLength();
    
    @Override
    public String get() {
        String uid = super.get();
        if (StringX.isBlank(uid)) {
            uid = _uidGenerator.create(getUidLength());
            set(uid);
        }
        return uid;
    }
    
}
