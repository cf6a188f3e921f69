/*
 * Holds the server's settings as fields with built-in defaults, filled from server.xml in the
 * configuration directory. The injected constructor loads that file into this instance, then
 * passes a default-constructed instance to saveSample. Most getters return a field unchanged. A
 * few derive values: _useProdDataSource selects the database config, which in turn drives
 * usingDeveloperDatabase and getEnterpriseDatabaseId. Some getters build Directory or TimeOnly
 * objects from the stored strings.
 */
package com.valraria.scanning.app.server;

import com.valraria.core.crypto.AESCryptoConfig;
import com.valraria.core.hermes.HermesConfig;
import com.valraria.core.localcacheclient.LoomConfig;
import com.valraria.core.localcacheclient.PdfToTifConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.model3.chrono.TimeOnly;
import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.lang.StringX;
import net.model3.lang.TimeDuration;
import net.model3.newfile.Directory;
import net.model3.newfile.File;
import net.model3.xstream.XmlSerializableConfig;

/**
 * Guice creates one instance per injector, so server.xml is read once and every consumer shares
 * the same values.
 */
@Singleton
public class ServerAppConfig extends XmlSerializableConfig {
	/**
	 * Designate a separate configuration for this application
	 */
	String _configName = "";

	boolean _startEsbDirectListeners = false;

	boolean _esbJdbcLogging = false;

	boolean _mockISeriesMode = false;

	String _serverUrl = "https://scan.scanning-app.example/";

	boolean _mobidashModelDiskCache = false;
	TimeDuration _mobidashModelRefreshRate = new TimeDuration("1 minute");

	String _eaxUrl = "https://eax.scanning-app.example/";
	String _eaxLoginDomain = "AHS";
	String _cacheServerUid = null;
	boolean _useProdDataSource = false;

	String _portalFilesDirectory = "./portal-files";

	/**
	 * Parsed by getInfoedgeEmailNotificationProcessTime; the null default makes that getter return
	 * null.
	 */
	String _infoedgeEmailNotificationProcessTime = null;

	DatabaseConfig _prodDatabaseConfig = new DatabaseConfig(
			"jdbc:log4jdbc:as400://ead0001;naming=system;libraries=EAD0001,EAX_PF010,EAX_PB010;date format=usa;errors=full");
	DatabaseConfig _testDatabaseConfig = new DatabaseConfig(
			"jdbc:log4jdbc:as400://ead6001;naming=system;libraries=EAD6001,EAX_PF010T,EAX_PB010;date format=usa;errors=full");

	DatabaseConfig _jiraDatabaseConfig = new DatabaseConfig(
			"jdbc:log4jdbc:postgresql://172.28.26.143:5432/jiradb2");

	TimeDuration _secondLevelCacheTimeout = new TimeDuration("10 minutes");
	int _secondLevelCacheMaxEntries = 5000;

	String _imageCacheDirectory = "./encrypted-ahs-scanned-images/";

	/**
	 * Null unless server.xml sets it, so callers of getImageIncrementalDirectory must handle null.
	 */
	String _imageIncrementalDirectory = null;

	String _dataQueueEventDirectory = "./ahs-esb-events/";
	/**
	 * Not set from the path directly; getDataQueueEventDirectory builds it on first use and caches
	 * it, so the path string is read only once.
	 */
	Directory _dataQueueEventDirectoryImpl;

	TimeDuration _sessionNoUpdateWindow = new TimeDuration("5 minutes");

	String _upStreamServerUrl = "";

	/**
	 * Value of super user security token. 
	 * ***DONT LOG THIS value***
	 */
	String _superUserToken = "";

	StickiesConfig _stickiesConfig = new StickiesConfig();
	String _infoedgeDataLibrary = "GLEN";

	boolean _useImageEncryption = false;
	/**
	 * Stays null unless server.xml supplies it, and getAESCryptoConfig passes that null on.
	 */
	AESCryptoConfig _aesCryptoConfig = null;
	
	LoomConfig _loomConfig = new LoomConfig();
	EmailConfig _emailConfig = new EmailConfig();
	PdfToTifConfig _pdfToTifConfig = new PdfToTifConfig();
	
	boolean _isFileExchangeReadOnly = false;
	
	DeployEdgeDirectConfig _directConfig = new DeployEdgeDirectConfig();
	EsbConfig _esbConfig = new EsbConfig();

	DeployEdgeConfig _deployEdgeConfig = new DeployEdgeConfig();
	
	HermesConfig _hermesConfig = new HermesConfig();
	String _qubesServerUrl = "https://infoedge-bi.scanning-app.example";
	String _conversionServerUrl = null;
	
	/**
	 * Leaves every field at its default; the injected constructor uses such an instance as the
	 * argument to saveSample.
	 */
	public ServerAppConfig() {
	}

	@Inject
	public ServerAppConfig(ConfigurationDirectory configdir) {
		// Fills this instance's fields from server.xml before any getter is used.
		load(new File(configdir.get(), "server.xml"));
		saveSample(new ServerAppConfig());
	}

	public boolean usingDeveloperDatabase() {
		// Looks for the ":as400:" fragment in whichever URL getDatabaseConfig picks. Both default
		// URLs contain it, so this returns false unless server.xml changes the selected URL.
		return getDatabaseConfig().getUrl().contains(":as400:") == false;
	}

