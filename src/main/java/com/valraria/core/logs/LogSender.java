/*
 * Builds and uploads a bug-report archive: run gathers files modified within the last day from the
 * log and archives directories, zips them with screenshots of visible windows and an optional
 * note, then PUTs the zip to the server's upload path with the current session id as a query
 * parameter. The temporary zip is deleted after the upload, and every failure surfaces as a
 * RuntimeException for the caller to report.
 */
package com.valraria.core.logs;

import com.valraria.client.tools.ServerUrlProvider;
import com.valraria.client.tools.SessionIdProvider;
import com.valraria.client.tools.login.LoginTool;
import com.google.inject.Inject;

import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import net.model3.chrono.DateOnly;
import net.model3.chrono.DateTime;
import net.model3.collections.SetX;
import net.model3.guice.bootstrap.LogDirectory;
import net.model3.io.IOHelper;
import net.model3.lang.StringX;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.net.UrlX;
import net.model3.newfile.Directory;
import net.model3.newfile.File;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PutMethod;

public class LogSender
{
    public final static String Path = "/api/uploadLogs";

    private final static Logger logger = LoggerHelper.getLogger();

    String _message;

    DateOnly _today = new DateOnly();
    /**
     * Filled by gather and read by createTempZipFile, so gather must run before send.
     */
    Set<File> _logFiles = SetX.create();

    @Inject
    ServerUrlProvider _serverUrlProvider;

    @Inject
    SessionIdProvider _sessionIdProvider;

    @Inject
    LoginTool _loginTool;

    @Inject
    LogDirectory _logDirectory;

    /**
     * Private and injected, so instances come from the injector with all providers set.
     */
    @Inject
    private LogSender()
    {
    }

    public void run()
    {
	logger.debug("started");

	gather(_logDirectory.get());
	gather(LogDirectory.getArchivesDir(_logDirectory));
	send();

	logger.debug("completed");
    }

    void gather(Directory dir)
    {
	// Selection uses last-modified time alone, not the date in the file name.
	final DateTime cutoff = new DateTime().addDays(-1);

	List<File> files = dir.files();
	for (File logFile : files)
	{
	    if (logFile.getLastModified().after(cutoff))
	    {
		_logFiles.add(logFile);
	    }
	}
    }

    String getUsername()
    {
	// With no session id there is no user name, and the zip name falls back to
	// logs-<timestamp>.zip.
	if (StringX.isNotBlank(_sessionIdProvider.get()))
	{
	    return _loginTool.getUserLoginName(_sessionIdProvider.get());
	}
	else
	{
	    return null;
	}
    }

    File createTempZipFile()
    {
	try
	{
	    // One buffer is reused for copying every log file into the zip.
	    byte[] buffer = new byte[8192];

	    String username = getUsername();

	    File zipfile = new File("logs-" + (username == null ? "" : username + "-") + File.getFileSystemCompatibleTimestamp() + ".zip");
	    ZipOutputStream out = new ZipOutputStream(zipfile.createOutputStream());

	    for (File logFile : _logFiles)
	    {
		FileInputStream in = logFile.createInputStream();
		// add ZIP entry to output stream
		out.putNextEntry(new ZipEntry(logFile.getName()));
		// transfer bytes from the file to the ZIP file
		int len;
		while ((len = in.read(buffer)) != -1)
		{
		    out.write(buffer, 0, len);
		}
		// complete the entry
		in.close();
		out.closeEntry();

	    }
	    loadScreenShots(out);

	    // This zero-length entry keeps the archive valid when there are no logs and no visible
	    // windows, since ZipOutputStream refuses to finish with no entries.
	    out.putNextEntry(new ZipEntry("empty"));
	    out.write("".getBytes());
	    out.closeEntry();

	    // The note is written only when setMessage supplied non-null text, encoded with the
	    // platform charset.
	    if (_message != null)
	    {
		out.putNextEntry(new ZipEntry("notes.txt"));
		out.write(_message.getBytes());
		out.closeEntry();
	    }

	    // complete the ZIP file
	    out.close();

	    return zipfile;
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
    }

    void send()
    {
	HttpClient client = new HttpClient();
	File fileToSend = createTempZipFile();
	// Marked for deletion at exit as a backup to the delete in finally.
	fileToSend.asFile().deleteOnExit();
	FileInputStream zipIn = null;

	try
	{
	    UrlX url = _serverUrlProvider.get().subPath(Path);
	    PutMethod method = new PutMethod(url.toString() + "?sess=" + _sessionIdProvider.get());
	    zipIn = fileToSend.createInputStream();
	    method.setRequestEntity(new InputStreamRequestEntity(zipIn));
	    logger.debug("sending {} to {}", fileToSend, method.getURI());
	    client.executeMethod(method);
	    // The body is read before the status check so it can be logged with a failure.
	    String responseBody = IOHelper.readFully(new InputStreamReader(method.getResponseBodyAsStream()));
	    // A non-200 status is logged and thrown, so the UI reports the failure.
	    if (method.getStatusCode() != 200)
	    {
		logger.error("unable to upload logs\n{} - {}\n{}", method.getStatusCode(), method.getStatusText(), responseBody);
		throw new RuntimeException("unable to upload logs: " + method.getStatusCode() + " - " + method.getStatusText());
	    }
	}
	catch (Exception e)
	{
	    throw new RuntimeException(e);
	}
	finally
	{
	    try
	    {
		if (zipIn != null)
		{
		    zipIn.close();
		}
		fileToSend.delete();
	    }
	    catch (Exception ex)
	    {
		// ignored, the file is also marked for deletion on exit
	    }
	}
    }

    void setMessage(String message)
    {
	_message = message;
    }

    /**
     * Paints each visible window into an image of its size and adds it as window1.png, window2.png
     * and so on; the counter advances when an entry is started, and a failure writing one image is
     * logged while the rest continue.
     */
    private void loadScreenShots(ZipOutputStream out)
    {
	int i = 1;
	for (Window frame : Window.getWindows())
	{
	    if (frame.isVisible())
	    {
		BufferedImage image = new BufferedImage(frame.getWidth(), frame.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D graphics2D = image.createGraphics();
		frame.paint(graphics2D);
		graphics2D.dispose();
		try
		{
		    out.putNextEntry(new ZipEntry("window" + (i++) + ".png"));
		    ImageIO.write(image, "png", out);
		    out.closeEntry();
		}
		catch (Exception e)
		{
		    logger.warn(e);
		}
	    }
	}
    }
}
