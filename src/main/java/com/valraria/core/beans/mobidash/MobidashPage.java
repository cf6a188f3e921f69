/*
 * Maps rows of ESPMDSAVV, each a page holding JSON content in a 32000-character column together
 * with owner, group, version, timestamp and flag columns. A page can point to another page through
 * link and to a Category through category. getLinks reads the link column backwards to find every
 * page pointing at a given uid. Column names are the ES prefix plus each field's suffix, which is
 * why getLinks can query ESLINK directly. Unlike the other beans here, @Table leaves
 * useDirtyChecking at its default.
 */
package com.valraria.core.beans.mobidash;

import com.valraria.corp.BaseBusinessBean;
import com.valraria.corp.beanprops.LazyUid20Property;
import com.valraria.corp.orm.YesNoFlagHandler;
import com.valraria.scanning.dao.ScanningDao;

import java.sql.Timestamp;
import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;

@Table(name = "ESPMDSAVV", prefix = "ES")
public class MobidashPage extends BaseBusinessBean<MobidashPage>
{
    private static final long serialVersionUID = -3484329971094711683L;

    /**
     * This is the sole key column, so fetchByPk wraps just the uid. getLinks compares the link
     * column against values of this key.
     */
    @Column(suffix = "IDCOL", key = true, length = 20)
    public final Property<String> uid = new LazyUid20Property();
    @Column(suffix = "GROUP", length = 20)
    public final Property<String> groupId = ObservableProperty.create();
    @Column(suffix = "NAME", length = 100)
    public final Property<String> name = ObservableProperty.create();
    @Column(suffix = "DESC", length = 500)
    public final Property<String> description = ObservableProperty.create();
    @Column(suffix = "TYPE", length = 50)
    public final Property<String> type = ObservableProperty.create();
    /**
     * The JSON is kept as a plain string of up to 32000 characters; nothing in this class parses
     * or checks it.
     */
    @Column(suffix = "JSON", length = 32000)
    public final Property<String> json = ObservableProperty.create();
    @Column(suffix = "TIMSTMP")
    public final Property<Timestamp> timestamp = ObservableProperty.create();
    @Column(suffix = "USR", length = 10)
    public final Property<String> user = ObservableProperty.create();
    @Column(suffix = "VER", length = 10)
    public final Property<String> version = ObservableProperty.create();
    /**
     * Holds another MobidashPage. getLinks matches ESLINK against a page uid, so the stored column
     * value is the linked page's key.
     */
    @Column(suffix = "LINK")
    public final Property<MobidashPage> link = ObservableProperty.create();
    /**
     * YesNoFlagHandler converts the three Boolean flags to and from their columns. New pages start
     * with shared false, visible true and databook true.
     */
    @Column(suffix = "SHARED", typeHandler = YesNoFlagHandler.class)
    public final Property<Boolean> shared = ObservableProperty.create(false);
    @Column(suffix = "CATNAM")
    public final Property<Category> category = ObservableProperty.create();
    @Column(suffix = "PVIS", typeHandler = YesNoFlagHandler.class)
    public final Property<Boolean> visible = ObservableProperty.create(true);
    @Column(suffix = "DATABOOK", typeHandler = YesNoFlagHandler.class)
    public final Property<Boolean> databook = ObservableProperty.create(true);

    /**
     * The field initializers above run before this body, so every Property already exists when
     * bind is called.
     */
    public MobidashPage()
    {
        BeanContainer.bind(this);
    }

    /**
     * Finds the pages whose link points at this page, not the page this one links to, which
     * getLink returns.
     */
    public List<MobidashPage> getLinks() {
        return getLinks(getUid());
    }

    /**
     * The condition uses the raw column name ESLINK, built from the ES prefix and the LINK suffix,
     * so changing either annotation means changing this string. Each call runs a new select;
     * nothing is cached.
     */
    public static List<MobidashPage> getLinks(String uid) {
        return select("ESLINK = ?", uid).getResults();
    }

