/*
 * Supplies grid metadata for beans. It looks up each bean class's `visualId` property, chooses the
 * columns to show for a class, and passes them to a GridConfig. Four classes get a fixed column
 * list. Every other class gets its stored properties in container order, minus the audit date and
 * time fields, with the user, timestamp and status fields moved to the end.
 */
package com.valraria.datamodel;

import com.valraria.corp.BaseBusinessBeanWithAuditTrail;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.ISeries;
import com.valraria.corp.rules.Rule;
import com.valraria.corp.rules.RuleSet;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Set;

import net.java.dev.properties.Property;
import net.java.dev.properties.RProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.container.PropertyContextable;
import net.model3.collections.ListX;
import net.model3.collections.SetX;
import net.model3.json.DataModelProvider;
import net.model3.json.GridConfig;
import net.model3.lang.ObjectX;

@Singleton
public class DataModel implements DataModelProvider {

  /**
   * Division's metadata instance is used only to read the names of the audit properties, so the
   * name sets below follow the base class's property names.
   */
  private BaseBusinessBeanWithAuditTrail<Division> metaBean = Division.Meta;

  private Set<String> excludedProperties = SetX.create(metaBean.lastChangeDate.getContext().getName(),
      metaBean.lastChangeTime.getContext().getName(), metaBean.creationDate.getContext().getName(),
      metaBean.creationTime.getContext().getName());

  /**
   * The order here sets the order of the trailing columns. Two names are given as literals rather
   * than read from the metadata bean.
   */
  private List<String> endOfRowProperties = ListX.create(metaBean.lastChangeUser.getContext().getName(),
      "lastChangeTimestamp", metaBean.creationUser.getContext().getName(), "creationTimestamp", "status");

  /**
   * The lookup fails fast with a RuntimeException when the bean class has no `visualId` property.
   */
  public IPropertyContext getVisualId(Class<?> beanClass) {
    IPropertyContext property = BeanContainer.get().getContext(beanClass).getProperty("visualId");
    if (property == null)
      throw new RuntimeException("don't know visual id for " + beanClass);
    return property;
  }//getVisualId

  /**
   * Rule, ISeries, Database and RuleSet bypass the generic filtering and get exactly the listed
   * properties, in that order.
   */
  @SuppressWarnings("unchecked")
  public List<PropertyContextable> getColumnsForView(Class<?> beanClass, String viewName) {
    if (beanClass.equals(Rule.class)) {
      Rule metaData = Rule.Meta;
      return ObjectX.magicast(ListX.create(new Property[] { metaData.sequence, metaData.stage, metaData.required,
          metaData.description, metaData.promptRequired, metaData.userRequired }));
    }
    if (beanClass.equals(ISeries.class)) {
      ISeries metaData = ISeries.Meta;
      return ObjectX.magicast(ListX.create(new Property[] { metaData.id, metaData.databases, metaData.description,
          metaData.user, metaData.ipAddress, metaData.osVersion, metaData.status,
          metaData.systemModel, metaData.systemName, metaData.systemSerialNumber }));
    }
    if (beanClass.equals(Database.class)) {
      Database metaData = Database.Meta;
      return ObjectX.magicast(ListX.create(new RProperty[] { metaData.id, metaData.description, //
          metaData.esbEnabled, metaData.iSeriesId, metaData.status, metaData.libraryList }));
    }
    if (beanClass.equals(RuleSet.class)) {
      RuleSet ruleSet = RuleSet.Meta;
      return ObjectX.magicast(ListX.create(new ObservableProperty[] { ruleSet.companyId, ruleSet.divisionId,
          ruleSet.locationId, ruleSet.batchType }));
    }

    // The first pass keeps properties that are not end-of-row, not excluded and not transient, so
    // an end-of-row property is never added twice.
    List<PropertyContextable> propertiesForView = ListX.create();
    for (IPropertyContext property : BeanContainer.get().getContext(beanClass).getProperties()) {
      if (endOfRowProperties.contains(property.getName()))
        continue;
      if (excludedProperties.contains(property.getName()))
        continue;
      if (property.isTransient())
        continue;
      propertiesForView.add(property);
    }

    // lastly add end of row properties that this bean has
    for (String endOfRowPropertyName : endOfRowProperties) {
      // The end-of-row properties are appended in list order, and only those the bean has. For
      // example, a bean with id, description, status and creationUser yields id, description,
      // creationUser, status.
      IPropertyContext endRowProperty = BeanContainer.get().getContext(beanClass).getProperty(endOfRowPropertyName);
      if (endRowProperty != null)
        propertiesForView.add(endRowProperty);
    }

    return propertiesForView;
  }//getColumnsForView

  /**
   * Columns are added to the config in the order `getColumnsForView` returns them.
   */
  @Override
  public void setColumnsForView(Class<?> beanClass, String viewName, GridConfig config) {

    for (PropertyContextable property : getColumnsForView(beanClass, viewName))
      config.addColumns(property);

  }//setColumnsForView

}//class
