/*
 * Reads a business entity's value as fixed-width company, division and location codes. From those
 * codes it builds row lookups, level checks, the set of reachable locations and a SQL filter. The
 * company, division and location rows are fetched from the current session when first needed and
 * cached per instance.
 */
package com.valraria.corp;

import static net.model3.lang.StringX.isBlank;
import static net.model3.lang.StringX.isNotBlank;
import static net.model3.lang.StringX.trimRight;

import java.util.List;
import java.util.Set;

import net.java.dev.properties.jdbc.CurrentSession;
import net.model3.collections.SetX;
import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

public class Authorization {

	private static final Logger logger = LoggerHelper.getLogger();
	private BusinessEntity _businessEntity;
	/**
	 * These caches are filled by the getters below. A lookup that finds no row leaves its cache
	 * null, so that fetch is repeated on every call.
	 */
	private Company _company;
	private Division _division;
	private Location _location;

	public Authorization(BusinessEntity businessEntity) {
		this._businessEntity = businessEntity;
	}

	public Company getCompany() {
		if (_company == null && isNotBlank(getCompanyId())) {
			_company = CurrentSession.get().fetchByPK(Company.class, getCompanyId());
		}
		return _company;
	}

	public boolean isValid() {
		// A blank id passes. An id that is set must resolve to a row, so a value naming a missing
		// division makes the whole authorization invalid.
		return (isBlank(getCompanyId()) || getCompany() != null) &&
				(isBlank(getDivisionId()) || getDivision() != null) &&
				(isBlank(getLocationId()) || getLocation() != null);
	}

	public BusinessEntity getBusinessEntity() {
		return _businessEntity;
	}

	public String getCompanyId() {
		// Characters 0-3 hold the company, 4-7 the division and 8-11 the location. For
		// C001D002L003 the ids are C001, D002 and L003.
		return safeSubstring(_businessEntity.value.get(), 0, 4);
	}

	public String getDivisionId() {
		return safeSubstring(_businessEntity.value.get(), 4, 8);
	}

	public String getLocationId() {
		return safeSubstring(_businessEntity.value.get(), 8, 12);
	}

	private String safeSubstring(String value, int start, int end) {
		String substring = StringX.safeSubstring(value, start, end);
		// Trailing padding is trimmed, so 'AB  ' reads as 'AB'. A null substring is returned as
		// null.
		if (substring != null)
			substring = trimRight(substring);
		return substring;
	}

	public Division getDivision() {
		if (_division == null && isNotBlank(getDivisionId()))
			_division = CurrentSession.get().fetchByPK(Division.class, getCompanyId(), getDivisionId());
		return _division;
	}

	public Location getLocation() {
		if (_location == null && isNotBlank(getLocationId()))
			_location = CurrentSession.get().fetchByPK(Location.class, getCompanyId(), getDivisionId(), getLocationId());
		return _location;
	}

	public boolean isCompanyLevel() {
		return isNotBlank(getCompanyId()) && isBlank(getDivisionId(), getLocationId());
	}

	public boolean isDivisionLevel() {
		return isNotBlank(getCompanyId(), getDivisionId()) && isBlank(getLocationId());
	}

	public boolean isLocationLevel() {
		return isNotBlank(getCompanyId(), getDivisionId(), getLocationId());
	}

	public Set<Location> getAuthorizedLocations() {
		Set<Location> locations = SetX.<Location> create();
		try {
			// The checks run from most to least specific, because a location-level value also has
			// company and division set.
			if (isLocationLevel())
				locations.add(getLocation());
			else if (isDivisionLevel())
				locations.addAll(getDivision().locations.get());
			else if (isCompanyLevel())
				for (Division division : getCompany().divisions.get())
					locations.addAll(division.locations.get());

		} catch (NullPointerException e) {
			// When a company or division row is missing, the branches above throw
			// NullPointerException. It is logged here, and the locations gathered so far are
			// returned.
			logger.debug("missing C, D or L for business entity User = {} and CDL = {}", _businessEntity.user.get(), _businessEntity.value.get());
		}
		return locations;
	}

	/**
	 * Returns the location portion of the WHERE clause for this authorization.
	 */
	public String getLocationWhereClause() {
		StringBuilder where = new StringBuilder();
		// Clauses are added in the order location, division, company. For company C001 and
		// division D002 with a blank location the result is (EFDIV = 'D002' and EFCMP = 'C001').
		if (isNotBlank(getLocationId()))
			where.append("EFLOS = '" + escapeLiteral(getLocationId()) + "'");
		if (isNotBlank(getDivisionId())) {
			if (where.length() > 0)
				where.append(" and ");
			where.append("EFDIV = '" + escapeLiteral(getDivisionId()) + "'");
		}
		if (where.length() > 0)
			where.append(" and ");
		where.append("EFCMP = '" + escapeLiteral(getCompanyId()) + "'");
		return "(" + where.toString() + ")";
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL string literal.
	 */
	private static String escapeLiteral(String value) {
		// O'K becomes O''K, and null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public String toString() {
		return _businessEntity.value.get();
	}

}
