package com.valraria.scanning.app.server;

import com.valraria.core.localcacheclient.FileSystemImageProvider;
import com.valraria.scanning.app.client.GetImageResult;
import com.valraria.scanning.rpc.RPCClient;
import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The local cache service HttpImageProvider posts to, for a signed-in user (sess, see SessionFilter):
 * uploadImageData/<batch>/<scan>/<page> stores the body, getImageData/<batch>/<scan>/<page> answers
 * the image or the store's status (404 when missing), both through FileSystemImageProvider.
 */
@Singleton
public class LocalCacheServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Only digit ids match, and every other path gets 404. A number too large for long or int
	 * still fails in the parse below.
	 */
	private static final Pattern ACTION = Pattern.compile("/(uploadImageData|getImageData)/(\\d+)/(\\d+)/(\\d+)");

	@Inject UserContext _userContext;
	/** Built on first use: the store needs the server's aesCryptoConfig. */
	@Inject Provider<FileSystemImageProvider> _store;

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// String.valueOf turns a missing path info into the text "null", which fails the match
		// instead of throwing.
		Matcher m = ACTION.matcher(String.valueOf(request.getPathInfo()));
		if (!m.matches()) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		// The path is checked before the session, so an unknown path gets 404 even without a
		// sign-in.
		if (_userContext.getAuthenticator() == null) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "no session");
			return;
		}
		// The sess that SessionFilter already validated is passed on to the store.
		String sessionId = request.getParameter(RPCClient.PARM_SESSION_ID);
		long batchId = Long.parseLong(m.group(2)), scanId = Long.parseLong(m.group(3));
		int pageNumber = Integer.parseInt(m.group(4));
		if (m.group(1).equals("uploadImageData")) {
			_store.get().uploadImageData(sessionId, batchId, scanId, pageNumber, request.getInputStream().readAllBytes());
		} else {
			GetImageResult result = _store.get().getImageData(sessionId, batchId, scanId, pageNumber);
			// The store's status is sent as given, for example 404 when the image is missing.
			response.setStatus(result.getHttpCode());
			response.getOutputStream().write(result.getBytes());
		}
	}
}
