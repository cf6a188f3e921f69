package com.valraria.scanning.app.server;

import com.valraria.corp.Login;
import com.valraria.scanning.rpc.RPCClient;
import com.valraria.util.UserContext;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.java.dev.properties.jdbc.CurrentSession;
import net.java.dev.properties.jdbc.Session;
import net.model3.lang.StringX;
import net.model3.servlet.AbstractHttpFilter;

/**
 * Turns the sess parameter into the signed-in user: the Login row with that id, while still
 * valid, gives the authenticator the UserContext holds for the request, cleared afterwards. A sess
 * naming no valid Login is refused with 401; a request without sess runs with no user (signing in).
 */
@Singleton
public class SessionFilter extends AbstractHttpFilter {

	@Inject UserContext _userContext;

	@Override
	public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
		String sessionId = request.getParameter(RPCClient.PARM_SESSION_ID);
		try {
			// A missing or blank sess passes through with no authenticator, as sign-in calls need.
			if (StringX.isNotBlank(sessionId)) {
				Login login = Login.fetchByPk(sessionId);
				// An expired Login is refused exactly like an unknown id.
				if (login == null || !login.isStillValid()) {
					response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "no valid session " + sessionId);
					return;
				}
				_userContext.setAuthenticator(login.getUser().getAuthenticator());
			}
			chain.doFilter(request, response);
		} finally {
			// Runs after every request, refused ones included, so no user or open ORM session
			// outlives the request.
			_userContext.setAuthenticator(null);
			// false: only an already open session is closed; none is created just to close it.
			Session session = CurrentSession.get(false);
			if (session != null) {
				session.close();
			}
		}
	}
}
