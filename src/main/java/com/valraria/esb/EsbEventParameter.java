/*
 * Holds one name/value row attached to an event, as written by EsbEvent.insertParameterDetails,
 * with the value kept as text.
 */
package com.valraria.esb;

import java.io.Serializable;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.ObservableProperty;

@Table(name="ESPESBD", prefix="E7")
public class EsbEventParameter implements Serializable {
	private static final long serialVersionUID = -8901880526567674442L;
	
	@Column(suffix="EID", key=true)
	public final Property<Long> id = ObservableProperty.create();
	/**
	 * Together with id it forms the composite key, so each name appears at most once per event.
	 */
	@Column(suffix="PNAM", key=true, length=15) 
	public final Property<String> name = ObservableProperty.create("");
	@Column(suffix="PVAL", length = 255)
	public final Property<String> value = ObservableProperty.create("");

	public EsbEventParameter() {
		BeanContainer.bind(this);
	}
	
}
