/*
 * Implements the Authenticator checks by passing each entity check down to the CDLAuthenticator a
 * subclass returns. The flag is true for explicit matches and false for ordinary ones. Bean checks
 * go from validateForReading through the HasCDLEntity overload to the CDLEntity overload. The user
 * accessors read getUser, which is called here but defined elsewhere, and give null when no user
 * is present.
 */
package com.valraria.corp;

import com.valraria.corp.cdl.CDLAuthenticator;
import com.valraria.corp.cdl.CDLEntity;
import com.valraria.scanning.dao.AuthorizationException;

abstract public class AbstractAuthenticator implements Authenticator {

    @Override
    public void validateForReading(OrmBean item) {
        // Beans that do not carry a CDL entity keep ok true and pass without any authorization
        // match.
        boolean ok = true;
        OrmBean bad = item;
        if (item instanceof HasCDLEntity) {
            ok = isAuthorizedTo((HasCDLEntity) item);
        } 

        if (!ok) {
            // getUserLogin returns null without a logged-in user; the message then names user null.
            throw new AuthorizationException("User " + String.valueOf(getUserLogin()).trim() + " is not authorized to bean " + bad);
        }
    }
    
    @Override
    public boolean isAuthorizedTo(HasCDLEntity taskEntity) {
        // A non-null task whose CDL entity is null is still handed to the CDLAuthenticator.
        if(taskEntity != null) {
            return isAuthorizedTo(taskEntity.getCDLEntity());
        }
        //Null tasks are permitted.
        return true;
    }

    
    @Override
    public boolean isExplicitlyAuthorizedTo(HasCDLEntity taskEntity) {
        if(taskEntity != null) {
            return isExplicitlyAuthorizedTo(taskEntity.getCDLEntity());
        }
        //Null tasks are never explicitly authorized.
        return false;
    }

    @Override
    public boolean isExplicitlyAuthorizedTo(CDLEntity taskEntity) {
        return getCDLAuthenticator().isAuthorizationMatch(taskEntity, true);
    }

    abstract public CDLAuthenticator getCDLAuthenticator();

    @Override
    public boolean isAuthorizedTo(CDLEntity taskEntity) {
        return getCDLAuthenticator().isAuthorizationMatch(taskEntity, false);
    }


    @Override
    public String getUserId() {
        if (getUser() != null) {
            return getUser().getId();
        }
        return null;
    }

    @Override
    public String getUserDescription() {
        if (getUser() != null) {
            return getUser().getDescription();
        }
        return null;
    }

    @Override
    public String getUserLogin() {
        if (getUser() != null) {
            return getUser().getLoginName();
        }
        return null;
    }


}
