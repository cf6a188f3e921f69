package com.valraria.scanning.app.server;

import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.model3.guice.bootstrap.LogDirectory;
import net.model3.newfile.File;

/**
 * Keeps the zip LogSender PUTs to /api/uploadLogs in the server's log directory, under client-logs,
 * named like the client's own: logs-<user>-<timestamp>.zip (logs-<timestamp>.zip without a session).
 */
@Singleton
public class LogUploadServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Inject UserContext _userContext;
	@Inject LogDirectory _logDirectory;

	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Without a signed-in user the prefix is empty, giving logs-<timestamp>.zip. User jdoe
		// gives "jdoe-", so logs-jdoe-<timestamp>.zip.
		String user = _userContext.getAuthenticator() == null ? "" : _userContext.getUser().getLoginName() + "-";
		// The request body is written exactly as sent; nothing here checks that it is a zip.
		_logDirectory.get().subDirectory("client-logs").file("logs-" + user + File.getFileSystemCompatibleTimestamp() + ".zip").write(request.getInputStream());
	}
}