	public boolean mockISeriesMode() {
		return _mockISeriesMode;
	}

	public String getEaxUrl() {
		return _eaxUrl;
	}

	public DatabaseConfig getDatabaseConfig() {
		// The one switch between the two database configs; getEnterpriseDatabaseId follows the
		// same flag, so the two stay consistent.
		if (_useProdDataSource)
			return getProdDatabaseConfig();
		return getTestDatabaseConfig();
	}

	public Directory getDataQueueEventDirectory() {
		// Built lazily from _dataQueueEventDirectory; later calls return the same Directory
		// object.
		if (_dataQueueEventDirectoryImpl == null)
			_dataQueueEventDirectoryImpl = new Directory(_dataQueueEventDirectory);
		return _dataQueueEventDirectoryImpl;
	}

	public String getImageCacheDirectory() {
		return _imageCacheDirectory;
	}

	/**
	 * @return the _imageIncrementalDirectory
	 */
	public String getImageIncrementalDirectory() {
		return _imageIncrementalDirectory;
	}

	/**
	 * @return the serverUrl
	 */
	public String getServerUrl() {
		return _serverUrl;
	}

	public TimeDuration getSecondLevelCacheTimeout() {
		return _secondLevelCacheTimeout;
	}

	public int getSecondLevelCacheMaxEntries() {
		return _secondLevelCacheMaxEntries;
	}

	public String getEaxLoginDomain() {
		return _eaxLoginDomain;
	}

	public TimeDuration getSessionNoUpdateWindow() {
		return _sessionNoUpdateWindow;
	}

	public DatabaseConfig getProdDatabaseConfig() {
		return _prodDatabaseConfig;
	}

	public DatabaseConfig getTestDatabaseConfig() {
		return _testDatabaseConfig;
	}

	public boolean useProdDataSource() {
		return _useProdDataSource;
	}

	public boolean getEsbJdbcLogging() {
		return _esbJdbcLogging;
	}

	public Directory getPortalFilesDirectory() {
		// Unlike the data queue directory, this builds a new Directory on every call.
		return new Directory(_portalFilesDirectory);
	}

	public String getEnterpriseDatabaseId() {
		// Returns "0001" when the production data source is selected and "6001" otherwise.
		if (useProdDataSource())
			return "0001";
		return "6001";
	}

	public String getUpStreamServerUrl() {
		return _upStreamServerUrl;
	}

	public String getPatientPortalCustomDirectory() {
		// Appends the fixed subfolder to the image cache path as plain text, without normalizing
		// separators.
		return getImageCacheDirectory() + "/patient-portal-images/";
	}

	public String getSuperUserToken() {
		return _superUserToken;
	}

	public boolean getStartEsbDirectListeners() {
		return _startEsbDirectListeners;
	}

	public TimeOnly getInfoedgeEmailNotificationProcessTime() {
		// A null or blank setting yields null; any other text is handed to TimeOnly, whose parsing
		// decides which formats are accepted.
		if (StringX.isNotBlank(_infoedgeEmailNotificationProcessTime)) {
			return new TimeOnly(_infoedgeEmailNotificationProcessTime);
		}
		return null;
	}

	public StickiesConfig getStickiesConfig() {
		// Restores the default when the loaded file set this to null, so callers never receive
		// null.
		if (_stickiesConfig == null)
			_stickiesConfig = new StickiesConfig();
		return _stickiesConfig;
	}


	public boolean getMobidashModelDiskCache() {
		return _mobidashModelDiskCache;
	}

	public TimeDuration getMobidashModelRefreshRate() {
		return _mobidashModelRefreshRate;
	}

	public DatabaseConfig getJiraDatabaseConfig() {
		return _jiraDatabaseConfig;
	}

	public String getInfoedgeDataLibrary() {
		return _infoedgeDataLibrary;
	}

	public String getConfigName() {
		return _configName;
	}

	public String getCacheServerUid() {
		return _cacheServerUid;
	}

	public AESCryptoConfig getAESCryptoConfig() {
		return _aesCryptoConfig;
	}

	public boolean getUseImageEncryption() {
		return _useImageEncryption;
	}

	public LoomConfig getLoomConfig() {
		return _loomConfig;
	}

	public EmailConfig getEmailConfig() {
	    return _emailConfig;
    }

	public PdfToTifConfig getPdfToTifConfig() {
	    return _pdfToTifConfig;
    }

	public DeployEdgeDirectConfig getDeployEdgeDirectConfig() {
	    return _directConfig;
    }

	public EsbConfig getEsbConfig() {
	    return _esbConfig;
    }

	public boolean getIsFileExchangeReadOnly() {
	    return _isFileExchangeReadOnly;
    }

	public DeployEdgeConfig getDeployEdgeConfig() {
		return _deployEdgeConfig;
	}

	/**
	 * @return the _hermesConfig
	 */
	public HermesConfig getHermesConfig() {
		return _hermesConfig;
	}

	public String getQubesServerUrl() {
		return _qubesServerUrl;
	}

	public String getConversionServerUrl() {
		return _conversionServerUrl;
	}
	
	
	
}
