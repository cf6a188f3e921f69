/*
 * An Authenticator tied to one User that forwards most checks to the user's roles and CDL
 * authenticator. Update checks work in two branches. A bean that has an owner must belong to this
 * user. Any other bean may be updated only when the user has the Ops role or the bean's class is
 * in a fixed set, and it must then also pass the read check. The read check lets owned beans
 * through directly and sends all others to the base class.
 */
package com.valraria.corp;

import com.valraria.corp.cdl.CDLAuthenticator;
import com.valraria.corp.rules.UserRole;
import com.valraria.scanning.dao.AuthorizationException;

import java.util.Set;

import net.model3.collections.SetX;
import net.model3.lang.ObjectX;

/**
 * An implementation of Authenticator that delegates to the User that it
 * represents for most methods
 *
 */
public class UserAuthenticator extends AbstractAuthenticator {

    /**
     * Matched against bean.getClass() exactly, so subclasses of these types are not included.
     */
    public static final Set<Class<?>> _updatableTypes = ObjectX.magicast(SetX.create(new Class[]{ScanBatch.class,
            PatientFile.class, ScannedImage.class, CodingCharge.class, PatientFileTransaction.class,
            WorkflowNote.class, ScannedImageView.class, ScanBatchExtraData.class}));

    final User _user;

    public UserAuthenticator(User user)
    {

        _user = user;
    }

    @Override
    public User getUser()
    {
        return _user;
    }

    @Override
    public CDLAuthenticator getCDLAuthenticator()
    {
        return _user.cdlAuthenticator.get();
    }

    @Override
    public boolean canEnterCharges()
    {
        return _user.roles.contains(UserRole.Coder.get()) || _user.roles.contains(UserRole.CodingManager.get());
    }

    @Override
    public boolean canCancelBatchesAndVisits()
    {
        return _user.canCancelBatchesAndVisits();
    }

    @Override
    public void validateForUpdate(OrmBean bean)
    {
        if (bean instanceof HasUser)
        {
            // An owned bean may be updated only by its owner, whatever roles the user has.
            if (!(((HasUser)bean).getUser().equals(_user)))
            {
                throwAuthorizationException(bean);
            }
        }
        else
        {
            if (_user.hasRole(UserRole.Ops.get()) || _updatableTypes.contains(bean.getClass()))
            {
                // Passing the role or type test is not enough; the bean must still pass the read
                // check.
                validateForReading(bean);
            }
            else
            {
                throwAuthorizationException(bean);
            }
        }
    }

    @Override
    public void validateForReading(OrmBean bean)
    {

        if (bean instanceof HasUser)
        {
            HasUser hasUser = (HasUser)bean;
            if (hasUser.getUser().equals(_user))
            {
                return;
            }
        }
        super.validateForReading(bean);
    }

    /**
     * Always throws, so the declared return value is never produced.
     */
    AuthorizationException throwAuthorizationException(Object bean)
    {
        throw new AuthorizationException("User " + getUserDescription() + " is not authorized to update bean " + bean);
    }


    @Override
    public boolean isAdministrator()
    {
        return _user.isAdministrator();
    }

    @Override
    public boolean canAccessAllInfoEdgeUsers()
    {
        return _user.canAccessAllInfoEdgeUsers();
    }

    @Override
    public Set<String> getIfsFileRoles()
    {
        return _user.getIfsFileRoles();
    }

    @Override
    public boolean hasRole(UserRole role)
    {

        return _user.hasRole(role);
    }
}
