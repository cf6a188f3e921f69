// Stand-in for net.model3.servlet.AbstractHttpFilter (not served by any registry): a javax.servlet Filter base that
// hands HTTP requests to doFilter(HttpServletRequest, HttpServletResponse, FilterChain).
package net.model3.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractHttpFilter implements Filter {
	@Override public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (request instanceof HttpServletRequest && response instanceof HttpServletResponse)
			doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
		else
			chain.doFilter(request, response);
	}

	public abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException;

	@Override public void destroy() {
	}
}
