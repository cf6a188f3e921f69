/*
 * Maps rows of the ESPDECAT table to a category holding a 20-character key and a name;
 * MobidashPage refers to it through its category column. Columns are named whole with name=
 * because @Table sets no prefix. The id lives in a Property object while the name is a plain field
 * behind getName and setName. The static helpers read rows through CurrentSession or, for
 * selectAll, the injected ScanningDao.
 */
package com.valraria.core.beans.mobidash;

import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.beanprops.LazyUid20Property;
import com.valraria.scanning.dao.ScanningDao;

import java.sql.Types;
import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPDECAT", useDirtyChecking = false)
public class Category extends BaseBusinessBean<Category>
{
    private static final long serialVersionUID = -5793905906394929139L;

    public Category()
    {
        BeanContainer.bind(this);
    }

    /**
     * The field names carry an underscore, but the contexts below look up "id" and "name", the
     * names the getters and setters use.
     */
    @Column(key = true, length = 20, sqlType = Types.CHAR, name = "DCUUID")
    final Property<String> _id = new LazyUid20Property();
    /**
     * _name is a plain String rather than a Property, so setName assigns it directly and no
     * property listener sees the change.
     */
    @VirtualProperty
    @Column(length = 50, name = "DCNAME")
    String _name;

    @SuppressWarnings("hiding")
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(Category.class);
    public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
    public static final IPropertyContext $id = $BeanContext.getProperty("id");
    public static final IPropertyContext $name = $BeanContext.getProperty("name");

    public String getId()
    {
        return _id.get();
    }

    public void setId(String id)
    {
        this._id.set(id);
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        this._name = name;
    }

    // static helper methods...

    public static final Category Meta = new Category();

    /**
     * Single-element key array, since DCUUID is the only key column.
     */
    public static Category fetchByPk(String id)
    {
        return CurrentSession.get().fetchByPK(Category.class, new Object[]{id});
    }

    public static Query<Category> select(String sql, Object... params)
    {
        return CurrentSession.get().select(Category.class, sql, params);
    }

    public static List<Category> selectAll()
    {
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(Category.class);
    }

    public static Category fetch(String sql, Object... params)
    {
        return ListX.getFirst(select(sql, params));
    }
}
