/*
 * Maps a row that ties a user to a business entity code and a value, and all three columns
 * together form the composite key. The user link is declared bidirectional under "user-entities".
 * getCompanyId derives a company code from the leading characters of the value. The static
 * contexts, Meta and the finders follow the same pattern as BatchType, reading through
 * CurrentSession or the injected ScanningDao.
 */
package com.valraria.corp;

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

@Table(name="EHBEXR", prefix="U1", useDirtyChecking=false)
public class BusinessEntity extends BaseBusinessBean<BusinessEntity>{
   
   private static final long serialVersionUID = 2749755724046899054L;

   /**
    * Column names come from the U1 prefix plus each suffix, so one user may hold many rows with
    * different entity and value pairs.
    */
   @Column(suffix="INTN", key=true)
   @Bidirectional("user-entities")
   public final Property<User> user = ObservableProperty.create();
   
   @Column(suffix="BENT", key=true, length=5)
   public final Property<String> entityId = ObservableProperty.create();
   
   @Column(suffix="XFVA", key=true, length=256)
   public final Property<String> value = ObservableProperty.create();

   public BusinessEntity() {
      BeanContainer.bind(this);
   }
   
   public String getCompanyId() {
      // Takes the first four characters, so the value "AB120007" gives "AB12". A value shorter
      // than four characters throws StringIndexOutOfBoundsException.
      return value.get().substring(0, 4);
   }


   public static final BeanContext $BeanContext = BeanContainer.get().getContext(BusinessEntity.class);
   public static final IPropertyContext $visualId       = $BeanContext.getProperty("visualId");
  
   public static final IPropertyContext $user = $BeanContext.getProperty("user");
   public static final IPropertyContext $entityId = $BeanContext.getProperty("entityId");
   public static final IPropertyContext $value = $BeanContext.getProperty("value");

   public User getUser() 
   {
      return user.get();
   }

   public void setUser(User user) 
   {
      this.user.set(user);
   }
            public String getEntityId() 
   {
      return entityId.get();
   }

   public void setEntityId(String entityId) 
   {
      this.entityId.set(entityId);
   }
            public String getValue() 
   {
      return value.get();
   }

   public void setValue(String value) 
   {
      this.value.set(value);
   }
            
   public static final BusinessEntity Meta = new BusinessEntity();
   
   /**
    * Key values are passed in the order user, entityId, value, and the user arrives as a String
    * even though the property holds a User.
    */
   public static BusinessEntity fetchByPk(String user, String entityId, String value) { return CurrentSession.get().fetchByPK(BusinessEntity.class, user, entityId, value); }
   public static Query<BusinessEntity> select(String query, Object... params) { return CurrentSession.get().select(BusinessEntity.class, query, params); }
   public static List<BusinessEntity> selectAll() { return DependencyInjector.getInstance(ScanningDao.class).selectAll(BusinessEntity.class); }
   /**
    * Returns the first result of the matching select query.
    */
   public static BusinessEntity fetch(String query, Object... params) { return ListX.getFirst(select(query, params)); }
   
}
