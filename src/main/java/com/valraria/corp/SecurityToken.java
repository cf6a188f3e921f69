/*
 * Persists a token record in the ESPTOKEN table together with its child key/value rows. It
 * resolves a token id either from the current session or, on a miss, by copying the record from
 * the database whose id is embedded in the token. resolve tries fetchByPk first and falls back to
 * fetchFromClientDatabase. It then inserts the fetched token and each of its child rows into the
 * current session and commits. The properties list is read by getPropertiesAsMap and
 * getPropertyValueByName and extended in place by setProperty. The last change moment is stored as
 * separate date and time columns and exposed together through a derived timestamp property.
 */
package com.valraria.corp;

import com.valraria.core.virtualmanager.VirtualManagerDAO;
import com.valraria.corp.cdl.DatabaseCDLEntity;
import com.valraria.scanning.dao.ScanningDao;

import java.sql.Date;
import java.sql.Time;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.java.dev.properties.Property;
import net.java.dev.properties.PropertyImpl;
import net.java.dev.properties.annotations.Bidirectional;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableIndexed;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.util.DateX;

/**
 * Column names here are built from the E4 prefix and each field's suffix. The child-table query in
 * fetchFromClientDatabase uses the same scheme with E9.
 */
@Table(name = "ESPTOKEN", prefix = "E4")
public class SecurityToken extends BaseBusinessBean<SecurityToken>
{
	private static final long serialVersionUID = 1027460012968412959L;

	/**
	 * Primary key: fetchByPk, resolve and createLogin all look records up by this value.
	 * fetchFromClientDatabase also requires it to start with TKN, followed by a four-character
	 * database id.
	 */
	@Column(suffix = "TOK", length = 64, key = true)
	public final Property<String> token = ObservableProperty.create();

	/**
	 * Maps the division reference across two columns, one per listed suffix.
	 */
	@Column(suffix = "CMP,DIV")
	public final Property<Division> division = ObservableProperty.create();

	@Column(suffix = "JOB", length = 10)
	public final Property<String> jobName = ObservableProperty.create();

	/**
	 * Parent side of the token-props relation; SecurityTokenProperty.token is the other side.
	 */
	@Bidirectional(value = "token-props", parent = true)
	public final ObservableIndexed<SecurityTokenProperty> properties = ObservableIndexed.create();

	/**
	 * Names the column directly, in quotes, rather than through a suffix, so the E4 prefix is not
	 * added to it.
	 */
	@Column(name = "\"E4JOB#\"")
	public final Property<Integer> jobNumber = ObservableProperty.create();

	@Column(suffix = "PAT", length = 12)
	public final Property<String> patientNumber = ObservableProperty.create();

	@Column(suffix = "USER", length = 10)
	public final Property<String> userId = ObservableProperty.create();

	@Column(suffix = "ENC")
	public final Property<Long> encounter = ObservableProperty.create();

	@Column(suffix = "SGR")
	public final Property<Long> patientFileId = ObservableProperty.create();

	@Column(suffix = "TYP", length = 3)
	public final Property<String> type = ObservableProperty.create();

	@Column(suffix = "DATL")
	public final Property<java.sql.Date> lastChangeDate = ObservableProperty.create();

	@Column(suffix = "TIML")
	public final Property<java.sql.Time> lastChangeTime = new ObservableProperty<java.sql.Time>();

	/**
	 * This property is not a column. Its get rebuilds the value from lastChangeDate and
	 * lastChangeTime on each call, rather than returning what set stored.
	 */
	public final transient Property<DateX> lastChangeTimestamp = new PropertyImpl<DateX>() {
		private static final long serialVersionUID = -4746112265964595512L;

		public DateX get() {
			return new DateX(lastChangeDate.get(), lastChangeTime.get());
		}

		// Splits the value into the two persisted columns. A null value clears both, so a date is
		// never left without its time or the reverse.
		public void set(DateX newValue) {
			super.set(newValue);
			if (newValue == null) {
				lastChangeDate.set(null);
				lastChangeTime.set(null);
			}
			else {
				lastChangeDate.set(newValue.asSqlDate());
				lastChangeTime.set(newValue.asSqlTime());
			}
		}
	};

	public SecurityToken()
	{
		// Binds the declared property fields to the bean container; the static Meta instance goes
		// through this constructor too.
		BeanContainer.bind(this);
	}

