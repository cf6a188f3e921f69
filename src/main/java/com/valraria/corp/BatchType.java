/*
 * Maps one batch type row, keyed by a one-character code, to a bound property bean and classifies
 * it: which codes count as direct VM batches, whether patient-file splitting is allowed or always
 * applies, and how it is shown as text. The property contexts and the Meta instance are built once
 * when the class loads. The static finders read through CurrentSession, except selectAll, which
 * uses the injected ScanningDao.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.orm.YesNoAlwaysFlagHandler;
import com.valraria.datamodel.StaticDropdown;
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

@Table(name="ESPBTP", prefix="EI", useDirtyChecking=false)
@StaticDropdown
public class BatchType extends BaseBusinessBeanWithStatus<BatchType>{

   private static final long serialVersionUID = -7590669585087524986L;
   
   @Column(name="EIBTP", key=true, length=1)
   @NotNull
   public final Property<String> id = ObservableProperty.create();
   
   @Column(name="EIDSC", length=40)
   @NotNull
   public final Property<String> description = ObservableProperty.create();

   /**
    * The flag is stored through YesNoAlwaysFlagHandler, and the methods below read its value as
    * "Y", "A", or anything else.
    */
   @Column(name="EISPLT", typeHandler=YesNoAlwaysFlagHandler.class)
   public final Property<String> splitting = ObservableProperty.create();

   
   public BatchType() {
      // Binds this instance's property fields through the bean container, and every construction
      // does this, including the one that builds Meta.
      BeanContainer.bind(this);
   }
   

   /**
    * True for the codes 1 to 9, B and E, and false for any other code, such as "A" or "0"; id must
    * be set, since equals is called on it directly.
    */
   public boolean isDirectVMBatch() {
      String idValue = id.get();
      return idValue.equals("1") || idValue.equals("2") || idValue.equals("3") || idValue.equals("4") ||
             idValue.equals("5") || idValue.equals("6") || idValue.equals("7") || idValue.equals("8") ||
             idValue.equals("9") || idValue.equals("B") || idValue.equals("E");
   }

   @Override
   public String getVisualId() {
      // For id "3" and description "Rescan   " this yields "3 - Rescan", because only the
      // description is trimmed, so description must not be null.
      return id.get() + " - " +description.get().trim();
   }
   
   public boolean allowPatientFileSplitting(){
	   String splittingValue = splitting.get();
	   // A null or unknown flag yields false, because the constants sit on the left of equals.
	   return "Y".equals(splittingValue) || "A".equals(splittingValue);
   }
   
   public boolean isAlwaysSplittable(){
	   // Only "A" qualifies, so every always-splittable type is also accepted by
	   // allowPatientFileSplitting.
	   return "A".equals(splitting.get());
   }

   /**
    * Each context below is fetched from this one by its string name, so renaming a property means
    * changing its string too.
    */
   public static final BeanContext $BeanContext = BeanContainer.get().getContext(BatchType.class);
   public static final IPropertyContext $visualId                = $BeanContext.getProperty("visualId");
  
   public static final IPropertyContext $creationUser			= $BeanContext.getProperty("creationUser");
   public static final IPropertyContext $creationDate			= $BeanContext.getProperty("creationDate");
   public static final IPropertyContext $creationTime			= $BeanContext.getProperty("creationTime");
   public static final IPropertyContext $lastChangeUser			= $BeanContext.getProperty("lastChangeUser");
   public static final IPropertyContext $lastChangeDate			= $BeanContext.getProperty("lastChangeDate");
   public static final IPropertyContext $lastChangeTime			= $BeanContext.getProperty("lastChangeTime");
   public static final IPropertyContext $creationTimestamp		= $BeanContext.getProperty("creationTimestamp");
   public static final IPropertyContext $lastChangeTimestamp	= $BeanContext.getProperty("lastChangeTimestamp");
   public static final IPropertyContext $status                	= $BeanContext.getProperty("status");

   public static final IPropertyContext $id           	= $BeanContext.getProperty("id");
   public static final IPropertyContext $description           	= $BeanContext.getProperty("description");
   public static final IPropertyContext $splitting         	= $BeanContext.getProperty("splitting");

   public String getId() 
   {
      return id.get();
   }

   public void setId(String value) 
   {
      id.set(value);
   }
            public String getDescription() 
   {
      return description.get();
   }

   public void setDescription(String value) 
   {
      description.set(value);
   }
            public String getSplitting() 
   {
      return splitting.get();
   }

   public void setSplitting(String value) 
   {
      splitting.set(value);
   }
            
   /**
    * Static initializers run in textual order, so $BeanContext and the property contexts exist
    * before this instance is built.
    */
   public static final BatchType Meta = new BatchType();
   
   public static BatchType fetchByPk(String id) { return CurrentSession.get().fetchByPK(BatchType.class, id); }
   public static Query<BatchType> select(String query, Object... params) { return CurrentSession.get().select(BatchType.class, query, params); }
   /**
    * This finder goes through the ScanningDao from the dependency injector instead of
    * CurrentSession.
    */
   public static List<BatchType> selectAll() { return DependencyInjector.getInstance(ScanningDao.class).selectAll(BatchType.class); }
   /**
    * Runs the same query as select and returns its first result through ListX.getFirst.
    */
   public static BatchType fetch(String query, Object... params) { return ListX.getFirst(select(query, params)); }
   
}
