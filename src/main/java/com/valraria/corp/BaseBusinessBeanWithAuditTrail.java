/*
 * Adds creation and last-change date, time and user columns to a bean and fills them from the
 * current authenticator just before each insert or update. On insert, the creation fields copy the
 * values just stamped as last change, so both sets match exactly.
 */
package com.valraria.corp;

import com.valraria.util.UserContext;

import java.io.Serializable;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.VirtualProperty;
import net.java.dev.properties.container.ObservableProperty;
import net.model3.chrono.DateOnly;
import net.model3.chrono.DateTime;
import net.model3.chrono.Month;
import net.model3.chrono.TimeOnly;
import net.model3.guice.DependencyInjector;

public abstract class BaseBusinessBeanWithAuditTrail<T extends BaseBusinessBeanWithAuditTrail<T>> extends
        BaseBusinessBean<T> implements Serializable {

	/**
	 * Non-null defaults for the date and time columns: midnight on 1 January 1970, until a save
	 * stamps real values.
	 */
	static DateOnly NULL_DATE = new DateOnly(1970, Month.January, 1);

	static TimeOnly NULL_TIME = new TimeOnly(0, 0, 0);

	private static final long serialVersionUID = 0L;

	@Column(suffix = "DATE")
	public final Property<DateOnly> creationDate = ObservableProperty
			.create(NULL_DATE);

	@Column(suffix = "TIME")
	public final Property<TimeOnly> creationTime = ObservableProperty
			.create(NULL_TIME);

	@Column(suffix = "USRE")
	public final Property<User> creationUser = ObservableProperty
			.create();

	@Column(suffix = "DATL")
	public final Property<DateOnly> lastChangeDate = ObservableProperty
			.create(NULL_DATE);

	@Column(suffix = "TIML")
	public final Property<TimeOnly> lastChangeTime = ObservableProperty
			.create(NULL_TIME);

	@Column(suffix = "USRL")
	public final Property<User> lastChangeUser = ObservableProperty
			.create();

	@VirtualProperty
	public DateTime getCreationTimestamp() {
		// Built from the two stored columns, so an unsaved bean yields the 1970 default.
		return new DateTime(this.creationDate.get(), this.creationTime.get());
	}

	@VirtualProperty
	public DateTime getLastChangeTimestamp() {
		return new DateTime(this.lastChangeDate.get(), this.lastChangeTime.get());
	}

	public void updateAuditFields(Authenticator userAuth,
			boolean insert) {
		this.lastChangeDate.set(new DateOnly());
		this.lastChangeTime.set(new TimeOnly());
		// userAuth must be non-null, because its user is read here.
		this.lastChangeUser.set(userAuth.getUser());
		if (insert) {
			// The creation fields read back the values set above instead of taking a fresh clock
			// reading, which could differ.
			this.creationDate.set(this.lastChangeDate.get());
			this.creationTime.set(this.lastChangeTime.get());
			this.creationUser.set(this.lastChangeUser.get());
		}
	}

	@Override
	public void preInsert() {
		// The authenticator comes from the injected UserContext, so the stamped user is whoever
		// that context returns when the save runs.
		updateAuditFields(DependencyInjector.getInstance(UserContext.class)
		        .getAuthenticator(), true);
	}

	@Override
	public void preUpdate() {
		updateAuditFields(DependencyInjector.getInstance(UserContext.class)
		        .getAuthenticator(), false);
	}

}
