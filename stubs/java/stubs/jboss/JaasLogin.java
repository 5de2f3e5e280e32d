package stubs.jboss;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.security.Principal;
import java.security.URIParameter;
import java.security.acl.Group;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

import stubs.naming.MemoryContextFactory;

/**
 * STAND-IN for the JBoss host of PowerProLoginModule: puts an H2 in-memory database with the
 * base_* schema (base_schema.sql) under java:/PowerProDS in the naming stand-in and runs a JAAS
 * login through a LoginContext on stubs/login/jaas.config, which names the module.
 * Usage: JaasLogin DATA_SCRIPT USERNAME PASSWORD
 */
public class JaasLogin {

    /** Creates the database (schema only), binds it as java:/PowerProDS; returns a connection to fill it. */
    public static Connection database() throws Exception {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, MemoryContextFactory.class.getName());
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:powerpro;DB_CLOSE_DELAY=-1");
        Connection conn = ds.getConnection();
        try (Statement st = conn.createStatement()) {
            st.execute("drop all objects");
            st.execute("runscript from 'classpath:/base_schema.sql'");
        }
        new InitialContext().rebind("java:/PowerProDS", ds);
        return conn;
    }

    /** Logs in through JAAS (security domain "powerpro" of stubs/login/jaas.config); returns the subject. */
    public static Subject login(String username, String password) throws Exception {
        Configuration config = Configuration.getInstance("JavaLoginConfig",
                new URIParameter(new File("stubs/login/jaas.config").toURI()));
        Subject subject = new Subject();
        new LoginContext("powerpro", subject, callbacks -> {
            for (Callback c : callbacks) {
                if (c instanceof NameCallback)
                    ((NameCallback) c).setName(username);
                else if (c instanceof PasswordCallback)
                    ((PasswordCallback) c).setPassword(password.toCharArray());
                else
                    throw new UnsupportedCallbackException(c);
            }
        }, config).login();
        return subject;
    }

    public static void main(String[] args) throws Exception {
        try (Connection conn = database(); Reader script = new FileReader(args[0])) {
            RunScript.execute(conn, script);
        }
        try {
            for (Principal p : login(args[1], args[2]).getPrincipals()) {
                if (p instanceof Group)
                    System.out.println("group " + p.getName() + ": " + Collections.list(((Group) p).members()));
                else
                    System.out.println("principal " + p.getName());
            }
        } catch (LoginException ex) {
            System.out.println("login failed: " + ex);
            System.exit(1);
        }
    }
}
