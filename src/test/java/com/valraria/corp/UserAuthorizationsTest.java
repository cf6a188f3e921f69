/*
 * Seeds a test database with two companies, their divisions and locations (one inactive), roles,
 * and users including a group with one member. Authorization rows carry CDL values that join
 * company, division and location codes. The tests check the administrator-only filter, a security
 * token for an unknown user, which AccessControl entries each user may open, and the companies,
 * divisions and locations a user's CDL rows allow. They also check what a group member inherits,
 * the default quota and who counts as a colleague.
 */
package com.valraria.corp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valraria.corp.cdl.CDLFactory;
import com.valraria.corp.rules.UserRole;
import com.valraria.scanning.app.server.AdministratorOnlyFilter;
import com.valraria.scanning.app.server.SecurityTokenAuthenticator;
import com.valraria.testsupport.TestDatabase;
import com.valraria.util.UserContext;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletResponse;

import net.java.dev.properties.jdbc.CurrentSession;

import net.model3.collections.SetX;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/** What a user may open and which companies, divisions and locations a user may see. */
public class UserAuthorizationsTest {
	@Rule public TestDatabase db = new TestDatabase();

	@Before
	public void seed() throws Exception {
		db.update("insert into ESPCMP (ICSTS, ICCMP, ICNAM) values ('A', 'PBMS', 'PB Medical'), ('A', 'PORT', 'Portland')");
		db.update("insert into ESPDIV (ECSTS, ECCMP, ECDIV, ECNAMD) values ('A', 'PBMS', 'SPAR', 'Sparks'), "
				+ "('A', 'PBMS', 'RENO', 'Reno'), ('A', 'PORT', 'BENN', 'Bennett'), ('A', 'PORT', 'SALE', 'Salem')");
		db.update("insert into ESPLOC (EFSTS, EFCMP, EFDIV, EFLOS, EFNAML) values ('A', 'PBMS', 'SPAR', 'MAIN', 'Sparks'), "
				+ "('A', 'PBMS', 'RENO', 'EAST', 'Reno east'), ('A', 'PBMS', 'RENO', 'WEST', 'Reno west'), "
				+ "('I', 'PBMS', 'RENO', 'OLD', 'Closed'), ('A', 'PORT', 'BENN', 'OR1', 'OR 1'), ('A', 'PORT', 'SALE', 'S1', 'Salem')");
		db.update("insert into ESPROLE (EWSTS, EWROLE, EWRLDS) values ('A', 'ADM', 'Administrator'), ('A', 'WFL', 'Workflow')");
		// U0GRID names a user's group: one member points at CLERKS, and every other user has none.
		db.update("insert into EHUSER (U0INTN, U0USER, U0DESC, U0GRID) values ('JDOE', 'jdoe', 'Jane Doe', ''), "
				+ "('BOSS', 'boss', 'Boss', ''), ('CLERKS', 'clerks', 'Clerk group', ''), ('AMY', 'amy', 'Amy', 'CLERKS'), "
				+ "('SAM', 'sam', 'Sam', '')");
		// JDOE: all of PBMS, one PORT location, and an authorization for a company that does not exist
		db.update("insert into EHBEXR (U1INTN, U1BENT, U1XFVA) values ('JDOE', 'CDL', 'PBMS'), ('JDOE', 'CDL', 'PORTBENNOR1'), "
				+ "('JDOE', 'CDL', 'GONE'), ('BOSS', 'ROLE', 'ADM'), ('CLERKS', 'CDL', 'PORTSALE'), ('AMY', 'ROLE', 'WFL'), "
				+ "('SAM', 'CDL', 'PORTSALES1')");
		db.update("insert into XXTASK (XTTASK) values ('SCN_SEARCH'), ('SCN_RULES')");
		db.update("insert into EHUSAC (U2INTN, U2TASK, U2TKSQ) values ('JDOE', 'SCN_SEARCH', 1), ('CLERKS', 'SCN_RULES', 1)");
		// One task name has a trailing space, and getIfsFileRoles returns it trimmed.
		db.update("insert into EHTSEC (TSINTN, TSTASK) values ('CLERKS', 'IFS_SCANS '), ('AMY', 'IFS_OWN')");
	}

	/**
	 * Each bean's primary key goes into a sorted set as text, so a division gives [PBMS, SPAR].
	 */
	private static Set<String> keys(Iterable<? extends BaseBusinessBean<?>> beans) {
		Set<String> keys = new TreeSet<String>();
		for (BaseBusinessBean<?> bean : beans)
			keys.add(Arrays.toString(bean.getPrimaryKey()));
		return keys;
	}

