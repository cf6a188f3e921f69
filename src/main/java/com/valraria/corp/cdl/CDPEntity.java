/*
 * Holds a company, division and practice id triple and offers the naming, prefix matching,
 * ordering and SQL filtering that CDLEntity gives for locations. The entity name is built by
 * CDLFactory.toEntityId and cached. Equality, hashing, ordering and authorization matching all
 * work on that name. Unlike CDLEntity, ids are stored as given without uppercasing, and no parent
 * chain is kept.
 */
package com.valraria.corp.cdl;

import com.valraria.corp.Company;
import com.valraria.corp.Database;
import com.valraria.corp.Division;

import java.io.Serializable;
import java.util.List;

import net.model3.collections.ListX;
import net.model3.lang.ClassX;
import net.model3.lang.StringX;

/**
 * Company/Division/Practice entities, the practice-code counterpart of
 * CDLEntity.
 */
public class CDPEntity implements Serializable
{

	private static final long serialVersionUID = 2107265293750518711L;

	String _companyId;

	String _divisionId;

	String _practiceId;

	/**
	 * The transient caches are not serialized; they are rebuilt on first use after
	 * deserialization.
	 */
	transient List<String> _keys;

	transient String _entityName;


	/**
	 * Ids are kept exactly as passed, so case matters in names, comparisons and SQL values.
	 */
	public CDPEntity(String companyId, String divisionId, String practiceId)
	{
		_companyId = companyId;
		_divisionId = divisionId;
		_practiceId = practiceId;
	}


	public String getDatabaseId()
	{
		Database database = getDatabase();
		if (database == null)
			return null;
		else
			return database.id.get();
	}


	public String getCompanyId()
	{
		return _companyId;
	}


	public String getDivisionId()
	{
		return _divisionId;
	}


	public String getPracticeId()
	{
		return _practiceId;
	}


	public Database getDatabase()
	{
		return getCompany().database.get();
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


	/**
	 * Computed once: ("AB", "01", "P7") gives "AB:01:P7:", while a blank division stops the name
	 * at "AB:".
	 */
	public String getEntityName()
	{
		if (_entityName == null)
		{
			_entityName = CDLFactory.toEntityId(_companyId, _divisionId,
					_practiceId);
		}
		return _entityName;
	}



	public String toString()
	{
		return ClassX.getShortName(this.getClass()) + "[" + getEntityName()
				+ "]";
	}


	/**
	 * Collects ids in order up to the first blank one, so a blank division also hides the practice
	 * id.
	 */
	public List<String> getKeys()
	{
		if (_keys == null)
		{
			List<String> keys = ListX.create();
			for (String key : new String[] { getCompanyId(), getDivisionId(),
					getPracticeId() })
			{
				if (StringX.isBlank(key))
					break;
				else
					keys.add(key);
			}
			_keys = keys;
		}
		return _keys;
	}


	/**
	 * Names end in ':', so prefix tests respect id boundaries: "AB:" is a prefix of "AB:01:" but
	 * not of "ABC:". With descendentsOnly the other entity must equal or lie under this one;
	 * otherwise either may contain the other.
	 */
	public boolean isAuthorizationMatch(CDPEntity externalEntity,
			boolean descendentsOnly)
	{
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


	public int compareTo(CDPEntity o)
	{
		return getEntityName().compareTo(o.getEntityName());
	}


	/**
	 * Equal only for the exact same class and the same entity name, which matches the name-based
	 * hashCode.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		else if (getClass() != obj.getClass())
			return false;
		else
			return ((CDPEntity) obj).getEntityName().equals(getEntityName());
	}


	public int hashCode()
	{
		int hash = 7;
		hash = 31 * hash
				+ (getEntityName() != null ? getEntityName().hashCode() : 0);
		return hash;
	}


	/**
	 * An alias such as "T." yields the columns T.CMP, T.DIV and T.PRA, with blank columns treated
	 * as no match.
	 */
	public String getWhereClause(String tableAlias)
	{
		return getWhereClause(tableAlias + "CMP", tableAlias + "DIV",
				tableAlias + "PRA", true);
	}


	public String getWhereClause(String companyIdColumn,
			String divisionIdColumn, String practiceIdColumn,
			boolean determineBlankAsNo)
	{
		// Blank column names leave nothing to filter on, so the clause matches every row.
		if (StringX.isBlank(companyIdColumn, divisionIdColumn, practiceIdColumn))
		{
			//Fail fast quickly
			return "1=1";
		}

		String companyId = this.getCompanyId();
		String divisionId = this.getDivisionId();
		String practiceId = this.getPracticeId();

		// Filters on all three ids. Each value passes through sqlLiteral, so a quote is doubled:
		// O'K becomes 'O''K'.
		if (StringX.isNotBlank(practiceIdColumn))
		{
			return "(" + companyIdColumn + " = '" + CDLEntity.sqlLiteral(companyId) + "' and "
					+ divisionIdColumn + " = '" + CDLEntity.sqlLiteral(divisionId) + "' and "
					+ practiceIdColumn + " = '" + CDLEntity.sqlLiteral(practiceId) + "')";
		}
		else if (determineBlankAsNo)
		{
			//Fail fast quickly
			return "1=2";
		}

		// Reached only when the practice column is blank and determineBlankAsNo is false.
		return "1=1";
	}
}
