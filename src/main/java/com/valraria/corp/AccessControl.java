/*
 * Lists the gates that control access to screens. Some gates carry a task id suffix, a description
 * and one launch target, set by one of three constructors. The target is a jsx session method, an
 * editor class, or a URL with a new-window flag. allowAccess first settles the cases that need no
 * user, then lets administrators through, then checks roles. Last, it looks up an EaxUserAccess
 * row keyed by user or group id and task id.
 */
package com.valraria.corp;

import com.valraria.corp.rules.UserRole;
import com.valraria.scanning.app.server.SecurityTokenAuthenticator;

import net.java.dev.properties.jdbc.CurrentSession;

public enum AccessControl {
    AdministratoryOnly,
    WorkflowDotCom,
    Public,
    LoggedInUser,
    SecurityToken,
    ShowPatientFileInfo,
    /**
     * The Class argument selects the constructor that stores _clazz, which getDmdaClass returns.
     */
    ISeriesEditor("ISERIES", ISeries.class, "iSeries Table Editor"),
    StageXWalk("STAGEXW", "newStageEditor", "Stage X-Ref Editor"),
    WorkflowRulesEditor("RULES", "newRuleSetsEditor", "Workflow Rules Editor"),
    EsbConfigurator("ESBCFG", "newEsbConfigurator", "ESB Configurator"),
    ScanSearch("SEARCH", "newScanSearch", "Detail Scan Search"),
    ScanningMenu("MENU", "Scanning Server Menu", "/index.html?dev=true&tabs=true", true);
    
    private AccessControl() {
    }
    
    private AccessControl(String taskIdSuffix, String jsxSessionMethod, String description) {
        _taskIdSuffix = taskIdSuffix;
        _jsxSessionMethod = jsxSessionMethod;
        _description = description;
    }

    private AccessControl(String taskIdSuffix, Class<?> clazz, String description) {
        _taskIdSuffix = taskIdSuffix;
        _clazz = clazz;
        _description = description;
    }
    
    private AccessControl(String taskIdSuffix, String description, String url, boolean newWindow) {
        _taskIdSuffix = taskIdSuffix;
        _description = description;
        _url = url;
        _newWindow = newWindow;
    }
    
    private String _taskIdSuffix;
	private String _jsxSessionMethod;
	private String _description;
	private String _url;
	private Class<?> _clazz;
    private boolean _newWindow = false;
    
	public String getJsxSessionMethod() {
		return _jsxSessionMethod;
	}
	
	public String getTaskIdSuffix() {
		return _taskIdSuffix;
	}
	
	/**
	 * For ISeriesEditor this gives SCN_ISERIES. Constants built with the no-argument constructor
	 * have a null suffix, so the concatenation yields SCN_null.
	 */
	public String getTaskId() {
		return "SCN_" + getTaskIdSuffix();
	}
	
	public String getDescription() {
	    return _description;
	}
	
	public Class<?> getDmdaClass() {
		return _clazz;
	}
	
	public boolean allowAccess(final User user, final Authenticator authenticator) {
		if (this == AccessControl.Public) {
			return true;
		} else if (this == AccessControl.SecurityToken) {
			return authenticator instanceof SecurityTokenAuthenticator;			
		}
		if (user == null) {
			return false;

		} else if (authenticator.isAdministrator()) {
			return true;
		} else if (this == AccessControl.AdministratoryOnly) {
			return authenticator.isAdministrator();
			
		} else if (this == AccessControl.WorkflowDotCom) {
		    return user.roles.contains(UserRole.Workflow.get());

		} else if (this == AccessControl.LoggedInUser) {
			return user != null;

		} else {
		    EaxUserAccess eaxUserAccess;
			// A user in a group is looked up by the group's id instead of their own, so the
			// group's access row decides.
			if (user.group.get() == null) {
			    eaxUserAccess = CurrentSession.get().fetchByPK(EaxUserAccess.class, user.id.get(), getTaskId());
			} else {
                eaxUserAccess = CurrentSession.get().fetchByPK(EaxUserAccess.class, user.group.get().id.get(), getTaskId());
			}
			return eaxUserAccess != null;
		}
	}

    public boolean getNewWindow() {
        return _newWindow;
    }

    public String getUrl() {
        return _url;
    }

	
}
