/*
 * Reads deployedge.properties from the configuration directory once, when the singleton is built,
 * and serves typed getters with fallback defaults. If the file exists, it is loaded and each
 * missing key among the encryption flag, encryption password and max memory is appended to the
 * file. If it is absent, a new file holding those three keys is written. Contents are logged
 * before and after any change with the password masked. Every getter reads through get, which
 * falls back to the given default only when a key is absent.
 */
package com.valraria.core.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Properties;
import java.util.UUID;

import net.model3.guice.bootstrap.ConfigurationDirectory;
import net.model3.lang.TimeDuration;
import net.model3.logging.Level;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

@Singleton
public class DeployEdgeProperties
{
	final Logger logger = LoggerHelper.getLogger();

	Properties _properties;
	/**
	 * These key names are shared by the constructor, the default writers and the getters;
	 * cleanUpPdfToTif is only read, never written by the defaults.
	 */
	final String useEncryptionPropertyName = "useImageEncryption";
	final String imageEncryptionPasswordPropertyName = "imageEncryptionPassword";
	final String cleanUpPdfToTifPropertyName = "cleanUpPdfToTif";
	final String maxMemoryPropertyName = "maxMemory";
	final String defaultMaxMemoryValue = "1024m";
	final String fileName = "deployedge.properties";

	@Inject
    private DeployEdgeProperties(ConfigurationDirectory configurationDirectory)
    {
        // marks properties that are missing from an existing file
        String placeHolderValue = "implme";
        File fileHandle = configurationDirectory.get().file(fileName);
        _properties = new Properties();


        if (fileHandle.exists())
        {
            // Set when any key is appended, so the rewritten file is logged once after all three
            // checks.
            boolean updated = false;
            logPropertyFileContents(fileHandle, "Current");
            try
            {
                try (java.io.InputStream in = fileHandle.createInputStream())
                {
                    _properties.load(in);
                }

                // An absent key reads back as the placeholder; a value literally equal to the
                // placeholder is handled the same way and appended again.
                String useEncryption = _properties.getProperty(useEncryptionPropertyName, placeHolderValue);
                String encryptionPassword = _properties.getProperty(imageEncryptionPasswordPropertyName, placeHolderValue);
                String maxMemory = _properties.getProperty(maxMemoryPropertyName, placeHolderValue);

                if (useEncryption.equals(placeHolderValue))
                {
                    updated = true;
                    // Each missing key is written by its own append, so the file is rewritten once
                    // per missing key.
                    addAndWriteProperty(fileHandle, useEncryptionPropertyName, "true");
                }

                if (encryptionPassword.equals(placeHolderValue))
                {
                    updated = true;
                    addAndWriteProperty(fileHandle, imageEncryptionPasswordPropertyName, generateEncryptionPassword());
                }

                if (maxMemory.equals(placeHolderValue))
                {
                    updated = true;
                    addAndWriteProperty(fileHandle, maxMemoryPropertyName, defaultMaxMemoryValue);
                }

                if (updated)
                {
                    logPropertyFileContents(fileHandle, "Updated");
                }
            }
            catch (Exception e)
            {
                // Any read or write failure is rethrown unchecked, so construction of the
                // singleton fails rather than running with partial settings.
                logger.log(Level.WARN, "error reading " + fileHandle, e);
                throw new RuntimeException("error reading " + fileHandle, e);
            }
        }
        else
        {
            setupDefaultDeveloperPropertiesFile(fileHandle);
            logPropertyFileContents(fileHandle, "New");
        }
    }

	private void logPropertyFileContents(File fileHandle, String versionString)
	{
		String fileContents = fileHandle.readText();
        // Only versionString is filled in here; the two {} are left for the logger, so "Current"
        // gives "Current {} = \n{}".
        String rawLogLine = String.format("%s {} = \n{}", versionString);
        // The dot does not match line breaks, so only the password line is masked, for example
        // "imageEncryptionPassword=abc" becomes the starred form.
        String logData = fileContents.replaceAll("imageEncryptionPassword.*=.*", "imageEncryptionPassword=**************");
        logger.debug(rawLogLine, fileName, logData);
	}

    private void setDefaultProperty(StringBuilder fileContents, String propertyName, String propertyValue) {
        _properties.setProperty(propertyName, propertyValue);
        // Keeps the in-memory properties in step with the text being built, with a blank line
        // after each entry.
        fileContents.append(propertyName + "=" + propertyValue + "\n\n");
    }

