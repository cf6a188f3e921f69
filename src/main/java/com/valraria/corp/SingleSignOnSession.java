/*
 * Tracks a single sign-on session row in XXSESS: its user, the moment of the last request and a
 * timeout in minutes. updateLastRequest stamps the current date and time as plain numbers.
 * isStillValid turns those numbers back into a timestamp through getLastRequestAsTimestamp and
 * compares that timestamp, plus the timeout, with now. The three static formats are shared by
 * these methods, so writing and reading use matching layouts.
 */
package com.valraria.corp;

import com.valraria.scanning.dao.ScanningDao;

import java.util.Date;
import java.util.List;

import net.java.dev.properties.Property;
import net.java.dev.properties.annotations.Column;
import net.java.dev.properties.annotations.Table;
import net.java.dev.properties.container.BeanContainer;
import net.java.dev.properties.container.BeanContext;
import net.java.dev.properties.container.IPropertyContext;
import net.java.dev.properties.container.ObservableProperty;
import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Query;
import net.model3.collections.ListX;
import net.model3.guice.DependencyInjector;
import net.model3.lang.StringX;
import net.model3.text.ThreadSafeSimpleDateFormat;
import net.model3.util.DateX;

@Table(name = "XXSESS", prefix = "SS")
public class SingleSignOnSession extends BaseBusinessBean<SingleSignOnSession> implements HasUser
{
	private static final long serialVersionUID = 7425019824620206537L;

	/**
	 * Joins the 7-digit date and the 6-digit time into one pattern; the leading 1 is a literal,
	 * not a pattern letter.
	 */
	private static ThreadSafeSimpleDateFormat _timestampFormat = new ThreadSafeSimpleDateFormat("1yyMMddHHmmss");

	/**
	 * Produces a seven-digit number: a literal 1, then a two-digit year, month and day.
	 */
	private static ThreadSafeSimpleDateFormat _cyymmddDateFormat = new ThreadSafeSimpleDateFormat("1yyMMdd");

	/**
	 * Produces the time as a number, so 09:05:07 is stored as 90507 and loses its leading zero.
	 */
	private static ThreadSafeSimpleDateFormat _hhmmssTimeFormat = new ThreadSafeSimpleDateFormat("HHmmss");

	@Column(suffix = "SESS", length = 80, key=true)
	public final Property<String> sessionId = ObservableProperty.create();
	
	@Column(suffix = "INTN")
	public final Property<User> user = ObservableProperty.create();

	@Column(suffix = "SGLT")
	public final Property<Long> lastRequestDate = ObservableProperty.create();
	
	@Column(suffix = "SGLM")
	public final Property<Long> lastRequestTime = ObservableProperty.create();

	@Column(suffix = "SSCL")
	public final Property<Integer> sessionTimeout = ObservableProperty.create();

	public SingleSignOnSession()
	{
		BeanContainer.bind(this);
	}
	
	public void updateLastRequest()
	{
		Date now = new Date();
		// Both columns come from the same instant, so the date and time always agree; only the
		// in-memory fields change here.
		lastRequestDate.set(new Long(_cyymmddDateFormat.format(now)));
		lastRequestTime.set(new Long(_hhmmssTimeFormat.format(now)));
	}
	
	public boolean isStillValid()
	{
		DateX dateX = getLastRequestAsTimestamp();
		DateX now = new DateX();
		// The session stays valid while last request plus timeout is not before now. With a last
		// request at 10:00 and a timeout of 30, it is valid through 10:30 and invalid at any later
		// moment.
		if (dateX.addMinutes(sessionTimeout.get()).before(now)) return false;
		return true;
	}
	
	DateX getLastRequestAsTimestamp()
	{
		StringBuilder sb = new StringBuilder();
		// The date is appended at width 7 and the time at width 6, so a stored time of 90507 still
		// lines up with the 13-character 1yyMMddHHmmss pattern.
		StringX.appendNumeric(sb, lastRequestDate.get(), 7);
		StringX.appendNumeric(sb, lastRequestTime.get(), 6);
		
		try
		{
			return new DateX(_timestampFormat.parse(sb.toString()));
		}
		catch (Exception e)
		{
			// Parse failures are rethrown unchecked, so isStillValid propagates them instead of
			// returning false.
			throw new RuntimeException(e);
		}
	}

	/**
	 * @see com.valraria.corp.HasUser#getUser()
	 */
	public User getUser()
	{
		return user.get();
	}

	public static final BeanContext $BeanContext = BeanContainer.get().getContext(SingleSignOnSession.class);
	public static final IPropertyContext $visualId = $BeanContext.getProperty("visualId");
	public static final IPropertyContext $sessionId = $BeanContext.getProperty("sessionId");
	public static final IPropertyContext $user = $BeanContext.getProperty("user");
	public static final IPropertyContext $lastRequestDate = $BeanContext.getProperty("lastRequestDate");
	public static final IPropertyContext $lastRequestTime = $BeanContext.getProperty("lastRequestTime");
	public static final IPropertyContext $sessionTimeout = $BeanContext.getProperty("sessionTimeout");

	public String getSessionId()
	{
		return this.sessionId.get();
	}

	public void setSessionId(String newValue)
	{
		this.sessionId.set(newValue);
	}

	public void setUser(User newValue)
	{
		this.user.set(newValue);
	}

	public Long getLastRequestDate()
	{
		return this.lastRequestDate.get();
	}

	public void setLastRequestDate(Long newValue)
	{
		this.lastRequestDate.set(newValue);
	}

	public Long getLastRequestTime()
	{
		return this.lastRequestTime.get();
	}

	public void setLastRequestTime(Long newValue)
	{
		this.lastRequestTime.set(newValue);
	}

	public Integer getSessionTimeout()
	{
		return this.sessionTimeout.get();
	}

	public void setSessionTimeout(Integer newValue)
	{
		this.sessionTimeout.set(newValue);
	}

	public static final SingleSignOnSession Meta = new SingleSignOnSession();

	public static SingleSignOnSession fetchByPk(java.lang.String sessionId)
	{
		// Looks a session up by its session id, the only key column.
		return CurrentSession.get().fetchByPK(SingleSignOnSession.class, sessionId);
	}

	public static Query<SingleSignOnSession> select(String bindQuery, Object... vars)
	{
		return CurrentSession.get().select(SingleSignOnSession.class, bindQuery, vars);
	}

	public static List<SingleSignOnSession> selectAll()
	{
		return DependencyInjector.getInstance(ScanningDao.class).selectAll(SingleSignOnSession.class);
	}

	public static SingleSignOnSession fetch(String bindQuery, Object... vars)
	{
		return ListX.getFirst(select(bindQuery, vars));
	}
}
