package com.valraria.client.tools.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.valraria.client.tools.http.ServerUnavailableException;
import com.valraria.client.tools.login.NotAuthorizedException;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class RPCStatusCheckerTest {

	@Test
	public void httpStatusesBecomeTheExceptionsTheClientHandles() {
		RPCStatusChecker checker = new RPCStatusChecker();
		checker.processHttpStatus(204, null);
		int[] statuses = { 401, 500, 404 };
		Class<?>[] expected = { NotAuthorizedException.class, ServerUnavailableException.class, RPCException.class };
		for (int i = 0; i < statuses.length; i++) {
			try {
				checker.processHttpStatus(statuses[i], " no valid session \n".getBytes(StandardCharsets.UTF_8));
				fail("status " + statuses[i]);
			} catch (RuntimeException e) {
				assertEquals(expected[i], e.getClass());
				assertEquals("HTTP status " + statuses[i] + " - no valid session", e.getMessage());
			}
		}
	}
}
