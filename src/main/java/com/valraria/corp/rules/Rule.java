/*
 * Persists one step of a rule set: the stage it covers, its place in the sequence, and whether it
 * is required, plus the audit-trail fields of the base bean. Its key is the rule set's four key
 * columns plus the stage, which is why fetchByPk takes five strings. A rule moves forward through
 * the owning rule set's rulesBySequence list. The stages a rule may move to are computed lazily
 * from the rule set and the stage. Static IPropertyContext handles, a Meta instance and finder
 * methods give query code typed access to the properties.
 */
package com.valraria.corp.rules;

import com.valraria.corp.BaseBusinessBeanWithAuditTrail;
import com.valraria.corp.beanprops.NotNull;
import com.valraria.scanning.dao.ScanningDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.java.dev.properties.IndexedProperty;
import net.java.dev.properties.LazyIndexedProperty;
import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.collections.SetX;
import net.model3.guice.DependencyInjector;

@Table( name = "ESPRULED", prefix = "E2", useDirtyChecking = false )
public class Rule extends BaseBusinessBeanWithAuditTrail< Rule >
{
	private static final long serialVersionUID = -8982118420666357016L;
	@Bidirectional( "rules" )
	@Column( name = "E2CMP,E2DIV,E2LOS,E2BTP", key = true )
	@NotNull
	public final Property< RuleSet >	ruleSet			= ObservableProperty.create();
	/**
	 * Together with ruleSet this forms the key, so a rule set holds at most one rule per stage.
	 */
	@Column( suffix = "STG", key = true )
	@NotNull
	public final Property< Stage >		stage			= ObservableProperty.create();
	@Column( suffix = "SEQ" )
	@NotNull
	public final Property< Short >		sequence		= ObservableProperty.create();
	@Column( suffix = "REQ" )
	@NotNull
	public final Property< Boolean >	required		= ObservableProperty.create();
	@Column( suffix = "RLDS", length = 40L )
	@NotNull
	public final Property< String >		description		= ObservableProperty.create();
	@Column( suffix = "FU1" )
	@NotNull
	public final Property< Boolean >	promptRequired	= ObservableProperty.create( false );
	@Column( suffix = "FU2" )
	@NotNull
	public final Property< Boolean >	userRequired	= ObservableProperty.create( true );

	/** stages of this rule set that the rule's stage is allowed to move to */
	public final transient IndexedProperty< Stage > allowedToStages = new LazyIndexedProperty< Stage >()
	{
		private static final long serialVersionUID = -4961197847436288685L;

		public List< Stage > init()
		{
			// The result is the intersection of the stages that have a rule in this rule set and
			// the stages that this rule's own stage allows, so ruleSet and stage must both be set.
			// For rules on stages A, B and C, and a stage that allows B and D, the list is [B].
			return new ArrayList< Stage >( SetX.intersection( ruleSet.get().rulesByStage.get().keySet(), ( Collection ) stage.get().allowedToStages.get() ) );
		}
	};

	public Rule()
	{
		// Binding wires the property fields to the bean container, and every instance goes through
		// it, including Meta.
		BeanContainer.bind( this );
	}

	public Rule nextRule()
	{
		// Finds the position of this rule in the owning rule set's sequence list.
		int i = ruleSet.get().rulesBySequence.indexOf( this );
		i++;
		// In a list of three rules, the rule at index 2 gives i = 3, which is not below 3, so null
		// is returned.
		if ( i < ruleSet.get().rulesBySequence.size() )
			return ruleSet.get().rulesBySequence.get( i );
		return null;
	}

	public Rule nextRequiredRule()
	{
		Rule r = this;
		// Steps forward one rule at a time, skipping rules whose required flag is false, until it
		// reaches a required rule or the end of the list.
		while ( ( r = r.nextRule() ) != null )
		{
			if ( r.required.get() )
				return r;
		}
		return null;
	}

