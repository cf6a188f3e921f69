/*
 * Maps rows of ESPDEHELP, each identified by a sequence number together with a type string and
 * carrying an example text. Unlike the other beans here, it extends no base class and has no
 * serialVersionUID or visualId context. It still follows the same pattern: bind in the
 * constructor, resolve property contexts by name, and read through static helpers on
 * CurrentSession or the injected ScanningDao.
 */
package com.valraria.core.beans.mobidash;

import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPDEHELP", useDirtyChecking = false)
public class MobidashEnhancedHelp
{

    public MobidashEnhancedHelp()
    {
        BeanContainer.bind(this);
    }

    /**
     * DHSEQ and DHTYPE are both key columns, so a row is identified only by the pair; the same
     * sequence number can appear under different types.
     */
    @Column(name = "DHSEQ", key = true, length = 3)
    final Property<Integer> _sequence = ObservableProperty.create();
    @Column(name = "DHTYPE", key = true, length = 50)
    final Property<String> _type = ObservableProperty.create();
    /**
     * _example is a plain field, not a Property, so setExample assigns directly with no change
     * notification, unlike the two key fields.
     */
    @VirtualProperty
    @Column(name = "DHEXAMPLE", length = 50)
    String _example;

    /**
     * Unboxes the Integer held by the sequence property; if that property holds null, the unboxing
     * throws NullPointerException.
     */
    public int getSequenceAsInt()
    {
        return _sequence.get();
    }

    @SuppressWarnings("hiding")
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(MobidashEnhancedHelp.class);
    public static final IPropertyContext $sequence = $BeanContext.getProperty("sequence");
    public static final IPropertyContext $type = $BeanContext.getProperty("type");
    public static final IPropertyContext $example = $BeanContext.getProperty("example");

    public Integer getSequence()
    {
        return _sequence.get();
    }

    public void setSequence(Integer sequence)
    {
        this._sequence.set(sequence);
    }

    public String getType()
    {
        return _type.get();
    }

    public void setType(String type)
    {
        this._type.set(type);
    }

    public String getExample()
    {
        return _example;
    }

    public void setExample(String example)
    {
        this._example = example;
    }

    // static helper methods...

    public static final MobidashEnhancedHelp Meta = new MobidashEnhancedHelp();

    /**
     * Key values go in the order sequence, then type, matching the declaration order of the two
     * key fields; keep the two in step if the key changes.
     */
    public static MobidashEnhancedHelp fetchByPk(Integer sequence, String type)
    {
        return CurrentSession.get().fetchByPK(MobidashEnhancedHelp.class, new Object[]{sequence, type});
    }

    public static Query<MobidashEnhancedHelp> select(String sql, Object... params)
    {
        return CurrentSession.get().select(MobidashEnhancedHelp.class, sql, params);
    }

    public static List<MobidashEnhancedHelp> selectAll()
    {
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(MobidashEnhancedHelp.class);
    }

    public static MobidashEnhancedHelp fetch(String sql, Object... params)
    {
        return ListX.getFirst(select(sql, params));
    }
}
