/*
 * Builds CDLEntity objects from a colon-separated declaration, from separate ids, or from Company,
 * Division and Location beans, and picks the CDLAuthenticator that fits a list of authorized
 * entities. The string and bean paths all end in the three-id getCDL, which computes the entity
 * name with toEntityId and looks it up in the cache before building a new entity. One instance is
 * handed out through the dependency injector via get.
 */
package com.valraria.corp.cdl;

import com.valraria.corp.Company;
import com.valraria.corp.Division;
import com.valraria.corp.Location;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;

/**
 * A central factory for CDLEntities. The getCDL methods take a string or a
 * bean source for all the parameters and create a CDLEntity object out of the
 * data.
 */
@Singleton
public class CDLFactory
{
	public final static CDLFactory get()
	{
		return DependencyInjector.getInstance(CDLFactory.class);
	}

	/**
	 * Keyed by entity name as produced by toEntityId; the concurrent map allows lookups from
	 * several threads.
	 */
	Map<String, CDLEntity> _entityCache = new ConcurrentHashMap<String, CDLEntity>();


	/**
	 * The constructor is private, so instances come only from the injector, which the Singleton
	 * annotation limits to one.
	 */
	@Inject
	private CDLFactory()
	{
	}

	CDLAuthenticator _nullAuthenticator = new NullCDLAuthenticator();


	/**
	 * An empty list gives the shared authenticator that matches nothing, a single entity acts as
	 * its own authenticator, and two or more are wrapped in a CDLSet.
	 */
	public CDLAuthenticator createAuthenticator(List<CDLEntity> entities)
	{
		if (entities.isEmpty())
		{
			return _nullAuthenticator;
		}
		else if (entities.size() == 1)
		{
			return entities.get(0);
		}
		else
		{
			return new CDLSet(entities);
		}
	}


	public CDLEntity getCDL(Location location)
	{
		// The primary key is read as company, division and location in that order, each cast to
		// String.
		Object[] pk = location.getPrimaryKey();
		return getCDL((String) pk[0], (String) pk[1], (String) pk[2]);
	}


	public CDLEntity getCDL(Division division)
	{
		return getCDL(division.company.get().id.get(),
				division.id.get(), null);
	}


	public CDLEntity getCDL(Company company)
	{
		return getCDL(company.id.get(), null, null);
	}


	/**
	 * Trims each id and appends ':' after it, stopping at the first blank one, so ids after a
	 * blank are dropped: ("AB", "01", null) gives "AB:01:" and ("AB", "", "X") gives "AB:".
	 */
	public static String toEntityId(String companyId, String divisionId,
			String locationId)
	{
		StringBuilder eID = new StringBuilder();
		for (String key : new String[] { companyId, divisionId, locationId })
		{
			if (StringX.isBlank(key))
				break;
			eID.append(key.trim()).append(":");
		}
		return eID.toString();
	}


	public CDLEntity getCDL(String entityDeclaration)
	{
		// A blank declaration yields the root entity.
		if (StringX.isBlank(entityDeclaration))
		{
			return getCDL("", "", "");
		}
		// Splitting drops trailing empty strings, so "AB:01:" gives two components. With more than
		// three, only the last three count: "X:AB:01:L1" starts at index 1, giving company AB,
		// division 01 and location L1.
		String[] components = entityDeclaration.trim().split(":");
		String companyId;
		String divisionId = "";
		String locationId = "";
		// only the last three components are used
		int i = components.length - 3;

		if (i < 0)
			i = 0;

		companyId = components[i++];

		if (i < components.length)
			divisionId = components[i++];

		if (i < components.length)
			locationId = components[i++];

		return getCDL(companyId, divisionId, locationId);
	}


	public CDLEntity getCDL(String companyId, String divisionId,
			String locationId)
	{
		String name = toEntityId(companyId, divisionId, locationId);
		CDLEntity entity = _entityCache.get(name);
		// On a cache miss a new entity is built and returned.
		if (entity == null)
		{
			entity = new CDLEntity(companyId, divisionId, locationId);
		}
		return entity;
	}
}
