/*
 * Supplies the current User from UserContext and throws ForbiddenException when there is none, so
 * injecting a User fails instead of yielding null.
 */
package com.valraria.util.guice;

import com.valraria.corp.User;
import com.valraria.util.ForbiddenException;
import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ProviderUser implements Provider<User> {
	@Inject UserContext _userContext;
    @Override public User get() {
    	User user = _userContext.getUser();    		    	
        if (user == null) {
            throw new ForbiddenException("no user when a user is required");
        }
        return user;
    }
}
