/*
 * Maps one row of table ESPIEQUOTA to a bean that pairs a user id with a quota figure in
 * megabytes. It extends BaseBusinessBean, not the status variant, so the only inherited metadata
 * it looks up is visualId. The static finders read through the current session or an injected
 * ScanningDao.
 */
package com.valraria.corp;

import com.valraria.scanning.dao.ScanningDao;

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

@Table(name="ESPIEQUOTA", prefix="IE", useDirtyChecking=false)
public class InfoedgeQuota extends BaseBusinessBean<InfoedgeQuota> {

    private static final long serialVersionUID = 6782367041768273616L;

    /**
     * Columns are declared by suffix only, relative to the table's IE prefix; userId is the single
     * key.
     */
    @Column(suffix="USR", key=true, length=10)
    public final Property<String> userId = ObservableProperty.create();
    /**
     * A new quota starts at 0 rather than null, so getQuotaInMegs returns 0 until it is set.
     */
    @Column(suffix="LIMIT")
    public final Property<Integer> quotaInMegs = ObservableProperty.create(0);

    public InfoedgeQuota() {
        BeanContainer.bind(this);
    }

    public static final BeanContext $BeanContext = BeanContainer.get().getContext(InfoedgeQuota.class);
    public static final IPropertyContext $visualId = InfoedgeQuota.$BeanContext.getProperty("visualId");
    public static final IPropertyContext $userId = InfoedgeQuota.$BeanContext.getProperty("userId");
    public static final IPropertyContext $quotaInMegs = InfoedgeQuota.$BeanContext.getProperty("quotaInMegs");

    public String getUserId() {
        return userId.get();
    }

    public void setUserId(String userId) {
        this.userId.set(userId);
    }

    public Integer getQuotaInMegs() {
        return quotaInMegs.get();
    }

    public void setQuotaInMegs(Integer quotaInMegs) {
        this.quotaInMegs.set(quotaInMegs);
    }

    public static final InfoedgeQuota Meta = new InfoedgeQuota();

    /**
     * The key is the user id alone, matching the single key column.
     */
    public static InfoedgeQuota fetchByPk(String userId) {
      return CurrentSession.get().fetchByPK(InfoedgeQuota.class, userId);
    }

    public static Query<InfoedgeQuota> select(String where, Object... args) {
      return CurrentSession.get().select(InfoedgeQuota.class, where, args);
    }

    public static List<InfoedgeQuota> selectAll() {
      ScanningDao dao = DependencyInjector.getInstance(ScanningDao.class);
      return dao.selectAll(InfoedgeQuota.class);
    }

    /**
     * Only the first matching row is kept.
     */
    public static InfoedgeQuota fetch(String where, Object... args) {
      return ListX.getFirst(select(where, args));
    }
}
