/*
 * Converts a PDF stream to a TIF by copying it to in.pdf in a fresh working directory, running a
 * command that a subclass builds, and expecting out.tif beside it. Success and failure both come
 * back as a ConvertImageResult carrying the working directory, which the caller should later pass
 * to deleteWorkingDir; cleanup happens only there and only when the config enables it.
 */
package com.valraria.core.localcacheclient;

import com.valraria.scanning.app.client.ConvertImageResult;
import com.valraria.scanning.app.server.ServerAppConfig;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import net.model3.lang.Executor;
import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

public abstract class PdfToTifConverter
{
    private static final Logger logger = LoggerHelper.getLogger();
    private final PdfToTifConfig _config;
    /**
     * SimpleDateFormat is not thread-safe and this instance is shared by all converters and
     * threads, so it is used only while holding its lock.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public PdfToTifConverter(ServerAppConfig serverConfig)
    {
	_config = serverConfig.getPdfToTifConfig();
    }

    /**
     * Builds the shell command line from the input and output file paths and the caller's
     * arguments; it runs with the working directory as the current directory.
     */
    protected abstract String createCommand(File pdfFile, File tifFile, String cmdLineArgs);

    public ConvertImageResult convertPdfToTif(InputStream pdfInputStream, String cmdLineArgs)
    {
	Directory workingDir = null;

	try
	{
	    workingDir = createWorkingDir();

	    File pdfFile = new File(workingDir, "in.pdf");
	    File tifFile = new File(workingDir, "out.tif");

	    logger.debug("pdfFile=" + pdfFile.getCanonicalPath());
	    logger.debug("tifFile=" + tifFile.getCanonicalPath());

	    pdfFile.write(pdfInputStream);

	    String convertCmd = createCommand(pdfFile, tifFile, cmdLineArgs);

	    logger.debug("convertCmd=" + convertCmd);

	    Executor executor = new Executor();

	    executor.setCurrentDirectory(workingDir);
	    executor.setCommandLine(convertCmd);
	    executor.execute();

	    String lastError = executor.getLastError();
	    if (StringX.isNotBlank(lastError))
	    {
		logger.debug("Std Err -> " + lastError);
	    }

	    logger.debug("Std Out -> " + executor.getLastOutput());
	    logger.debug("Exit Code -> " + executor.getLastResult());

	    // A non-zero exit code becomes an exception so the catch below reports failure through the
	    // same result path.
	    if (executor.getLastResult() != 0)
	    {
		throw new RuntimeException("Error running command -- " + executor.getCommandLine());
	    }

	    return new ConvertImageResult(true, tifFile, workingDir);
	}
	catch (Exception e)
	{
	    logger.error("Error converting PDF to TIF file", e);
	    // The working directory may be null here if creating it failed.
	    return new ConvertImageResult(false, null, workingDir);
	}
    }

    public void deleteWorkingDir(ConvertImageResult convertImageResult)
    {
	try
	{
	    // When cleanup is off the directory is kept and a warning is logged on every call.
	    if (_config.getCleanUpAfterConversion())
	    {
		if (convertImageResult.getWorkingDir() != null)
		{
		    convertImageResult.getWorkingDir().deleteTree();
		}
	    }
	    else
	    {
		logger.warn("clean up after conversion turned off. this could cause disk space issues in the future");
	    }
	}
	catch (Exception e)
	{
	    logger.warn("clean up failed for " + convertImageResult.getWorkingDir().getCanonicalPath());
	}
    }

    private Directory createWorkingDir()
    {
	String datePart;
	synchronized (dateFormat)
	{
	    datePart = dateFormat.format(new Date());
	}
	// Names are yyyyMMdd, an underscore and 32 hex characters (a random UUID without its four
	// hyphens), so concurrent conversions do not share a directory.
	String workingDirName = datePart + "_" + UUID.randomUUID().toString().replace("-", "");

	Directory workingDir = new Directory(_config.getTempWorkingDirectory()).subdir(workingDirName);

	logger.debug("workingDir=" + workingDir.getCanonicalPath());

	if (!workingDir.exists())
	{
	    workingDir.makeDirectories();
	}

	return workingDir;
    }
}
