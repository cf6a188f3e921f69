/*
 * Maps log rows about bus events to a table through the properties ORM. Each row records a time,
 * level, message and stack trace against an event, and static finders delegate to the current
 * thread's session.
 */
package com.valraria.esb;

import java.sql.Timestamp;
import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;

@SuppressWarnings("unchecked")
@Table(name="ESPESBL", prefix="Ex")
public class EsbLogEntry {

	/**
	 * Links each entry to the event it describes.
	 */
	public final Property<EsbEvent> event = ObservableProperty.create();
	public final Property<Timestamp> timestamp = ObservableProperty.create();
	public final Property<Integer> level = ObservableProperty.create();
	public final Property<String> message = ObservableProperty.create();
	public final Property<String> stacktrace = ObservableProperty.create();

	public EsbLogEntry() {
		BeanContainer.bind(this);
	}

	/**
	 * Static instance holding only default values.
	 */
	public static final EsbLogEntry Meta = new EsbLogEntry();
	
	/**
	 * fetch returns the first row of select's result.
	 */
	public static EsbLogEntry fetchByPk(Object... kValues) {
		return CurrentSession.get().fetchByPK(EsbLogEntry.class, kValues);
	}
	
	public static Query<EsbLogEntry> select(String criteria, Object... args) {
		return CurrentSession.get().select(EsbLogEntry.class, criteria, args);
	}
	
	public static List<EsbLogEntry> selectAll() {
		return CurrentSession.get().selectAll(EsbLogEntry.class);
	}
	
	public static EsbLogEntry fetch(String criteria, Object... args) {
	    Query<EsbLogEntry> query = select(criteria, args);
	    return ListX.getFirst(query);
	}
	
}