    @SuppressWarnings("hiding")
    public static final BeanContext $BeanContext = BeanContainer.get().getContext(MobidashPage.class);
    /**
     * Each context is looked up by property name at class load. A renamed field needs its string
     * here renamed too. visualId is not a field of this class.
     */
    public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
    public static final IPropertyContext $uid = $BeanContext.getProperty("uid");
    public static final IPropertyContext $groupId = $BeanContext.getProperty("groupId");
    public static final IPropertyContext $name = $BeanContext.getProperty("name");
    public static final IPropertyContext $description = $BeanContext.getProperty("description");
    public static final IPropertyContext $type = $BeanContext.getProperty("type");
    public static final IPropertyContext $json = $BeanContext.getProperty("json");
    public static final IPropertyContext $timestamp = $BeanContext.getProperty("timestamp");
    public static final IPropertyContext $user = $BeanContext.getProperty("user");
    public static final IPropertyContext $version = $BeanContext.getProperty("version");
    public static final IPropertyContext $link = $BeanContext.getProperty("link");
    public static final IPropertyContext $shared = $BeanContext.getProperty("shared");
    public static final IPropertyContext $category = $BeanContext.getProperty("category");
    public static final IPropertyContext $visible = $BeanContext.getProperty("visible");
    public static final IPropertyContext $databook = $BeanContext.getProperty("databook");

    public String getUid()
    {
        return uid.get();
    }

    public void setUid(String uid)
    {
        this.uid.set(uid);
    }

    public String getGroupId()
    {
        return groupId.get();
    }

    public void setGroupId(String groupId)
    {
        this.groupId.set(groupId);
    }

    public String getName()
    {
        return name.get();
    }

    public void setName(String name)
    {
        this.name.set(name);
    }

    public String getDescription()
    {
        return description.get();
    }

    public void setDescription(String description)
    {
        this.description.set(description);
    }

    public String getType()
    {
        return type.get();
    }

    public void setType(String type)
    {
        this.type.set(type);
    }

    public String getJson()
    {
        return json.get();
    }

    public void setJson(String json)
    {
        this.json.set(json);
    }

    public Timestamp getTimestamp()
    {
        return timestamp.get();
    }

    public void setTimestamp(Timestamp timestamp)
    {
        this.timestamp.set(timestamp);
    }

    public String getUser()
    {
        return user.get();
    }

    public void setUser(String user)
    {
        this.user.set(user);
    }

    public String getVersion()
    {
        return version.get();
    }

    public void setVersion(String version)
    {
        this.version.set(version);
    }

    public MobidashPage getLink()
    {
        return link.get();
    }

    public void setLink(MobidashPage link)
    {
        this.link.set(link);
    }

    public Boolean getShared()
    {
        return shared.get();
    }

    public void setShared(Boolean shared)
    {
        this.shared.set(shared);
    }

    public Category getCategory()
    {
        return category.get();
    }

    public void setCategory(Category category)
    {
        this.category.set(category);
    }

    public Boolean getVisible()
    {
        return visible.get();
    }

    public void setVisible(Boolean visible)
    {
        this.visible.set(visible);
    }

    public Boolean getDatabook()
    {
        return databook.get();
    }

    public void setDatabook(Boolean databook)
    {
        this.databook.set(databook);
    }

    // static helper methods...

    public static final MobidashPage Meta = new MobidashPage();

    public static MobidashPage fetchByPk(String uid)
    {
        return CurrentSession.get().fetchByPK(MobidashPage.class, new Object[]{uid});
    }

    /**
     * sql is a condition on raw column names such as ESLINK, with ? placeholders bound from params
     * in order.
     */
    public static Query<MobidashPage> select(String sql, Object... params)
    {
        return CurrentSession.get().select(MobidashPage.class, sql, params);
    }

    public static List<MobidashPage> selectAll()
    {
        // Reads every row through the injected ScanningDao instead of CurrentSession, including
        // each page's JSON column.
        return DependencyInjector.getInstance(ScanningDao.class).selectAll(MobidashPage.class);
    }

    public static MobidashPage fetch(String sql, Object... params)
    {
        // Returns only the first result of select; if several pages match, the rest are dropped.
        return ListX.getFirst(select(sql, params));
    }

}
