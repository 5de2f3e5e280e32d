/*
 * Fills the login database once for the class and logs in through JaasLogin, checking the
 * principals the module puts into the Subject and the LoginException type and text for each
 * refused login. The admin account is in group 7, whose enabled and disabled role rows combine
 * with the account's own rows to give the Roles group. joe has a valid password but no group and
 * fails later, at the licence check.
 */
package com.braritro.framework.login.jboss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.Principal;
import java.security.acl.Group;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.jboss.JaasLogin;

/** Job L1: JAAS login through PowerProLoginModule on a database filled here. */
public class PowerProLoginModuleTest {

    @BeforeClass
    public static void fillDatabase() throws Exception {
        try (Connection conn = JaasLogin.database(); Statement st = conn.createStatement()) {
            // Accounts 1 (admin) and 2 (joe); roles 1 to 4 are named A to D.
            st.execute("insert into base_account values (1, 0, 'admin', 'secret', 1), (2, 0, 'joe', 'joepw', 1)");
            st.execute("insert into base_roles values (1, 0, 'A'), (2, 0, 'B'), (3, 0, 'C'), (4, 0, 'D')");
            st.execute("insert into base_groups values (7, 0)");
            st.execute("insert into base_account_groups values (1, 0, 7, 0)");
            st.execute("insert into base_group_en_role values (7, 0, 2, 0), (7, 0, 3, 0), (7, 0, 4, 0)");
            st.execute("insert into base_group_dis_role values (7, 0, 3, 0)");
            st.execute("insert into base_account_enabled_role values (1, 0, 1, 0)");
            st.execute("insert into base_account_disabled_role values (1, 0, 4, 0)");
        }
    }

    @Test
    public void adminGetsGroupRolesLessDisabledPlusOwnRoles() throws Exception {
        Subject subject = JaasLogin.login("admin", "secret");
        Set<String> names = new TreeSet<>();
        Set<String> roles = new TreeSet<>();
        for (Principal p : subject.getPrincipals()) {
            names.add(p.getName());
            // Role names come only from the Group principal named Roles; other principals, such as
            // the user name, go only into names.
            if (p instanceof Group && p.getName().equals("Roles"))
                for (Principal r : Collections.list(((Group) p).members()))
                    roles.add(r.getName());
        }
        assertTrue(names.contains("admin"));
        // groups give B, C, D, less C disabled for the group; the account adds A and disables D
        assertEquals(Set.of("A", "B"), roles);
    }

    @Test
    public void wrongPasswordAndUnknownUserFail() throws Exception {
        assertLoginFails("admin", "wrong", FailedLoginException.class, "Password invalid");
        // ddb is exempt from the licence check but has no account row
        assertLoginFails("ddb", "secret", FailedLoginException.class, "No matching username found in Principals");
    }

    @Test
    public void nonExemptUserStopsAtLicenceCheck() throws Exception {
        // The password matches account 2, so the failure comes after the password check.
        assertLoginFails("joe", "joepw", LoginException.class, "LicenseException");
    }

    /**
     * Fails unless login throws exactly the given LoginException class with a message containing
     * the text; the message is the assertion text, so a mismatch shows it.
     */
    private static void assertLoginFails(String user, String password, Class<?> type, String text) throws Exception {
        try {
            JaasLogin.login(user, password);
            fail(user + " logged in");
        } catch (LoginException ex) {
            assertEquals(type, ex.getClass());
            assertTrue(ex.getMessage(), ex.getMessage().contains(text));
        }
    }
}
