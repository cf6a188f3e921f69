/*
 * Returns the email settings from the server configuration, or a new default EmailConfig when the
 * server config or its email section is null, so a missing section yields default settings rather
 * than null.
 */
package com.valraria.util.guice;

import com.valraria.scanning.app.server.EmailConfig;
import com.valraria.scanning.app.server.ServerAppConfig;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class ProviderEmailConfig implements Provider<EmailConfig> {
	@Inject ServerAppConfig _serverConfig;
	
	@Override public EmailConfig get() {	    
	    if (_serverConfig != null && _serverConfig.getEmailConfig() != null) 
	    	return _serverConfig.getEmailConfig();
	    else 
	    	return new EmailConfig();
	}
}
