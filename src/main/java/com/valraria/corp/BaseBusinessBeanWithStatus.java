/*
 * Adds a required one-character status column, defaulting to Active and stored through
 * StatusHandler.
 */
package com.valraria.corp;

import com.valraria.corp.beanprops.NotNull;
import com.valraria.corp.orm.Status;
import com.valraria.corp.orm.StatusHandler;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.container.ObservableProperty;

/**
 * Base bean with an active/inactive status.
 */
public abstract class BaseBusinessBeanWithStatus<T extends BaseBusinessBeanWithStatus<T>> extends BaseBusinessBeanWithAuditTrail<T> {

	private static final long serialVersionUID = -4931998019777207060L;

	@NotNull
	@Column(suffix = "STS", length = 1, typeHandler = StatusHandler.class)
	public final Property<Status> status = new ObservableProperty<>(Status.Active);

	public boolean isInactive() {
		// Superceded counts as inactive as well as Inactive. isActive instead asks the Status
		// value itself, so the two checks need not be exact opposites.
		return status.get() == Status.Inactive || status.get() == Status.Superceded;
	}

	public boolean isActive() {
		return getStatus().isActive();
	}

	public Status getStatus() {
		return this.status.get();
	}

	public void setStatus(Status status) {
		this.status.set(status);
	}

}
