package com.valraria.scanning.app.server;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.model3.servlet.AbstractHttpFilter;

public class AdministratorOnlyFilter extends AbstractHttpFilter {

  public AdministratorOnlyFilter() {
    super();

  }

  public void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
    chain.doFilter(request, response);

  }

}
