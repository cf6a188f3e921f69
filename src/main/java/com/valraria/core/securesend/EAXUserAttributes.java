/*
 * Maps a row keyed by a 10-character EAX user id to a phone number and a phone extension, as a
 * bean bound to the property container. Instance fields hold the row values. The static $ contexts
 * and Meta describe the class to the container. The static finders read rows through the current
 * session (fetchByPk, select, fetch), except selectAll, which goes through the injected
 * ScanningDao.
 */
package com.valraria.core.securesend;

import com.valraria.scanning.dao.ScanningDao;

import java.util.List;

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

@Table(name = "ESPSSEAXUA", prefix = "SX", useDirtyChecking = false)
public class EAXUserAttributes extends SSBaseBean<EAXUserAttributes> {

	private static final long serialVersionUID = 1366118441397426069L;

	public EAXUserAttributes() {
		// Each new instance binds itself to BeanContainer, and that includes the static Meta
		// instance.
		BeanContainer.bind(this);
	}

	@VirtualProperty
	@Column(length = 10L, key = true, suffix = "EAXID")
	String _eaxUserId = "";

	@VirtualProperty
	@Column(length = 10L, suffix = "PHONE")
	String _phone;

	@VirtualProperty
	@Column(length = 4L, suffix = "PHONEEXT")
	Integer _phoneExtension;

	public String getEaxUserId() {
		return _eaxUserId;
	}

	public void setEaxUserId(String eaxUserId) {
		this._eaxUserId = eaxUserId;
	}

	public String getPhone() {
		return _phone;
	}

	public void setPhone(String phone) {
		this._phone = phone;
	}

	public Integer getPhoneExtension() {
		return _phoneExtension;
	}

	public void setPhoneExtension(Integer phoneExtension) {
		this._phoneExtension = phoneExtension;
	}

	@SuppressWarnings("unchecked")
	final public static BeanContext $BeanContext = BeanContainer.get()
			.getContext(EAXUserAttributes.class);
	/**
	 * visualId names no field declared in this class, while the other strings match the getter and
	 * setter names below.
	 */
	final public static IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	final public static IPropertyContext $eaxUserId = $BeanContext.getProperty("eaxUserId");
	final public static IPropertyContext $phone = $BeanContext.getProperty("phone");
	final public static IPropertyContext $phoneExtension = $BeanContext.getProperty("phoneExtension");

	/**
	 * Static fields initialize in textual order, so this instance is built after $BeanContext and
	 * the property contexts exist.
	 */
	public static final EAXUserAttributes Meta = new EAXUserAttributes();

	public static EAXUserAttributes fetchByPk(String eaxUserId) {
		// The key array holds a single value because _eaxUserId is the only key column.
		return CurrentSession.get().fetchByPK(EAXUserAttributes.class, new Object[] { eaxUserId });
	}

	public static Query<EAXUserAttributes> select(String where, Object... params) {
		return CurrentSession.get().select(EAXUserAttributes.class, where, params);
	}

	public static List<EAXUserAttributes> selectAll() {
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(EAXUserAttributes.class);
	}

	public static EAXUserAttributes fetch(String where, Object... params) {
		// Runs the same query as select and hands back only its first row, so extra matches are
		// ignored.
		return ListX.getFirst(select(where, params));
	}
}