	/**
	 * Resolved when the class is initialised. Each lookup below uses a property's name, so
	 * renaming a property field means changing its string here too.
	 */
	public static final BeanContext			$BeanContext	= BeanContext.class.cast( BeanContainer.get().getContext( Rule.class ) );
	public static final IPropertyContext	$visualId		= $BeanContext.getProperty( "visualId" );
	public static final IPropertyContext	$creationUser	= $BeanContext.getProperty( "creationUser" );
	public static final IPropertyContext	$creationDate	= $BeanContext.getProperty( "creationDate" );
	public static final IPropertyContext	$creationTime	= $BeanContext.getProperty( "creationTime" );

	public static final IPropertyContext	$lastChangeUser	= $BeanContext.getProperty( "lastChangeUser" );
	public static final IPropertyContext	$lastChangeDate	= $BeanContext.getProperty( "lastChangeDate" );
	public static final IPropertyContext	$lastChangeTime	= $BeanContext.getProperty( "lastChangeTime" );

	public static final IPropertyContext	$creationTimestamp		= $BeanContext.getProperty( "creationTimestamp" );
	public static final IPropertyContext	$lastChangeTimestamp	= $BeanContext.getProperty( "lastChangeTimestamp" );

	public static final IPropertyContext	$ruleSet			= $BeanContext.getProperty( "ruleSet" );
	public static final IPropertyContext	$stage				= $BeanContext.getProperty( "stage" );
	public static final IPropertyContext	$sequence			= $BeanContext.getProperty( "sequence" );
	public static final IPropertyContext	$required			= $BeanContext.getProperty( "required" );
	public static final IPropertyContext	$description		= $BeanContext.getProperty( "description" );
	public static final IPropertyContext	$promptRequired		= $BeanContext.getProperty( "promptRequired" );
	public static final IPropertyContext	$userRequired		= $BeanContext.getProperty( "userRequired" );
	public static final IPropertyContext	$allowedToStages	= $BeanContext.getProperty( "allowedToStages" );

	/**
	 * The bean-style accessors below just delegate to the property objects above.
	 */
	public RuleSet getRuleSet()
	{
		return ruleSet.get();
	}

	public void setRuleSet( RuleSet object )
	{
		ruleSet.set( object );
	}

	public Stage getStage()
	{
		return stage.get();
	}

	public void setStage( Stage object )
	{
		stage.set( object );
	}

	public Short getSequence()
	{
		return sequence.get();
	}

	public void setSequence( Short object )
	{
		sequence.set( object );
	}

	public Boolean getRequired()
	{
		return required.get();
	}

	public void setRequired( Boolean object )
	{
		required.set( object );
	}

	public String getDescription()
	{
		return description.get();
	}

	public void setDescription( String object )
	{
		description.set( object );
	}

	public Boolean getPromptRequired()
	{
		return promptRequired.get();
	}

	public void setPromptRequired( Boolean object )
	{
		promptRequired.set( object );
	}

	public Boolean getUserRequired()
	{
		return userRequired.get();
	}

	public void setUserRequired( Boolean object )
	{
		userRequired.set( object );
	}

	public List< Stage > getAllowedToStages()
	{
		return allowedToStages.get();
	}

	public void setAllowedToStages( List< Stage > object )
	{
		allowedToStages.set( object );
	}

	/**
	 * Static INSTANCE of the bean.
	 */
	public static final Rule Meta = new Rule();

	/**
	 * Get the bean where the PK of the bean matches the parameter values. The query is executed immediately.
	 */
	public static Rule fetchByPk( String key1, String key2, String key3, String key4, String key5 )
	{
		// Arguments follow the key order: the four rule set columns first, then the stage.
		return CurrentSession.get().fetchByPK( Rule.class, key1, key2, key3, key4, key5 );
	}

	/** The select method returns a lazy query to get beans that match the query */
	public static Query< Rule > select( String where, Object... params )
	{
		return CurrentSession.get().select( Rule.class, where, params );
	}

	/**
	 * Get all beans. The query is executed immediately and a list of beans is returned.
	 */
	public static List< Rule > selectAll()
	{
		// Loads through the injected ScanningDao instead of the current session.
		return DependencyInjector.getInstance( ScanningDao.class ).selectAll( Rule.class );
	}

	/** Get a single bean that matches the query. The query is executed immediately. */
	public static Rule fetch( String where, Object... params )
	{
		// Keeps only the first bean of the lazy select.
		return ListX.getFirst( select( where, params ) );
	}

}
