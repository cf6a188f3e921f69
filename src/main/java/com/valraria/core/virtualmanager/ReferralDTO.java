/*
 * Maps one row of table BLPDRR to a bean of six string columns and adds static data-access helpers
 * for it. Each helper gets the singleton VirtualManagerDAO from DependencyInjector on every call
 * and passes the CDLEntity along. The CDLEntity picks the database connection and, for
 * non-enterprise databases, the table alias. Reads go through select, which builds the SQL, runs
 * the query before returning and hands back the loaded Query; fetch and selectAll only take one
 * row or the list from it.
 */
package com.valraria.core.virtualmanager;

import com.valraria.corp.cdl.CDLEntity;

import java.io.Serializable;
import java.util.List;

import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.jdbc.Query;
import net.model3.guice.DependencyInjector;

@Table(name = "BLPDRR", prefix = "BL", useDirtyChecking = false)
public class ReferralDTO implements Serializable {

	private static final long	                 serialVersionUID	= 0L;

	@Column(suffix = "DR", key = true, length = 5)
	@VirtualProperty
	public String	                                 id	                = "";

	@Column(suffix = "N30", length = 30)
	@VirtualProperty
	public String	                                 name	            = "";

	@Column(suffix = "ADR", length = 30)
	@VirtualProperty
	public String	                                 address	        = "";

	@Column(suffix = "CIT", length = 05)
	@VirtualProperty
	public String	                                 city	            = "";

	@Column(suffix = "ST", length = 2)
	@VirtualProperty
	public String	                                 state	            = "";

	@Column(suffix = "ZP1", length = 5)
	@VirtualProperty
	public String	                                 zip	            = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	/**
	 * Static initializers run in textual order, so $BeanContext is assigned before the property
	 * lookups below use it. Each lookup passes the field name as written.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(ReferralDTO.class);

	public static final IPropertyContext $id = $BeanContext.getProperty("id");

	public static final IPropertyContext $name = $BeanContext.getProperty("name");

	public static final IPropertyContext $address = $BeanContext.getProperty("address");

	public static final IPropertyContext $city = $BeanContext.getProperty("city");

	public static final IPropertyContext $state = $BeanContext.getProperty("state");

	public static final IPropertyContext $zip = $BeanContext.getProperty("zip");

	public static final ReferralDTO Meta = new ReferralDTO();

	/**
	 * params are the key values; the DAO selects with the persister's primary-key where clause and
	 * returns the single result.
	 */
	public static ReferralDTO fetchByPk(CDLEntity cdlEntity, final Object... params) {
		return DependencyInjector.getInstance(VirtualManagerDAO.class).fetchByPk(
				cdlEntity, ReferralDTO.class, params);
	}

	/**
	 * The DAO prefixes whereClause with " where " only when it is not blank, and params fill its
	 * positional placeholders.
	 */
	public static Query<ReferralDTO> select(CDLEntity cdlEntity, final String whereClause, final Object... params) {
		return DependencyInjector.getInstance(VirtualManagerDAO.class).select(
				cdlEntity, ReferralDTO.class, whereClause, params);
	}

	public static List<ReferralDTO> selectAll(CDLEntity cdlEntity) {
		return select(cdlEntity, "").getResults();
	}

	public static ReferralDTO fetch(CDLEntity cdlEntity, final String whereClause, final Object... params) {
		return select(cdlEntity, whereClause, params).getResult();
	}

	/**
	 * Insert, update and delete always resolve the table through the connection transaction's
	 * alias. select uses the plain table name for enterprise databases.
	 */
	public static void insert(CDLEntity cdlEntity, ReferralDTO entity) {
		DependencyInjector.getInstance(VirtualManagerDAO.class).insert(cdlEntity, entity);
	}

	public static void update(CDLEntity cdlEntity, ReferralDTO entity) {
		DependencyInjector.getInstance(VirtualManagerDAO.class).update(cdlEntity, entity);
	}

	public static void delete(CDLEntity cdlEntity, ReferralDTO entity) {
		DependencyInjector.getInstance(VirtualManagerDAO.class).delete(cdlEntity, entity);
	}
}
