/*
 * Stores a property's value as a string in an Attribute record, which is looked up or created by
 * the parent bean and the property's context name. A converter chosen by the context type turns
 * values to and from that string. Lookups are lazy and remembered, so a missing record is searched
 * for only once until a write needs it. Setting null deletes the record, and reading with no
 * record gives the default value, which is never written to the database. The context and parent
 * must be set before get or set is called.
 */
package com.valraria.corp.orm;

import com.valraria.corp.Attribute;

import net.java.dev.properties.Property;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.PropertyContext;
import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.bean.ReflectionTool;
import net.model3.bean.converters.Converter;
import net.model3.guice.DependencyInjector;

/**
 * A Property that causes it's value to be stored as a string using an Attribute 
 * bean.  When the get/set methods are called the value will be converted to/from 
 * a string using a converter for the Property's type parameter. 
 * <br/><br/>
 * This property can default to a given value when it is fetched which will not 
 * be persisted to the database.
 */
@SuppressWarnings("unchecked")
public class AttributeProperty<T> implements Property<T>
{
    private static ReflectionTool _reflectionTool = DependencyInjector.get().getInstance(ReflectionTool.class);
    private static final long serialVersionUID = 2488002684293459332L;

    private Attribute _attribute;
    private T _defaultValue;
    private Converter<T> _converter;
    private IPropertyContext _context;
    private Object _parent;
    /**
     * Set after the first lookup, so later reads that find no Attribute return the default without
     * querying again.
     */
    private boolean _fetchAttempted = false;
    
    public AttributeProperty()
    {
    }
    
    public AttributeProperty(T defaultValue)
    {
        _defaultValue = defaultValue;
    }
    
    protected Attribute getAttribute(boolean create)
    {
        // Looks up only when nothing is held and no lookup has happened yet, or when create is
        // true; create forces a new fetchOrCreate even after a failed lookup.
        if(_attribute == null && (_fetchAttempted == false || create))
        {
            _fetchAttempted = true;    
            _attribute = Attribute.fetchOrCreate(getParent(), _context.getName(), create);
        }
        return _attribute;
    }
    
    public Converter<T> getConverter()
    {
        if(_converter == null)
        {
            // Looked up once by the context type and then cached; if the factory has no converter
            // for that type, every get or set that needs one throws.
            _converter = ( Converter<T> )_reflectionTool.getConverterFactory().getConverter(getContext().getType());
            if(_converter == null)
            {
                throw new RuntimeException("unable to find converter for "+getContext().getType());
            }
        }
        return _converter;
    }
    
    public void set(T value)
    {
        if(value == null)
        {
            Attribute attribute = getAttribute(false);
            if(attribute != null)
            {
                CurrentSession.get().delete(attribute);
                // Keeping the flag true after the delete lets get return the default at once
                // instead of searching for the deleted record.
                _attribute = null;
                _fetchAttempted = true;
            }
        }
        else
        {
            // A non-null value always gets a record, created if needed, and stores the converter's
            // string form.
            getAttribute(true).value.set(getConverter().valueToString(value));
        }
    }
    
    public T get()
    {
        Attribute attribute = getAttribute(false);
        if(attribute == null)
        {
            return _defaultValue;
        }
        String value = attribute.value.get();
        return getConverter().stringToValue(getContext().getType(), value);
    }

    public void setContext(PropertyContext context)
    {
        _context = context;
    }
    
    public Object getParent()
    {
        return _parent;
    }

    public void setParent(Object parent)
    {
        _parent = parent;
    }
    
    public static <T> AttributeProperty<T> create()
    {
        return new AttributeProperty<T>();
    }
 
    public static <T> AttributeProperty<T> create(T defaultValue)
    {
        return new AttributeProperty<T>(defaultValue);
    }
    
    @Override
    public String toString()
    {
        // Calls get, so printing the property can trigger the Attribute lookup.
        return getContext().getName() + " = "+get();
    }

    public void setContext(IPropertyContext context)
    {
        _context = context;
    }

    public IPropertyContext getContext()
    {
        return _context;
    }
}
