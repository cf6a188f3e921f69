/*
 * Drives LoginPopup against a TestServer seeded from an SQL script. Its token prompt is replaced
 * with scripted answers, and each prompt message is recorded. One test signs in with a token after
 * a bad answer, then checks that an existing session skips the prompt. The other starts from
 * session ids that the server refuses.
 */
package com.valraria.client.tools.login;

import static org.junit.Assert.assertEquals;

import com.valraria.client.tools.SessionIdProvider;
import com.valraria.testsupport.TestServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.model3.guice.DependencyInjector;

import org.junit.ClassRule;
import org.junit.Test;

/** Signing in with a security token against a real server, and the server's session filter. */
public class LoginPopupTest {
	@ClassRule public static final TestServer server = new TestServer("com/valraria/scanning/dao/scanning-rows.sql");

	final List<String> asked = new ArrayList<String>();
	/**
	 * The session id holder comes from the shared injector, so each test sets it before doing
	 * anything else.
	 */
	final SessionIdProvider sessionId = DependencyInjector.getInstance(SessionIdProvider.class);

	/** Runs withValidLogin with a dialog that answers the given tokens in turn, then cancels. */
	String withValidLogin(String... answers) {
		final Iterator<String> tokens = Arrays.asList(answers).iterator();
		LoginPopup popup = new LoginPopup() {
			@Override String askForToken(String message) {
				asked.add(message);
				// Once the scripted answers run out, null is returned, and the popup then ends by
				// cancelling.
				return tokens.hasNext() ? tokens.next() : null;
			}
		};
		DependencyInjector.inject(popup);
		// An array lets the anonymous callback store the outcome; it stays null if no callback has
		// run by the time withValidLogin returns.
		final String[] outcome = new String[1];
		popup.withValidLogin(new LoginPopup.CallBack() {
			@Override public void loggedIn(String id) {
				outcome[0] = id;
			}

			@Override public void cancelled() {
				outcome[0] = "cancelled";
			}
		});
		return outcome[0];
	}

	@Test
	public void aSecurityTokenSignsInAndItsLoginIsTheSession() throws Exception {
		sessionId.set("");
		// The first answer is refused and the popup asks again; the second is accepted with its
		// surrounding spaces removed, hence two prompts.
		assertEquals("TKN0042JDOE1", withValidLogin("NOT-A-TOKEN", " TKN0042JDOE1 "));
		assertEquals(2, asked.size());
		assertEquals("TKN0042JDOE1", sessionId.get());
		assertEquals("TOK U1", server.value("select ESTYP || ' ' || ESUSR from ESPSESSION where ESSES = 'TKN0042JDOE1'"));
		assertEquals("jdoe", DependencyInjector.getInstance(LoginTool.class).getUserLoginName(sessionId.get()));

		asked.clear();
		// With the session already set, the popup signs in without asking.
		assertEquals("TKN0042JDOE1", withValidLogin());
		assertEquals(0, asked.size());
	}

	@Test
	public void unknownOrExpiredSessionsAreRefusedAndTheDialogAsks() throws Exception {
		for (String id : new String[] { "NOSUCHSESSION", "OLD1" }) {
			sessionId.set(id);
			asked.clear();
			assertEquals("cancelled", withValidLogin());
			assertEquals(1, asked.size());
			// A refused id is cleared from the holder.
			assertEquals("", sessionId.get());
		}
	}
}
