/*
 * Supplies the current Authenticator from UserContext and throws ForbiddenException when none is
 * set, so code that injects an Authenticator never receives null.
 */
package com.valraria.util.guice;

import com.valraria.corp.Authenticator;
import com.valraria.util.ForbiddenException;
import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ProviderAuthenticator implements Provider<Authenticator> {
	@Inject UserContext _userContext;
    @Override public Authenticator get() {
    	Authenticator auth = _userContext.getAuthenticator();    		    	
        if (auth == null) {
            throw new ForbiddenException("no authenticator when a authenticator is required");
        }
        return auth;
    }
}
