/*
 * Maps a database row that joins two Stage beans, `from` and `to`, which together form its
 * composite primary key. The constructor binds the property fields to the bean container. The
 * static `$` contexts and `Meta` instance give metadata handles to callers such as grid builders.
 * The static finders reach the data either through the current JDBC session or through the
 * injected ScanningDao.
 */
package com.valraria.corp.rules;

import com.valraria.corp.BaseBusinessBeanWithStatus;
import com.valraria.datamodel.StaticDropdown;
import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Bidirectional;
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

@StaticDropdown
@Table(prefix = "EZ", name = "ESPSTGX", useDirtyChecking = false)
public class StageTransition extends BaseBusinessBeanWithStatus<StageTransition> {
  private static final long serialVersionUID = 2530867203271517870L;

  @Column(key = true, length = 2, suffix = "STGF")
  @Bidirectional("stage-transitions")
  public final Property<Stage> from = ObservableProperty.create();

  @Column(key = true, length = 2, suffix = "STGT")
  public final Property<Stage> to = ObservableProperty.create();

  /**
   * Every new instance, `Meta` included, passes through this bind, which attaches the
   * ObservableProperty fields to this bean through the bean container.
   */
  public StageTransition() {
    BeanContainer.bind(this);
  }

  /**
   * Joins the two stage ids with an arrow, e.g. stages "01" and "02" give "01 --> 02". Both `from`
   * and `to` must hold a Stage, or the `id` lookup throws a NullPointerException.
   */
  public String getVisualId() {
    return from.get().id.get() + " --> " + to.get().id.get();
  }

  /**
   * The context is looked up once, when the class is initialised. Each property context below is
   * fetched by its string name, so a renamed field needs its string changed too. Most names come
   * from the audit and status properties of the base class.
   */
  public static final BeanContext $BeanContext = BeanContainer.get().getContext(StageTransition.class);
  public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
  public static final IPropertyContext $creationUser = $BeanContext.getProperty("creationUser");
  public static final IPropertyContext $creationDate = $BeanContext.getProperty("creationDate");
  public static final IPropertyContext $creationTime = $BeanContext.getProperty("creationTime");
  public static final IPropertyContext $lastChangeUser = $BeanContext.getProperty("lastChangeUser");
  public static final IPropertyContext $lastChangeDate = $BeanContext.getProperty("lastChangeDate");
  public static final IPropertyContext $lastChangeTime = $BeanContext.getProperty("lastChangeTime");
  public static final IPropertyContext $creationTimestamp = $BeanContext.getProperty("creationTimestamp");
  public static final IPropertyContext $lastChangeTimestamp = $BeanContext.getProperty("lastChangeTimestamp");
  public static final IPropertyContext $status = $BeanContext.getProperty("status");
  public static final IPropertyContext $from = $BeanContext.getProperty("from");
  public static final IPropertyContext $to = $BeanContext.getProperty("to");

  public Stage getFrom() {
    return from.get();
  }

  public void setFrom(Stage stage) {
    from.set(stage);
  }

  public Stage getTo() {
    return to.get();
  }

  public void setTo(Stage stage) {
    to.set(stage);
  }

  /**
   * This shared instance exists for metadata access, such as reaching the property objects without
   * loading a row.
   */
  public static final StageTransition Meta = new StageTransition();

  /**
   * Key values must be given in the column order `from`, then `to`, each as the stage's id string.
   */
  public static StageTransition fetchByPk(String fromId, String toId) {
    return CurrentSession.get().fetchByPK(StageTransition.class, new Object[] { fromId, toId });
  }

  public static Query<StageTransition> select(String where, Object... params) {
    return CurrentSession.get().select(StageTransition.class, where, params);
  }

  /**
   * Unlike `select` and `fetchByPk`, this goes through the injected ScanningDao rather than the
   * current session.
   */
  public static List<StageTransition> selectAll() {
    return DependencyInjector.getInstance(ScanningDao.class).selectAll(StageTransition.class);
  }

  /**
   * Only the first row of `select` is returned. If several rows match, which one comes first
   * depends on the query.
   */
  public static StageTransition fetch(String where, Object... params) {
    return ListX.getFirst(select(where, params));
  }

}//class
