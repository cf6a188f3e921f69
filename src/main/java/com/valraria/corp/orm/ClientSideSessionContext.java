/*
 * Resolves which Session the current code uses. A session bound to the thread wins; otherwise the
 * shared _session is used, so threads without their own session share one. New sessions come from
 * the Guice injector. withSession runs a function with a fresh thread-bound session and puts the
 * previous binding back afterwards.
 */
package com.valraria.corp.orm;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import net.java.dev.properties.jdbc.Session;
import net.java.dev.properties.jdbc.SessionContextStrategy;
import net.model3.lang.Function1;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;

@Singleton
public class ClientSideSessionContext implements SessionContextStrategy
{
    Logger logger = LoggerHelper.getLogger();
    /**
     * Shared fallback session for threads with no session of their own.
     */
    Session _session;
    ThreadLocal<Session> _threadLocalSessions = new ThreadLocal<Session>();

    @Inject
    Injector _injector;

    @Inject
    private ClientSideSessionContext()
    {
    }

    public void close(Session session)
    {
        // A closed session is removed from both the thread binding and the shared field, in each
        // place only if it is held there.
        if(getSessionForThread() == session)
        {
            setSessionForThread(null);
        }
        if(_session == session)
        {
            _session = null;
        }
    }

    public Session getSessionForThread()
    {
        Session session = _threadLocalSessions.get();
        if(session == null)
        {
            session = _session;
        }
        return session;
    }

    public void setSessionForThread(Session session)
    {
        if(session == null)
        {
            _threadLocalSessions.remove();
        }
        else
        {
            _threadLocalSessions.set(session);
        }
    }

    public Session newSessionForThread()
    {
        Session session = newSession();
        setSessionForThread(session);
        return session;
    }

    public Session newSession()
    {
        Session session = _injector.getInstance(ClientSideSession.class);
        logger.debug("created session " + session);
        return session;

    }

    /**
     * Synchronized so that concurrent callers do not each create a shared session; a new one is
     * made only when create is true and the thread sees no session, and the shared field is
     * returned in every case.
     */
    public synchronized Session currentSession(boolean create)
    {
        if(getSessionForThread() == null && create)
        {
            _session = _injector.getInstance(ClientSideSession.class);
        }
        return _session;
    }
    public <T> T withSession(Function1<Session, T> function)
    {
        // The previous thread binding is restored in the finally block even if the function
        // throws; a previous null removes the thread-local.
        Session oldSession = _threadLocalSessions.get();
        try
        {
            Session session = newSession();
            setSessionForThread(session);
            return function.apply(session);
        }
        finally
        {
            setSessionForThread(oldSession);
        }
    }
}
