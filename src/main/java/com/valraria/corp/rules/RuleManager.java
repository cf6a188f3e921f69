/*
 * Gathers what is needed to route a batch for one CDL entity and batch type: the matching rule
 * set, a copy of its rules, the rule overrides that apply, and the entity's users. From these it
 * answers which users may work a stage and which user to preselect. Organization overrides take
 * precedence over a choice made from the users' roles. A scan batch is optional; without one, no
 * role-based default is chosen and the batch creator is not added for rework. The override list
 * must be loaded before the per-stage map is first built.
 */
package com.valraria.corp.rules;

import com.valraria.corp.BatchType;
import com.valraria.corp.ScanBatch;
import com.valraria.corp.User;
import com.valraria.corp.cdl.CDLEntity;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.java.dev.properties.container.PropertyContextable;
import net.java.dev.properties.util.BeanComparator;
import net.model3.collections.ListX;
import net.model3.collections.MapX;
import net.model3.collections.SetX;

public class RuleManager implements Serializable
{
	private static final long		serialVersionUID	= 6243891861838177244L;
	private RuleSet					_ruleSet;
	private CDLEntity				_cdlEntity;
	private List< RuleOverride >	_overrides;
	private List< User >			_users;
	private List< Rule >			_rules;
	private ScanBatch				_scanBatch;
	/**
	 * Transient, and rebuilt lazily from _overrides on first use, including after deserialisation.
	 */
	private transient Map< Stage, RuleOverride > _overridesByStage;
	BatchType						_batchType;

	public RuleManager()
	{
	}

	public RuleManager( CDLEntity cdlEntity, BatchType batchType )
	{
		_cdlEntity = cdlEntity;
		_ruleSet = RuleSet.fetch( cdlEntity, batchType );
		_rules = ListX.create( _ruleSet.rules );
		_batchType = batchType;
		// Must run after _ruleSet is set, because the filter reads its batch type.
		loadRuleOverrides();
		_users = User.getUsers( _cdlEntity );
	}

	public RuleManager( ScanBatch scanBatch )
	{
		this( scanBatch.getCDLEntity(), scanBatch.batchType.get() );
		_scanBatch = scanBatch;
	}

	public void setScanBatch( ScanBatch scanBatch )
	{
		_scanBatch = scanBatch;
	}

	final void loadRuleOverrides()
	{
		_overrides = ListX.create();
		for ( RuleOverride override : RuleOverride.selectAll() )
		{
			// Filters on the rule set's batch type rather than on the _batchType field.
			if ( override.batchType.get().equals( _ruleSet.batchType.get() ) && override.cdlEntity.get().isAuthorizationMatch( _cdlEntity, false ) )
			{
				_overrides.add( override );
			}
		}
		// sort by company, division and location
		BeanComparator order = BeanComparator.create( new PropertyContextable[] { RuleOverride.$companyId, RuleOverride.$divisionId, RuleOverride.$locationId } );
		Collections.sort( _overrides, order );
	}

	public User getDefaultUser( Rule rule )
	{
		return getDefaultUser( rule.stage.get() );
	}

	public List< User > getUsers()
	{
		return _users;
	}

	public Set< User > getUsersWithRole( List< UserRole > roles )
	{
		// Users are collected in a set, so each user appears once however many roles match.
		Set< User > users = SetX.create();
		for ( User user : _users )
		{
			for ( UserRole role : roles )
			{
				if ( user.roles.contains( role ) )
				{
					users.add( user );
					break; // don't check additional roles for this user
				}
			}
		}
		return users;
	}

	public Set< User > getPossibleUsers( Stage stage )
	{
		if ( stage == null )
			return SetX.emptySet();
		Set< User > users = getUsersWithRole( stage.getAllowedRoles() );
		if ( _scanBatch != null )
		{
			// For rework out, the batch creator may take the stage even without an allowed role.
			if ( stage.equals( Stage.ReworkOut.get() ) )
			{
				users.add( _scanBatch.creationUser.get() );
			}
		}
		return users;
	}

	public Map< Stage, RuleOverride > getOverridesByStage()
	{
		if ( _overridesByStage == null )
		{
			_overridesByStage = MapX.create();
			for ( RuleOverride override : _overrides )
			{
				// Overrides are visited in company, division and location order. A later one for
				// the same stage replaces an earlier one, so the last in that order wins.
				_overridesByStage.put( override.stage.get(), override );
			}
		}
		return _overridesByStage;
	}

	public User getDefaultUser( Stage stage )
	{
		RuleOverride ruleOverride = getOverridesByStage().get( stage );
		if ( ruleOverride != null )
			return ruleOverride.defaultUser.get(); // preference to organization overrides
		if ( _scanBatch != null )
		{
			Set< User > possibleUsers = getPossibleUsers( stage );
			// A single possible user is chosen even if that user is a manager.
			if ( possibleUsers.size() == 1 )
				return possibleUsers.iterator().next();
			Set< UserRole > managerRoles = SetX.create( new UserRole[] { UserRole.CodingManager.get(), UserRole.DataEntryManager.get() } );
			// auto-select the only non-manager among the possible users
			User chosenUser = null;
			for ( User user : possibleUsers )
			{
				// skip users that have one of the manager roles
				if ( !SetX.intersection( managerRoles, SetX.create( user.roles ) ).isEmpty() )
					continue;
				if ( chosenUser != null )
				{
					// second user
					chosenUser = null;
					break;
				}
				chosenUser = user;
			}

			// With possible users M (a coding manager), U1 and U2, U1 is picked and then cleared
			// at U2, giving null. With only M and U1, U1 is returned.
			return chosenUser;

		}
		return null;
	}

	public Rule getRule( Stage stage )
	{
		return _ruleSet.rulesByStage.get( stage );
	}

	public Rule getNextRequiredRule( Stage stage )
	{
		return _ruleSet.rulesByStage.get( stage ).nextRequiredRule();
	}

	public RuleSet getRuleSet()
	{
		return _ruleSet;
	}

	public List< Rule > getRules()
	{
		return _rules;
	}
}
