/*
 * Maps the role table: a three-character id plus a long and a short description. Static retrievers
 * name the known roles by id. Static finders load roles through the current session or the
 * injected ScanningDao. As in the other beans, the constructor binds the property fields to the
 * bean container. The `$` property contexts and `Meta` instance let metadata-driven code, such as
 * grid column setup, reach the properties by object rather than by loading rows. Role checks
 * elsewhere can therefore name a constant such as `Administrator` instead of repeating the literal
 * id.
 */
package com.valraria.corp.rules;

import com.valraria.corp.BaseBusinessBeanWithStatus;
import com.valraria.datamodel.StaticDropdown;
import com.valraria.scanning.dao.DaoRetriever;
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

@StaticDropdown
@Table(prefix = "EW", name = "ESPROLE", useDirtyChecking = false)
public class UserRole extends BaseBusinessBeanWithStatus<UserRole> {

  private static final long serialVersionUID = -6882296162229997773L;

  /**
   * The primary key is capped at 3 characters, which matches every id given to the retrievers
   * below. A new role id must fit that length.
   */
  @Column(key = true, length = 3, suffix = "ROLE")
  public final Property<String> id = ObservableProperty.create();

  /**
   * This is the full description, up to 40 characters. `briefDescription` holds a shorter
   * 15-character form.
   */
  @Column(length = 40, suffix = "RLDS")
  public final Property<String> description = ObservableProperty.create();

  @Column(length = 15, suffix = "D15")
  public final Property<String> briefDescription = ObservableProperty.create();

  /**
   * The bind runs for every instance, `Meta` included, and attaches the property fields to this
   * bean.
   */
  public UserRole() {
    BeanContainer.bind(this);
  }

  // Retrievers for the known roles, keyed by role id
  public static final DaoRetriever<UserRole> AccessAllInfoEdgeUsers = DaoRetriever.create(UserRole.class, "AIF");
  public static final DaoRetriever<UserRole> Administrator = DaoRetriever.create(UserRole.class, "ADM");
  public static final DaoRetriever<UserRole> Beta = DaoRetriever.create(UserRole.class, "BET");
  public static final DaoRetriever<UserRole> Coder = DaoRetriever.create(UserRole.class, "CDR");
  public static final DaoRetriever<UserRole> CodingManager = DaoRetriever.create(UserRole.class, "CDM");
  public static final DaoRetriever<UserRole> DataEntryManager = DaoRetriever.create(UserRole.class, "DTM");
  public static final DaoRetriever<UserRole> DataEntryUser = DaoRetriever.create(UserRole.class, "DTE");
  public static final DaoRetriever<UserRole> InfoedgeAdmin = DaoRetriever.create(UserRole.class, "INA");
  public static final DaoRetriever<UserRole> MobidashTablet = DaoRetriever.create(UserRole.class, "MDT");
  public static final DaoRetriever<UserRole> Ops = DaoRetriever.create(UserRole.class, "OPS");
  public static final DaoRetriever<UserRole> QueryGod = DaoRetriever.create(UserRole.class, "QGD");
  public static final DaoRetriever<UserRole> SecureFileExchangeAdmin = DaoRetriever.create(UserRole.class, "SFA");
  public static final DaoRetriever<UserRole> SecureFileExchangeUser = DaoRetriever.create(UserRole.class, "SFE");
  public static final DaoRetriever<UserRole> Scanner = DaoRetriever.create(UserRole.class, "SCR");
  public static final DaoRetriever<UserRole> Support = DaoRetriever.create(UserRole.class, "SUP");
  public static final DaoRetriever<UserRole> Workflow = DaoRetriever.create(UserRole.class, "WFL");

  /**
   * These three follow the same pattern as the group above. Each is created by
   * `DaoRetriever.create` with this class and a three-character id.
   */
  public static final DaoRetriever<UserRole> CubeSlurper = DaoRetriever.create(UserRole.class, "CSL");
  public static final DaoRetriever<UserRole> DataEdgeDeveloper = DaoRetriever.create(UserRole.class, "DED");
  public static final DaoRetriever<UserRole> DataEdgeAdmin = DaoRetriever.create(UserRole.class, "DEA");

  /**
   * This reads every role through the current session. `selectAll` below reaches the same class
   * through the injected ScanningDao instead, so the two may differ in how rows are fetched.
   */
  public static List<UserRole> getAllRoles() {
    return CurrentSession.get().selectAll(UserRole.class);
  }

  /**
   * The context is looked up once, when the class is initialised. Each property context below is
   * fetched by its string name, so renaming a field needs the matching string changed. The audit
   * and status names belong to the base class; `id` and both description names belong to this
   * class.
   */
  public static final BeanContext $BeanContext = BeanContainer.get().getContext(UserRole.class);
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
  public static final IPropertyContext $id = $BeanContext.getProperty("id");
  public static final IPropertyContext $description = $BeanContext.getProperty("description");
  public static final IPropertyContext $briefDescription = $BeanContext.getProperty("briefDescription");

  public String getId() {
    return id.get();
  }

  public void setId(String value) {
    id.set(value);
  }

  public String getDescription() {
    return description.get();
  }

  public void setDescription(String value) {
    description.set(value);
  }

  public String getBriefDescription() {
    return briefDescription.get();
  }

  public void setBriefDescription(String value) {
    briefDescription.set(value);
  }

  /**
   * This shared instance gives access to the property objects for metadata use without a database
   * row.
   */
  public static final UserRole Meta = new UserRole();

  /**
   * The table has a single key column, so the array holds just the role id.
   */
  public static UserRole fetchByPk(String roleId) {
    return CurrentSession.get().fetchByPK(UserRole.class, new Object[] { roleId });
  }

  public static Query<UserRole> select(String where, Object... params) {
    return CurrentSession.get().select(UserRole.class, where, params);
  }

  public static List<UserRole> selectAll() {
    return DependencyInjector.getInstance(ScanningDao.class).selectAll(UserRole.class);
  }

  /**
   * Only the first row returned by `select` is kept, so the where clause should pick at most one
   * role.
   */
  public static UserRole fetch(String where, Object... params) {
    return ListX.getFirst(select(where, params));
  }

}//class
