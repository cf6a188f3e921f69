/*
 * Builds the ORM session configuration. It takes the injected SessionConfigurationImpl, replaces
 * the stock String and Long column handlers with ISeries ones, registers the application's entity
 * classes and only then calls init. initSessionConfiguration is protected, so a subclass can add
 * classes or handlers that are also in place before init runs. CoreGuiceModule binds this provider
 * in singleton scope, so the whole setup runs once per injector.
 */
package com.valraria.util.guice;

import com.valraria.corp.orm.ISeriesDecimalHandler;
import com.valraria.corp.orm.ISeriesStringHandler;
import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.List;

import net.java.dev.properties.jdbc.SessionConfiguration;
import net.java.dev.properties.jdbc.SessionConfigurationImpl;
import net.java.dev.properties.jdbc.handlers.LongHandler;
import net.java.dev.properties.jdbc.handlers.StringHandler;
import net.java.dev.properties.jdbc.handlers.TypeHandler;

public class ProviderBaseORMConfiguration implements Provider<SessionConfiguration> {
	@Inject protected SessionConfigurationImpl _sessionConfigurationImpl;
    @Override public SessionConfiguration get() {
        // The injected object itself is configured and returned; the assignment only widens its
        // type.
        SessionConfiguration sessionConfig = _sessionConfigurationImpl;
        initSessionConfiguration(sessionConfig);
        // Runs after initSessionConfiguration, so any subclass override of that method also
        // completes before init.
        _sessionConfigurationImpl.init();
        return sessionConfig;
    }

    protected void initSessionConfiguration(SessionConfiguration sessionConfig) {
    	// The double cast through raw List is unchecked and treats the returned list as
    	// List<TypeHandler>; any StringHandler or LongHandler, subclasses included, is removed.
    	for (TypeHandler h: (List<TypeHandler>) (List) sessionConfig.getTypeHandlerFactory().getHandlers()) {
    		if (h instanceof StringHandler || h instanceof LongHandler) {
    			sessionConfig.getTypeHandlerFactory().remove(h);
    		}
    	}
    	// With the stock handlers gone, String values go through ISeriesStringHandler and Long
    	// values through ISeriesDecimalHandler, so a Long property is read and written by the
    	// decimal handler.
    	sessionConfig.getTypeHandlerFactory().setHandler(String.class, new ISeriesStringHandler());
    	sessionConfig.getTypeHandlerFactory().setHandler(Long.class, new ISeriesDecimalHandler());
        
        // The 53 addClass calls below register the persistent classes: core and mobidash beans,
        // corp records, rules, ESB events and secure-send tables. They run after the handler swap,
        // so the ISeries String and Long handlers are the ones in force while the classes are
        // added.
        sessionConfig.addClass(com.valraria.core.beans.InfoedgeAuditLogEntry.class);
        sessionConfig.addClass(com.valraria.core.beans.mobidash.MobidashEnhancedHelp.class);
        sessionConfig.addClass(com.valraria.core.beans.mobidash.MobidashPage.class);
        sessionConfig.addClass(com.valraria.core.beans.mobidash.Category.class);
        sessionConfig.addClass(com.valraria.corp.Attribute.class);
        sessionConfig.addClass(com.valraria.corp.AuthNetAuthentication.class);
        sessionConfig.addClass(com.valraria.corp.BatchType.class);
        sessionConfig.addClass(com.valraria.corp.BusinessEntity.class);
        sessionConfig.addClass(com.valraria.corp.CodingCharge.class);
        sessionConfig.addClass(com.valraria.corp.Company.class);
        sessionConfig.addClass(com.valraria.corp.Database.class);
        sessionConfig.addClass(com.valraria.corp.Division.class);
        sessionConfig.addClass(com.valraria.corp.Doctor.class);
        sessionConfig.addClass(com.valraria.corp.DocumentType.class);
        sessionConfig.addClass(com.valraria.corp.EaxTask.class);
        sessionConfig.addClass(com.valraria.corp.EaxUserAccess.class);
        sessionConfig.addClass(com.valraria.esb.EsbEvent.class);
        sessionConfig.addClass(com.valraria.esb.EsbEventParameter.class);
        sessionConfig.addClass(com.valraria.corp.ESPMONRCP.class);
        sessionConfig.addClass(com.valraria.corp.ISeries.class);
        sessionConfig.addClass(com.valraria.corp.InfoedgeQuota.class);
        sessionConfig.addClass(com.valraria.corp.Location.class);
        sessionConfig.addClass(com.valraria.corp.Login.class);
        sessionConfig.addClass(com.valraria.corp.NightlyLogEntry.class);
        sessionConfig.addClass(com.valraria.corp.O1PCAL.class);
        sessionConfig.addClass(com.valraria.core.virtualmanager.PAPTRANS.class);
        sessionConfig.addClass(com.valraria.corp.PatientFile.class);
        sessionConfig.addClass(com.valraria.corp.PatientFileTransaction.class);
        sessionConfig.addClass(com.valraria.corp.PortalFile.class);
        sessionConfig.addClass(com.valraria.corp.Receipt.class);
        sessionConfig.addClass(com.valraria.corp.rules.Rule.class);
        sessionConfig.addClass(com.valraria.corp.rules.RuleOverride.class);
        sessionConfig.addClass(com.valraria.corp.rules.RuleSet.class);
        sessionConfig.addClass(com.valraria.corp.ScanBatch.class);
        sessionConfig.addClass(com.valraria.corp.ScanBatchExtraData.class);
        sessionConfig.addClass(com.valraria.corp.ScannedImage.class);
        sessionConfig.addClass(com.valraria.corp.ScannedImageView.class);
        sessionConfig.addClass(com.valraria.corp.SecurityToken.class);
        sessionConfig.addClass(com.valraria.corp.SecurityTokenProperty.class);
        sessionConfig.addClass(com.valraria.corp.SingleSignOnSession.class);
        sessionConfig.addClass(com.valraria.corp.rules.Stage.class);
        sessionConfig.addClass(com.valraria.corp.rules.StageTransition.class);
        sessionConfig.addClass(com.valraria.corp.User.class);
        sessionConfig.addClass(com.valraria.corp.rules.UserRole.class);
        sessionConfig.addClass(com.valraria.corp.WorkflowNote.class);
        sessionConfig.addClass(com.valraria.corp.WorkflowNoteType.class);
        sessionConfig.addClass(com.valraria.corp.XmlDescriptor.class);
        sessionConfig.addClass(com.valraria.core.securesend.EAXUserAttributes.class);
        sessionConfig.addClass(com.valraria.core.securesend.SSAudit.class);
        sessionConfig.addClass(com.valraria.core.securesend.SSFile.class);
        sessionConfig.addClass(com.valraria.core.securesend.SSPasswordAudit.class);
        sessionConfig.addClass(com.valraria.core.securesend.SSUser.class);
        sessionConfig.addClass(com.valraria.core.securesend.SSUserToEAXUser.class);
    }
    
}