	/**
	 * Returns the security token record.  If not found it will go to the
	 * other client database.
	 */
	public static final SecurityToken resolve(String token)
	{
		//search in Local database first.
		SecurityToken toRet = fetchByPk(token) ;

		// Only a miss in the current session triggers the remote copy; a local hit is returned as
		// is, with no insert or commit.
		if ( toRet == null )
		{
			//bring the records from the other database and insert in my database.
			toRet = fetchFromClientDatabase(token) ;

			//insert client records into local database
			CurrentSession.get().insert(toRet) ;
			// Child rows are inserted one by one after the token row, and the single commit that
			// follows covers the token and all of its properties.
			for ( SecurityTokenProperty prop : toRet.properties )
			{
				CurrentSession.get().insert(prop) ;
			}
			CurrentSession.get().commit();
		}
		return toRet ;
	}

	public static final SecurityToken fetchFromClientDatabase( String token )
	{
		// The TKN prefix is checked before any database lookup, so a malformed id fails fast with
		// a RuntimeException.
		if ( token.startsWith("TKN") == false )
		{
			throw new RuntimeException("token id does not start with TKN " + token) ;
		}
		// Characters 3 to 6 are the database id: "TKNAB12XYZ" gives "AB12". A token shorter than
		// seven characters makes substring throw StringIndexOutOfBoundsException.
		String dbId = token.substring(3, 7) ;

		Database database = Database.fetchByPk(dbId);
		if ( database == null )
		{
			throw new RuntimeException("database '" + dbId + "' not found in the token!  tokenId:" + token) ;
		}

		// Both reads go through VirtualManagerDAO against that database, not the current session,
		// so nothing is stored locally until resolve inserts it.
		DatabaseCDLEntity entity = new DatabaseCDLEntity(database) ;
		VirtualManagerDAO dao = DependencyInjector.getInstance(VirtualManagerDAO.class) ;
		SecurityToken toRet = dao.fetchByPk(entity, SecurityToken.class, token) ;
		// E9TOK is the child table's token column (prefix E9, suffix TOK). The rows found replace
		// the token's properties list.
		Query<SecurityTokenProperty> results = dao.select(entity, SecurityTokenProperty.class, "E9TOK = ?", token) ;
		toRet.properties.set(results);
		//return the record
		return toRet ;
	}

	/**
	 * Builds a fresh map on each call. A null or empty list yields an empty map, and when two rows
	 * share a key, the later one in the list wins.
	 */
	public Map<String, String> getPropertiesAsMap()
	{
		Map<String, String> props = new HashMap<String, String>();

		if ( (properties.get() != null) && (properties.get().size() > 0) )
		{
			for (SecurityTokenProperty property : properties.get())
			{
				props.put(property.key.get(), property.value.get());
			}
		}

		return props;
	}

	/**
	 * Rebuilds the whole map for a single lookup and returns null when no row has that key.
	 */
	public String getPropertyValueByName(String name)
	{
		return getPropertiesAsMap().get(name);
	}

	/**
	 * Walks from division to company to database; a null at any link throws NullPointerException.
	 */
	public String getDatabaseId()
	{
		return division.get().company.get().database.get().id.get();
	}

	/**
	 * Searches the list linearly for the key. An existing row only has its value replaced; nothing
	 * is committed here.
	 */
	public void setProperty(String key, String value)
	{
		SecurityTokenProperty theProperty = null;

		for (SecurityTokenProperty property : properties)
		{
			if (property.key.get().equals(key))
			{
				theProperty = property;
				break;
			}
		}

		// A new row is attached to the list and inserted into the session before its value is
		// assigned. The value is set on the same object afterwards on both paths.
		if (theProperty == null)
		{
			theProperty = new SecurityTokenProperty();
			properties.add(theProperty);
			theProperty.key.set(key);
			CurrentSession.get().insert(theProperty);
		}

		theProperty.value.set(value);
	}

	public void createLogin()
	{
		// Guarded by a lookup on the token, so repeated calls insert at most one Login per token;
		// committing the insert is left to the caller.
		if (Login.fetchByPk(token.get()) == null)
		{
			Login login = new Login(this);
			CurrentSession.get().insert(login);
		}
	}

	public User getUser()
	{
		// Looks the user up through User.fetchByLoginOrId with the stored userId.
		User user = User.fetchByLoginOrId(getUserId());
		return user;
	}