	@Test
	public void administratorOnlyPagesAreRefusedToOtherUsers() throws Exception {
		List<Integer> refused = new ArrayList<Integer>();
		// A proxy stands in for the response: a sendError call records its status code, and every
		// other method does nothing and returns null.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> {
					if (method.getName().equals("sendError"))
						refused.add((Integer) args[0]);
					return null;
				});
		UserContext context = db.injector().getInstance(UserContext.class);
		List<String> passed = new ArrayList<String>();
		for (String login : new String[] { "jdoe", "boss" }) {
			// The authenticator is set on the shared UserContext before each call, since the
			// filter gets no request.
			context.setAuthenticator(User.fetchByLogin(login).getAuthenticator());
			// The chain records a login only when the filter lets the call through.
			new AdministratorOnlyFilter().doFilter(null, response, (request, ignored) -> passed.add(login));
		}
		assertEquals(Arrays.asList("boss"), passed);
		// The other user was refused once, with 403.
		assertEquals(Arrays.asList(403), refused);
	}

	@Test
	public void aSecurityTokenOfNoStoredUserHasNoRights() {
		SecurityToken token = new SecurityToken();
		token.division.set(CurrentSession.get().fetchByPK(Division.class, "PBMS", "SPAR"));
		// A user id that has no EHUSER row.
		token.userId.set("GHOST");
		SecurityTokenAuthenticator ghost = new SecurityTokenAuthenticator(token);
		// The token has neither the administrator role nor access to all users.
		assertFalse(ghost.hasRole(UserRole.Administrator.get()) || ghost.canAccessAllInfoEdgeUsers());
		assertTrue(ghost.getIfsFileRoles().isEmpty());
	}

	@Test
	public void allowAccessFollowsRolesAndTaskRowsOfTheUserOrItsGroup() {
		User jdoe = User.fetchByLogin("jdoe"), amy = User.fetchByLogin("amy"), boss = User.fetchByLogin("boss");
		assertTrue(AccessControl.ScanSearch.allowAccess(jdoe, jdoe.getAuthenticator()));
		assertFalse(AccessControl.WorkflowRulesEditor.allowAccess(jdoe, jdoe.getAuthenticator()));
		// a user in a group is checked by the group's tasks only
		assertTrue(AccessControl.WorkflowRulesEditor.allowAccess(amy, amy.getAuthenticator()));
		assertFalse(AccessControl.ScanSearch.allowAccess(amy, amy.getAuthenticator()));
		assertTrue(AccessControl.WorkflowDotCom.allowAccess(amy, amy.getAuthenticator()));
		assertFalse(AccessControl.WorkflowDotCom.allowAccess(jdoe, jdoe.getAuthenticator()));
		assertTrue(AccessControl.EsbConfigurator.allowAccess(boss, boss.getAuthenticator()));
		// Public admits even a missing user; LoggedInUser needs one.
		assertTrue(AccessControl.Public.allowAccess(null, null));
		assertFalse(AccessControl.LoggedInUser.allowAccess(null, null));
		// The user's own authenticator does not pass the SecurityToken entry.
		assertFalse(AccessControl.SecurityToken.allowAccess(jdoe, jdoe.getAuthenticator()));
	}

	@Test
	public void companyDivisionAndLocationAuthorizationsGiveTheAllowedCompaniesDivisionsAndLocations() {
		User jdoe = User.fetchByLogin("jdoe");
		assertEquals(2, jdoe.authorizations.size()); // GONE is no company and is dropped
		// PORT is allowed through the one PORT location, while only PBMS is authorized explicitly,
		// as checked below.
		assertEquals(SetX.create("[PBMS]", "[PORT]"), keys(jdoe.allowedCompanies.get()));
		// Both PBMS divisions, plus the division that holds the PORT location.
		assertEquals(SetX.create("[PBMS, SPAR]", "[PBMS, RENO]", "[PORT, BENN]"), keys(jdoe.allowedDivisions.get()));
		assertEquals(5, jdoe.allowedLocations.size()); // the four of PBMS (one inactive) and PORT/BENN/OR1
		Company pbms = Company.fetchByPk("PBMS");
		assertEquals(SetX.create("[PBMS]"), keys(jdoe.getExplicitlyAuthorizedCompanies()));
		List<Division> divisions = jdoe.getAuthorizedDivisions(pbms);
		assertEquals("Reno", divisions.get(0).name.get()); // sorted by name
		assertEquals(2, jdoe.getAuthorizedLocations(divisions.get(0)).size()); // the inactive location is left out
		// A location under the explicitly authorized company.
		assertTrue(jdoe.isAuthorizedTo(CDLFactory.get().getCDL("PBMS", "RENO", "EAST")));
		// This user has only a PORT/BENN location; the SALE division appears only in the group's
		// rows.
		assertFalse(jdoe.isAuthorizedTo(CDLFactory.get().getCDL("PORT", "SALE", null)));
		assertNull(CDLFactory.get().getCDL("").getDatabaseId()); // the root names no company
	}

	@Test
	public void aGroupMemberInheritsTheGroupsAuthorizationsAndFileRoles() {
		User amy = User.fetchByLogin("amy");
		// Only the group's division: the member has a role row but no CDL row of its own.
		assertEquals(SetX.create("[PORT, SALE]"), keys(amy.allowedDivisions.get()));
		// task rows of both tables, the user's and the group's, trimmed
		assertEquals(SetX.create("IFS_OWN", "IFS_SCANS", "SCN_RULES"), amy.getIfsFileRoles());
	}

	@Test
	public void aUserWithNoQuotaRowHasTheDefaultOf50Megabytes() {
		// No quota row is seeded for this user.
		assertEquals(Integer.valueOf(50), User.fetchByLogin("jdoe").getInfoedgeQuota().getQuotaInMegs());
	}

	@Test
	public void colleaguesShareAnAuthorization() {
		// The only other user with a CDL row inside the group's PORT/SALE division.
		assertEquals(SetX.create("[SAM]"), keys(User.fetchByLogin("clerks").getColleagues()));
		// colleagues are found through the user's own CDL entities, not the group's
		assertTrue(User.fetchByLogin("amy").getColleagues().isEmpty());
	}
}
