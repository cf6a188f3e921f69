/*
 * Stands in for an authenticator when there is no user. It reports no user, no roles and no
 * permissions, supplies a NullCDLAuthenticator, and rejects every read or update validation with
 * an AuthorizationException. Marked Singleton for Guice.
 */
package com.valraria.corp;

import com.valraria.corp.cdl.CDLAuthenticator;
import com.valraria.corp.cdl.NullCDLAuthenticator;
import com.valraria.corp.rules.UserRole;
import com.valraria.scanning.dao.AuthorizationException;
import com.google.inject.Singleton;

import java.util.Set;

import net.model3.collections.SetX;

@Singleton
public class NullAuthenticator extends AbstractAuthenticator
    {
    /**
     * Created once per instance, and the same object is returned on every call.
     */
    CDLAuthenticator _authenticator = new NullCDLAuthenticator();
    
    @Override
    public CDLAuthenticator getCDLAuthenticator()
        {
        return _authenticator;
        }
    
    @Override
    public User getUser()
        {
        return null;
        }

    @Override
    public boolean isAdministrator()
        {
        return false;
        }

    @Override
    public Set<String> getIfsFileRoles()
        {
        // Returns a newly created empty set on each call.
        return SetX.create();
        }

    @Override
    public boolean hasRole(UserRole role)
        {
        return false;
        }

    @Override
    public boolean canAccessAllInfoEdgeUsers()
        {
        return false;
        }

    @Override
    public boolean canCancelBatchesAndVisits()
        {
        return false;
        }

    @Override
    public boolean canEnterCharges()
        {
        return false;
        }

    /**
     * Throws for any bean, null included, without inspecting it. validateForUpdate does the same.
     */
    @Override
    public void validateForReading(OrmBean bean)
        {
        throw new AuthorizationException("no user");
        }

    @Override
    public void validateForUpdate(OrmBean bean)
        {
        throw new AuthorizationException("no user");
        }
    }
