/*
 * Authorizes a CDLEntity against several authorized entities at once. The constructor precomputes
 * two name sets: the explicit names, and every name on each entity's chain up to but excluding the
 * root. With two or more entities, matching uses these sets instead of comparing name prefixes one
 * entity at a time. The SQL clause ORs together each entity's own clause.
 */
package com.valraria.corp.cdl;

import java.util.List;
import java.util.Set;

import net.model3.collections.SetX;

/**
 * A CDLAuthenticator over several CDLEntities. An entity matches if it or one
 * of its ancestors is explicitly authorized, or, unless only descendents are
 * accepted, if it lies on the chain of an authorized entity.
 */
public class CDLSet implements CDLAuthenticator
{
	final Set<String> _explicitlyAuthorized = SetX.create();

	final Set<String> _implicitlyAuthorized = SetX.create();

	final List<CDLEntity> _entities;


	public CDLSet(List<CDLEntity> entities)
	{
		_entities = entities;
		for (CDLEntity entity : entities)
		{
			_explicitlyAuthorized.add(entity.getEntityName());
			for (CDLEntity parent : entity.getEntityChain(false))
			{
				_implicitlyAuthorized.add(parent.getEntityName());
			}
		}
	}


	public boolean isAuthorizationMatch(CDLEntity entity,
			boolean descendentsOnly)
	{
		// With fewer than two entities, each entity's own prefix test is used directly, and an
		// empty list matches nothing.
		if (_entities.size() < 2)
		{
			for (CDLEntity currentEntity : _entities)
			{
				if (currentEntity.isAuthorizationMatch(entity, descendentsOnly))
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			// Any entity that is itself authorized or is an ancestor of an authorized one matches,
			// unless only descendents are accepted.
			if ((!descendentsOnly)
					&& _implicitlyAuthorized.contains(entity.getEntityName()))
			{
				return true;
			}
			CDLEntity parent = entity;
			// Walks up from the entity to find it or an ancestor among the explicit names. The
			// root is never checked, so a root entity ends here as false.
			while (!parent.isRoot())
			{
				if (_explicitlyAuthorized.contains(parent.getEntityName()))
					return true;
				parent = parent.getParent();
			}
			return false;
		}
	}
	
	
	public String getWhereClause(String companyColumn, String divisionColumn, String locationColumn, boolean determineBlankAsNo)
	{
		StringBuilder whereClause = new StringBuilder();
		for(CDLEntity entity : _entities)
		{
			if (whereClause.length()==0)
			{
				whereClause.append("(");
			}
			else
			{
				whereClause.append(" or ");
			}
			whereClause.append(entity.getWhereClause(companyColumn, divisionColumn, locationColumn, determineBlankAsNo));
		}
		// Two entities give "(A or B)"; an empty list gives an empty string.
		if (whereClause.length()>0)
		{
			whereClause.append(")");
		}
		return whereClause.toString();
	}
	
	
	public List<CDLEntity> getEntities()
	{
		return _entities;
	}

	
}