	/**
	 * Static descriptors for the bean and each of its properties, taken from the bean container
	 * when the class loads.
	 */
	public static final BeanContext $BeanContext = BeanContainer.get().getContext(SecurityToken.class);
	public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	public static final IPropertyContext $token = $BeanContext.getProperty("token");
	public static final IPropertyContext $division = $BeanContext.getProperty("division");
	public static final IPropertyContext $jobName = $BeanContext.getProperty("jobName");
	public static final IPropertyContext $properties = $BeanContext.getProperty("properties");
	public static final IPropertyContext $jobNumber = $BeanContext.getProperty("jobNumber");
	public static final IPropertyContext $patientNumber = $BeanContext.getProperty("patientNumber");
	public static final IPropertyContext $userId = $BeanContext.getProperty("userId");
	public static final IPropertyContext $encounter = $BeanContext.getProperty("encounter");
	public static final IPropertyContext $patientFileId = $BeanContext.getProperty("patientFileId");
	public static final IPropertyContext $type = $BeanContext.getProperty("type");
	public static final IPropertyContext $lastChangeDate = $BeanContext.getProperty("lastChangeDate");
	public static final IPropertyContext $lastChangeTime = $BeanContext.getProperty("lastChangeTime");
	public static final IPropertyContext $lastChangeTimestamp = $BeanContext.getProperty("lastChangeTimestamp");

	public String getToken()
	{
		return this.token.get();
	}

	public void setToken(String newValue)
	{
		this.token.set(newValue);
	}

	public Division getDivision()
	{
		return this.division.get();
	}

	public void setDivision(Division newValue)
	{
		this.division.set(newValue);
	}

	public String getJobName()
	{
		return this.jobName.get();
	}

	public void setJobName(String newValue)
	{
		this.jobName.set(newValue);
	}

	public java.util.List<SecurityTokenProperty> getProperties()
	{
		return this.properties.get();
	}

	public void setProperties(java.util.List<SecurityTokenProperty> newValue)
	{
		this.properties.set(newValue);
	}

	public Integer getJobNumber()
	{
		return this.jobNumber.get();
	}

	public void setJobNumber(Integer newValue)
	{
		this.jobNumber.set(newValue);
	}

	public String getPatientNumber()
	{
		return this.patientNumber.get();
	}

	public void setPatientNumber(String newValue)
	{
		this.patientNumber.set(newValue);
	}

	public String getUserId()
	{
		return this.userId.get();
	}

	public void setUserId(String newValue)
	{
		this.userId.set(newValue);
	}

	public Long getEncounter()
	{
		return this.encounter.get();
	}

	public void setEncounter(Long newValue)
	{
		this.encounter.set(newValue);
	}

	public Long getPatientFileId()
	{
		return this.patientFileId.get();
	}

	public void setPatientFileId(Long newValue)
	{
		this.patientFileId.set(newValue);
	}

	public String getType()
	{
		return this.type.get();
	}

	public void setType(String newValue)
	{
		this.type.set(newValue);
	}

	public java.sql.Date getLastChangeDate()
	{
		return this.lastChangeDate.get();
	}

	public void setLastChangeDate(java.sql.Date newValue)
	{
		this.lastChangeDate.set(newValue);
	}

	public java.sql.Time getLastChangeTime()
	{
		return this.lastChangeTime.get();
	}

	public void setLastChangeTime(java.sql.Time newValue)
	{
		this.lastChangeTime.set(newValue);
	}

	public DateX getLastChangeTimestamp()
	{
		return this.lastChangeTimestamp.get();
	}

	public void setLastChangeTimestamp(DateX newValue)
	{
		this.lastChangeTimestamp.set(newValue);
	}

	/**
	 * Shared instance built once at class load through the normal constructor.
	 */
	public static final SecurityToken Meta = new SecurityToken();

	public static SecurityToken fetchByPk(java.lang.String token)
	{
		return CurrentSession.get().fetchByPK(SecurityToken.class, token);
	}

	public static Query<SecurityToken> select(String bindQuery, Object... vars)
	{
		return CurrentSession.get().select(SecurityToken.class, bindQuery, vars);
	}

	/**
	 * Reads through ScanningDao, unlike the other finders here, which use the current session.
	 */
	public static List<SecurityToken> selectAll()
	{
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(SecurityToken.class);
	}

	public static SecurityToken fetch(String bindQuery, Object... vars)
	{
		// Keeps only the first row that select returns; any further matches are dropped.
		return ListX.getFirst(select(bindQuery, vars));
	}
}