	private void setupDefaultDeveloperPropertiesFile(File fileHandle)
    {
        logger.debug("no {} found creating one with encryption setup and enabled", fileName);
        StringBuilder fileContents = new StringBuilder();
        String password = generateEncryptionPassword();
        fileContents.append("\n");

        setDefaultProperty(fileContents, useEncryptionPropertyName, "true");
        setDefaultProperty(fileContents, imageEncryptionPasswordPropertyName, password);
        setDefaultProperty(fileContents, maxMemoryPropertyName, defaultMaxMemoryValue);

        fileHandle.write(fileContents.toString());
    }

    private void addAndWriteProperty(File fileHandle, String propertyName, String propertyValue)
    {
        logger.debug("{} is being updated to have {}", fileName, propertyName);
        _properties.setProperty(propertyName, propertyValue);
        // The current file text is reread before every append, so keys added by earlier calls in
        // the same constructor are kept; the leading newline keeps the new entry on its own line.
        fileHandle.write(fileHandle.readText() + "\n" + propertyName + "=" + propertyValue + "\n");
    }

    private String generateEncryptionPassword() {
        UUID uuid = UUID.randomUUID();
        // A random UUID with its four dashes removed leaves 32 hex characters.
        return uuid.toString().replaceAll("-", "");
    }

	private String get(String name, String defaultValue)
	{
		// Only a missing key yields the default; a key present with an empty value returns the
		// empty string.
		String val = _properties.getProperty(name);
		if (val == null)
		{
			return defaultValue;
		}
		return val;
	}

	static int getDefaultThumbnailThreadCount()
	{
	    return Runtime.getRuntime().availableProcessors();
	}

    public int getThumbnailThreadCount()
    {
        // Defaults to the processor count, for example 8 on an eight-core machine.
        int threadCount = getDefaultThumbnailThreadCount();
        try
        {
            // A non-numeric value such as "four" is logged and the processor count is kept.
            threadCount = Integer.parseInt(get("thumbnail.threads", "" + threadCount));
        }
        catch (Exception e)
        {
            logger.warn(e);
        }
        logger.debug ("getThumbnailThreadCount() = " + threadCount);
        return threadCount;
    }

    public String getTiffSplit()
    {
        return get("tiffsplit", "tiffsplit.exe");
    }

	public Boolean getIsLocalTest()
	{
		return Boolean.parseBoolean(get("scanning.isLocalTest", "false"));
	}

	public String getCacheServerUrl()
	{
		return get("CacheServerUrl", "");
	}

	public String getDefaultZoom()
	{
		return get("defaultZoom", "1");
	}

	public Boolean getLogAllSpecs()
	{
		return Boolean.parseBoolean(get("scanning.log.specs", "false"));
	}

	public Boolean getUseClScanners()
	{
		return Boolean.parseBoolean(get("scanning.cl", "true"));
	}

	public Boolean getUseCl2Scanners()
	{
		return Boolean.parseBoolean(get("scanning.cl2", "false"));
	}

	public Boolean getUseJtwain()
	{
		return Boolean.parseBoolean(get("scanning.jtwain", "true"));
	}

	public Integer getHttpSocketTimeout()
	{
		// Unlike the thread count, a non-numeric value here throws NumberFormatException to the
		// caller.
		return Integer.parseInt(get("http.socketTimeout", "30000"));
	}
	public Boolean getUseImageEncryption()
	{
		// The "false" fallback applies only if the key is absent, which the constructor prevents
		// by writing "true" when it is missing.
		return Boolean.parseBoolean(get(useEncryptionPropertyName, "false"));
	}

	public String getImageEncryptionPassword() {
		return get(imageEncryptionPasswordPropertyName, "");
	}

	public Boolean getCleanupPdfToTifConversionFiles()
	{
		return Boolean.parseBoolean(get(cleanUpPdfToTifPropertyName, "true"));
	}

	public Boolean getRequireEaxLoginOnStartup()
	{
		return Boolean.parseBoolean(get("requireEaxLoginOnStartup", "true"));
	}

	public String getLongLivedEaxSessionId()
	{
		return get("longLivedEaxSessionId", "");
	}

	public String getFileName() { return fileName; }

	public TimeDuration getHeartbeatFrequency() {
		// The value is in milliseconds; the default of 60000 is one minute.
		return TimeDuration.fromMilliseconds(Long.parseLong(get("heartbeatFrequency", "60000")));
	}

	public String getTiffConversionProfileName() {
		return get("tiffConversionProfileName", "Stucki-110");
	}

	public Integer getImagePrefetchThreshold()
	{
		// Parsed without a catch, so a malformed value throws NumberFormatException, as in the
		// range getter below.
		return Integer.parseInt(get("imagePrefetchThreshold", "100"));
	}

	public Integer getImagePrefetchRange()
	{
		return Integer.parseInt(get("imagePrefetchRange", "50"));
	}
}
