/*
 * Contract for reading the current User and for getting or setting its Authenticator; ProviderUser
 * and ProviderAuthenticator read through it.
 */
package com.valraria.util;

import com.valraria.corp.Authenticator;
import com.valraria.corp.User;

import net.model3.guice.DependencyInjector;
import net.model3.guice.ReadableValue;

public interface UserContext {
    /**
     * Looks the binding up from the global injector on every get, so code that is not itself
     * injected can still reach the current UserContext.
     */
    public static ReadableValue<UserContext> Impl = new ReadableValue<UserContext>() {
		private static final long serialVersionUID = 2340805019752052463L;
		@Override public UserContext get() {
    		return DependencyInjector.getInstance(UserContext.class);
    	}
    };
       
    public User getUser();
    
    public Authenticator getAuthenticator();
    public void setAuthenticator(Authenticator authenticator);
}
