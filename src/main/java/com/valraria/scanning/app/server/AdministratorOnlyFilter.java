/*
 * Servlet filter that passes a request on only when the current authenticator reports an
 * administrator, and answers every other request with 403 Forbidden.
 */
package com.valraria.scanning.app.server;

import com.valraria.corp.Authenticator;
import com.valraria.util.UserContext;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.model3.guice.DependencyInjector;
import net.model3.servlet.AbstractHttpFilter;

public class AdministratorOnlyFilter extends AbstractHttpFilter {

  public AdministratorOnlyFilter() {
    super();

  }

  public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
    Authenticator authenticator = DependencyInjector.getInstance(UserContext.class).getAuthenticator();
    // A missing authenticator counts as not an administrator.
    if (authenticator == null || !authenticator.isAdministrator()) {
      response.sendError(HttpServletResponse.SC_FORBIDDEN, "administrators only");
      // Returning here stops the chain, so nothing after this filter sees the request.
      return;
    }
    chain.doFilter(request, response);

  }

}
