package com.valraria.corp.cdl;

import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;
import com.valraria.corp.Location;

import java.io.Serializable;
import java.util.List;

import net.java.dev.properties.jdbc.handlers.DefaultTypeHandler;
import net.model3.collections.ListX;
import net.model3.lang.ClassX;
import net.model3.lang.StringX;

/**
 * This class holds the companyId:divisionId:locationId (CDL) business logic.
 * CDLEntities should be generated through the CDLFactory.
 */
@DefaultTypeHandler(CDLEntityHandler.class)
public class CDLEntity implements CDLAuthenticator, Serializable,
		Comparable<CDLEntity>
{

	private static final long serialVersionUID = 2107265293750518711L;

	String _companyId;

	String _divisionId;

	String _locationId;

	transient CDLEntity _parentEntity;

	transient boolean _parentEntitySet;

	transient List<String> _keys;

	transient String _entityName;


	/**
	 * Ids are stored upper-cased so that entity names, equality and cache keys ignore case; null
	 * stays null.
	 */
	static String upperit(String id)
	{
		if (id != null)
			return id.toUpperCase();
		else
			return null;
	}


	/**
	 * Doubles single quotes so the value can sit inside a quoted SQL literal.
	 */
	static String sqlLiteral(String value)
	{
		if (value == null)
			return null;
		return value.replace("'", "''");
	}


	/**
	 * Package-private so entities are made through CDLFactory, which normalizes and caches them.
	 */
	CDLEntity(String companyId, String divisionId, String locationId)
	{
		_companyId = upperit(companyId);
		_divisionId = upperit(divisionId);
		_locationId = upperit(locationId);
	}


	public String getDatabaseId()
	{
		Database database = getDatabase();
		if (database == null)
			return null;
		else
			return database.id.get();
	}


	/**
	 * The company id might be blank if this entity is database level. If the
	 * entity is company level then company, division and location level access
	 * can be implied. If divisionLevel == true then location is the only way to
	 * drill down. If locationLevel, then there is no other drill down.
	 */
	public String getCompanyId()
	{
		return _companyId;
	}


	/**
	 * DivisionId will be blank if entity is a database or company level access.
	 * If this is a division level entity then location level is the only way to
	 * drill down from here.
	 */
	public String getDivisionId()
	{
		return _divisionId;
	}


	/**
	 * Location Id will be blank if it is a database or company or division
	 * level or entity access.
	 */
	public String getLocationId()
	{
		return _locationId;
	}


	public Database getDatabase()
	{
		Company company = getCompany();
		return company == null ? null : company.database.get();
	}


	public Company getCompany()
	{
		String coId = getCompanyId();
		if (StringX.isNotBlank(coId))
		{
			return Company.fetchByPk(coId);
		}
		return null;
	}


	public Division getDivision()
	{
		String divId = getDivisionId();
		if (StringX.isNotBlank(divId))
		{
			return Division.fetchByPk(getCompanyId(), divId);
		}
		return null;
	}


	public Location getLocation()
	{
		String locId = getLocationId();
		if (StringX.isNotBlank(locId))
		{
			return Location.fetchByPk(getCompanyId(), getDivisionId(), locId);
		}
		return null;
	}


	/**
	 * Root CDLEntities are quite simply ones which have no identifying fields.
	 * 
	 * @return TRUE when this is a root entity (it has no identifying fields).
	 */
	public boolean isRoot()
	{
		// True when all three ids are blank, as in the entity built from "", "", "".
		return StringX.isBlank(_companyId, _divisionId, _locationId);
	}


	public boolean isCompanyLevel()
	{
		// A blank division is enough for company level, even if a location id is present.
		return StringX.isNotBlank(_companyId) && StringX.isBlank(_divisionId);
	}


	public boolean isDatabaseLevel()
	{
		// Plain CDL entities are never database level; DatabaseCDLEntity overrides this.
		return false;
	}


	public boolean isDivisionLevel()
	{
		return StringX.isNotBlank(_divisionId) && StringX.isBlank(_locationId);
	}


	public boolean isLocationLevel()
	{
		return StringX.isNotBlank(_locationId);
	}


	/**
	 * Builds a list starting with this CDLEntity, followed by its parent and
	 * so on up the chain. The root entity is included ONLY when the boolean
	 * parameter is true.
	 * 
	 * @param includeRoot
	 *            pass TRUE if you want this method to add the root entity to the
	 *            list it generates, otherwise, pass in FALSE.
	 * @return the CDLEntity chain; empty if this entity is the root and
	 *         includeRoot is false.
	 */
	public List<CDLEntity> getEntityChain(boolean includeRoot)
	{
		List<CDLEntity> retval = ListX.create();
		// Equivalent to includeRoot || !isRoot().
		if ((isRoot() && includeRoot) || !isRoot())
		{
			retval.add(this);
			for (CDLEntity parent : getAncestors(includeRoot))
			{
				retval.add(parent);
			}
		}
		return retval;
	}


	List<CDLEntity> getAncestors(boolean includeRoot)
	{
		List<CDLEntity> crumbs = ListX.create();
		CDLEntity currentParent = getParent();
		while (currentParent != null)
		{
			// The walk always continues past a root ancestor; it is only left out of the list
			// unless includeRoot.
			if (!currentParent.isRoot() || includeRoot)
			{
				crumbs.add(currentParent);
			}
			currentParent = currentParent.getParent();
		}
		return crumbs;
	}


	public String getEntityName()
	{
		if (_entityName == null)
		{
			// Example: company "AB", division "D1", blank location gives "AB:D1:". Cached because
			// ids never change after construction.
			_entityName = CDLFactory.toEntityId(_companyId, _divisionId,
					_locationId);
		}
		return _entityName;
	}


	@Override
	public String toString()
	{
		return ClassX.getShortName(this.getClass()) + "[" + getEntityName()
				+ "]";
	}


	public List<String> getKeys()
	{
		if (_keys == null)
		{
			List<String> keys = ListX.create();
			for (String key : new String[] { getCompanyId(), getDivisionId(),
					getLocationId() })
			{
				// Stops at the first blank id, so a blank division hides any location id.
				if (StringX.isBlank(key))
					break;
				else
					keys.add(key);
			}
			_keys = keys;
		}
		return _keys;
	}


	public CDLEntity getParent()
	{
		if (!_parentEntitySet)
		{
			// Set before the lookup so a root entity, whose parent stays null, is not recomputed
			// on every call.
			_parentEntitySet = true;
			if (!isRoot())
			{
				String companyId = getCompanyId();
				String divisionId = getDivisionId();
				String locationId = getLocationId();
				// Blanks the deepest filled id: "AB:D1:L1:" has parent "AB:D1:", whose parent is
				// "AB:", whose parent is the root.
				if (isLocationLevel())
				{
					locationId = "";
				}
				else if (isDivisionLevel())
				{
					divisionId = "";
				}
				else if (isCompanyLevel())
				{
					companyId = "";
				}
				_parentEntity = CDLFactory.get().getCDL(companyId, divisionId,
						locationId);
			}
		}
		return _parentEntity;
	}


	public boolean isAuthorizationMatch(CDLEntity externalEntity,
			boolean descendentsOnly)
	{
		// Names end with ":", so a prefix test compares whole ids: "AB:" is a prefix of "AB:D1:"
		// but not of "ABC:". The root name "" is a prefix of every name.
		String myEntityName = getEntityName();
		String otherEntityName = externalEntity.getEntityName();
		if (descendentsOnly)
		{
			return otherEntityName.startsWith(myEntityName);
		}
		else
		{
			return (myEntityName.startsWith(otherEntityName))
					|| (otherEntityName.startsWith(myEntityName));
		}
	}


	public int compareTo(CDLEntity o)
	{
		return getEntityName().compareTo(o.getEntityName());
	}


	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		else if (getClass() != obj.getClass())
			return false;
		else
			return ((CDLEntity) obj).getEntityName().equals(getEntityName());
	}


	public int hashCode()
	{
		// Derived only from the entity name, matching equals.
		int hash = 7;
		hash = 31 * hash
				+ (getEntityName() != null ? getEntityName().hashCode() : 0);
		return hash;
	}


	public String getWhereClause(String tableAlias)
	{
		// Column names are the alias plus fixed suffixes, e.g. alias "T." gives "T.CMP", "T.DIV",
		// "T.LOS".
		return getWhereClause(tableAlias + "CMP", tableAlias + "DIV",
				tableAlias + "LOS", true);
	}


	public String getWhereClause(String companyIdColumn,
			String divisionIdColumn, String locationIdColumn,
			boolean determineBlankAsNo)
	{
		// Returns "1=1" only when all three column names are blank; a blank company column alone
		// still falls through.
		if (StringX.isBlank(companyIdColumn, divisionIdColumn, locationIdColumn))
		{
			//Fail fast quickly
			return "1=1";
		}

		String companyId = this.getCompanyId();
		String divisionId = this.getDivisionId();
		String locationId = this.getLocationId();

		if (StringX.isNotBlank(locationId))
		{
			if (StringX.isNotBlank(locationIdColumn))
			{
				// Each value is quoted with sqlLiteral, so "O'K" becomes 'O''K'.
				return "(" + companyIdColumn + " = '" + sqlLiteral(companyId) + "' and "
						+ divisionIdColumn + " = '" + sqlLiteral(divisionId) + "' and "
						+ locationIdColumn + " = '" + sqlLiteral(locationId) + "')";
			}
			else if (determineBlankAsNo)
			{
				//Fail fast quickly
				return "1=2";
			}
		}

		if (StringX.isNotBlank(divisionId))
		{
			if (StringX.isNotBlank(divisionIdColumn))
			{
				return "(" + companyIdColumn + " = '" + sqlLiteral(companyId) + "' and "
						+ divisionIdColumn + " = '" + sqlLiteral(divisionId) + "')";
			}
			else if (determineBlankAsNo)
			{
				//Fail fast quickly
				return "1=2";
			}
		}

		if (StringX.isNotBlank(companyId))
		{
			return companyIdColumn + " = '" + sqlLiteral(companyId) + "'";
		}

		// A root entity imposes no restriction.
		return "1=1";
	}
}
