/*
 * Authorizes CDLEntities against a list of company, division and practice triples, and lists the
 * distinct companies, divisions and practice codes in that list. Matching compares Company and
 * Division objects with equals. Those objects are fetched by primary key through the CDPEntity
 * getters on each check.
 */
package com.valraria.corp.cdl;

import com.valraria.corp.Company;
import com.valraria.corp.Division;

import java.util.List;

import net.model3.collections.ListX;

/**
 * A CDLAuthenticator backed by a list of CDPEntities (company, division and
 * practice code).
 */
public class PracticeCodeSecurity implements CDLAuthenticator
{
	final List<CDPEntity> _list;
	
	public PracticeCodeSecurity(List<CDPEntity> list)
	{
		_list = list;
	}
	
	public List<CDPEntity> getList()
	{
		return _list;
	}
	
	
	/**
	 * Keeps first-seen order and skips companies already present by equals.
	 */
	public List<Company> getCompanies()
	{
		List<Company> companies = ListX.create();
		for(CDPEntity entity : _list)
		{
			if (!companies.contains(entity.getCompany()))
			{
				companies.add(entity.getCompany());
			}
		}
		return companies;
	}
	
	
	public List<Division> getDivisions(Company company)
	{
		List<Division> divisions = ListX.create();
		for(CDPEntity entity : _list)
		{
			if (entity.getCompany().equals(company))
			{
				if (!divisions.contains(entity.getDivision()))
				{
					divisions.add(entity.getDivision());
				}
			}
		}
		return divisions;
	}


	/**
	 * Practice codes of the entities whose division equals the given one, kept distinct and in
	 * list order.
	 */
	public List<String> getPracticeCodes(Division division)
	{
		List<String> practiceCodes = ListX.create();
		for(CDPEntity entity : _list)
		{
			if (entity.getDivision().equals(division))
			{
				if (!practiceCodes.contains(entity.getPracticeId()))
				{
					practiceCodes.add(entity.getPracticeId());
				}
			}
		}
		return practiceCodes;
	}

	
	public String getWhereClause(String companyIdColumn, String divisionIdColumn, String locationIdColumn, boolean determineBlankAsNo)
	{
		throw new RuntimeException("not implemented");
	}

	
	/**
	 * Only company-level and division-level entities can match. A company entity matches when any
	 * triple has an equal company, and a division entity when any has an equal division. Root
	 * entities fall through to false.
	 */
	public boolean isAuthorizationMatch(CDLEntity entity, boolean descendentsOnly)
	{
		//There ain't any descendents!
		if (descendentsOnly)
		{
			return false;
		}
		else if (entity.isLocationLevel())
		{
			// Location-level entities never match.
			return false;
		}
		
		if (entity.isCompanyLevel())
		{
			for(CDPEntity currentEntity : _list)
			{
				if (entity.getCompany().equals(currentEntity.getCompany()))
				{
					return true;
				}
			}
		}
		if (entity.isDivisionLevel())
		{
			for(CDPEntity currentEntity : _list)
			{
				if (entity.getDivision().equals(currentEntity.getDivision()))
				{
					return true;
				}
			}
		}
		return false;
	}

}
