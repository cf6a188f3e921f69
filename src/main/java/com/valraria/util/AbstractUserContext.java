/*
 * Returns the authenticator's user, or null when getAuthenticator yields no authenticator.
 */
package com.valraria.util;

import com.valraria.corp.User;

public abstract class AbstractUserContext implements UserContext {

    @Override
    public User getUser() {
        if( getAuthenticator() != null ) {
            return getAuthenticator().getUser();
        }
        return null;
    }
    
}
