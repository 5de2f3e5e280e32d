/*
 * Authenticates JBoss users against a database reached through a JNDI DataSource and supplies
 * their roles. getUsersPassword checks a module license for all but three built-in usernames, then
 * reads the stored password of an enabled, non-expiring account for the base login module to
 * compare. getRoleSets runs four role queries through getRoles on one connection and merges the
 * results into a single "Roles" group. initialize must run first, since it sets the DataSource
 * name that both lookups use. createPasswordHash delegates hashing to AccountUtil.
 */
package com.braritro.framework.login.jboss;

import com.braritro.framework.enterprise.client.ModuleLicense;
import com.braritro.framework.enterprise.client.exception.LicenseException;
import com.braritro.framework.enterprise.session.DefaultLicenseManager;
import com.braritro.framework.enterprise.util.AccountUtil;

import java.security.acl.Group;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.jboss.security.SimpleGroup;
import org.jboss.security.SimplePrincipal;
import org.jboss.security.auth.spi.UsernamePasswordLoginModule;

public class PowerProLoginModule extends UsernamePasswordLoginModule
{

	/**
	 * Used only by getRoles, to log SQL failures before rethrowing.
	 */
	private static final Logger logger = Logger.getLogger(PowerProLoginModule.class.getName());

	/**
	 * Read from the "dsJndiName" option in initialize, falling back to java:/PowerProDS.
	 */
	private String dsJndiName;
    /**
     * Matches only rows with expiring = 0 and enabled = 1, so a disabled or expiring account finds
     * no row and fails login.
     */
    private String principalsQuery = "select pass from base_account where username=? and expiring = 0 and enabled = 1";

	/**
	 * Roles disabled directly on the account; this joins on the account's own expiring value and
	 * does not filter roles by expiring.
	 */
	private String rolesQuery2 = "select r.name from base_account a  join base_account_disabled_role ar " +
			"on ((ar.IDLEFTFK = a.ID) AND ar.EXPLEFTFK = a.EXPIRING) join base_roles r on " +
			"((ar.IDRIGHTFK = r.ID) AND ar.EXPRIGHTFK = r.EXPIRING) where a.username=? and a.enabled = 1";

	/**
	 * Roles enabled directly on the account, restricted to non-expiring accounts and roles.
	 */
	private String rolesQuery1 = "select r.name from base_account a, base_account_enabled_role ar, base_roles r " +
			" where a.username=? and a.expiring = 0 and a.enabled = 1 and a.id = ar.idleftfk and " +
			" r.id = ar.idrightfk and r.expiring = 0";
	/**
	 * Roles enabled through the account's groups, with the account, group and role all
	 * non-expiring.
	 */
	private String rolesQuery3 = "select r.name " +
			" from base_account a, base_account_groups ag, base_groups g, base_group_en_role gr, base_roles r " +
			" where a.username=? and a.expiring = 0 and a.enabled = 1 and a.id = ag.idleftfk and " +
			" g.id = ag.idrightfk and g.expiring = 0 and g.id = gr.idleftfk and " +
			" r.id = gr.idrightfk and r.expiring = 0";
	/**
	 * Same joins as rolesQuery3 but through the group disabled-role table; its rows are subtracted
	 * from the group-enabled roles.
	 */
	private String rolesQuery4 = "select r.name " +
			" from base_account a, base_account_groups ag, base_groups g, base_group_dis_role gr, base_roles r " +
			" where a.username=? and a.expiring = 0 and a.enabled = 1 and a.id = ag.idleftfk and " +
			" g.id = ag.idrightfk and g.expiring = 0 and g.id = gr.idleftfk and " +
			" r.id = gr.idrightfk and r.expiring = 0";

	/**
	 * Set from the license's "expires" entry, where "never" maps to Long.MAX_VALUE milliseconds.
	 */
	private Date expiresDate;

	@Override
	public void initialize(Subject subject, CallbackHandler callbackHandler,
			Map sharedState, Map options)
	{
		super.initialize(subject, callbackHandler, sharedState, options);
		Calendar c = Calendar.getInstance();
		c.set(2010, 1, 1, 0, 0, 0);

		// A missing option leaves null, which triggers the default below.
		dsJndiName = (String) options.get("dsJndiName");
		if (dsJndiName == null)
		{
			dsJndiName = "java:/PowerProDS";
		}
	}

	/**
	 * Two-digit day, two-digit month and four-digit year separated by dots; one static instance is
	 * shared by all module instances.
	 */
	private static DateFormat licenseDateFormat = new SimpleDateFormat("dd.MM.yyyy");

	@Override
	protected String getUsersPassword() throws LoginException
	{
		String username = getUsername();
		if (username == null)
		{
			throw new FailedLoginException(
					"No matching username found in Principals");
		}
		String password = null;

		try
		{
			// Each call opens its own context and connection, and the finally block closes the
			// connection on every path.
			InitialContext ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(dsJndiName);
			Connection conn = ds.getConnection();

			try
			{
				// These three usernames skip the license check and go straight to the password
				// query.
				if (username.equals("ddb") || username.equals("admin")
						|| username.equals("web"))
				{
					// ddb may give all
				} else
				{
					try
					{
						// The license is fetched by a fixed module identifier from the manager
						// bound to this DataSource.
						ModuleLicense license = DefaultLicenseManager
								.getInstance(ds).getModuleLicense(
										"0C356F62-66B9-41BC-9E98-7CD8D96CC651");
						String expires = (String) license.getLicenseData().get(
								"expires");
						// Without an "expires" entry, expiresDate is left unchanged.
						if (expires != null)
						{
							// The comparison is case-insensitive, so "Never" and "NEVER" also give
							// the far-future date.
							if (expires.toLowerCase().equals("never"))
								expiresDate = new Date(Long.MAX_VALUE);
							else
							{
								try
								{
									expiresDate = licenseDateFormat.parse(expires);
								} catch (ParseException ex)
								{
									throw new LoginException(ex.toString());
								}
							}
						}
						Boolean demo = (Boolean) license.getLicenseData().get(
								"demo");
						if (demo != null && demo)
						{
							String bindAddress = System
									.getProperty("jboss.bind.address");
							if (!bindAddress.equals("127.0.0.1")
									&& !bindAddress.equals("localhost"))
								throw new FailedLoginException(
										"Using demo license on different interface then local host is not allowed");
						}
					} catch (LicenseException ex)
					{
						throw new LoginException(ex.toString());
					}
					// A parsed date falls at midnight at the start of that day, so login is
					// refused from the first moment of the named day onward.
					if (expiresDate == null || expiresDate.getTime() < System.currentTimeMillis())
					{
						throw new FailedLoginException(
								"No matching username found in Principals");
					}
				}
				PreparedStatement ps = conn.prepareStatement(principalsQuery);
				try
				{
					ps.setString(1, username);
					ResultSet rs = ps.executeQuery();
					try
					{
						if (rs.next() == false)
						{
							throw new FailedLoginException(
									"No matching username found in Principals");
						}
						password = rs.getString(1);
						// This hook returns its input unchanged here; subclasses can override it
						// to transform the stored value.
						password = convertRawPassword(password);
					} finally
					{
						rs.close();
					}
				} finally
				{
					ps.close();
				}
			} finally
			{
				conn.close();
			}
		} catch (NamingException ex)
		{
			throw new LoginException(ex.toString(true));
		} catch (SQLException ex)
		{
			throw new LoginException(ex.toString());
		}

		return password;
	}

	/**
	 * Binds the username to the query's single parameter and collects column 1 into a set, so
	 * duplicate names collapse. A null username returns an empty set without querying. The caller
	 * owns the connection and closes it.
	 */
	private Set<String> getRoles(Connection conn, String query,
			String username) throws LoginException
	{
		Set<String> roles = new HashSet<String>();

		if (username == null)
			return roles;

		try
		{
			PreparedStatement ps = conn.prepareStatement(query);
			try
			{
				ps.setString(1, username);
				ResultSet rs = ps.executeQuery();
				try
				{
					while (rs.next())
					{
						String name = rs.getString(1);

						roles.add(name);
					}
				} finally
				{
					rs.close();
				}
			} finally
			{
				ps.close();
			}
		} catch (SQLException ex)
		{
			logger.error("SQL failure", ex);
			throw new LoginException(ex.toString());
		}

		return roles;
	}

	@Override
	protected Group[] getRoleSets() throws LoginException
	{
		String username = getUsername();
		Group[] roleSets;
		HashMap<String, Group> setsMap = new HashMap<String, Group>();

		try
		{
			InitialContext ctx = new InitialContext();
			DataSource ds = (DataSource) ctx.lookup(dsJndiName);
			Connection conn = ds.getConnection();

			Set<String> accountEnabledRoles;
			Set<String> accountDisabledRoles;
			Set<String> groupEnabledRoles;
			Set<String> groupDisabledRoles;
			try
			{
				// All four queries share one connection, which is closed before the sets are
				// merged.
				accountEnabledRoles = getRoles(conn, rolesQuery1, username);
				accountDisabledRoles = getRoles(conn, rolesQuery2, username);
				groupEnabledRoles = getRoles(conn, rolesQuery3, username);
				groupDisabledRoles = getRoles(conn, rolesQuery4, username);
			} finally
			{
				conn.close();
			}
			
			// The order decides precedence. Example: group-enabled {A,B}, group-disabled {B},
			// account-enabled {B,C}, account-disabled {C}. Subtracting gives {A}, adding gives
			// {A,B,C}, subtracting again gives {A,B}. An account enable overrides a group disable,
			// and an account disable overrides everything.
			groupEnabledRoles.removeAll(groupDisabledRoles);

			groupEnabledRoles.addAll(accountEnabledRoles);
			groupEnabledRoles.removeAll(accountDisabledRoles);
			
			
			// An empty role set is replaced by a placeholder role
			if (groupEnabledRoles.isEmpty()) {
				groupEnabledRoles.add("no_such_role");
			}
			
			
			Iterator it = groupEnabledRoles.iterator();
			if (it.hasNext() == false)
			{
				/*
				 * No roles: fail unless an unauthenticated identity is
				 * configured, otherwise return an empty Roles group.
				 */
				if (getUnauthenticatedIdentity() == null)
					throw new FailedLoginException(
							"No matching username found in Roles");

				roleSets = new Group[1];
				roleSets[0] = new SimpleGroup("Roles");
				return roleSets;
			}

			// Add each role to the Roles group
			while (it.hasNext())
			{
				String name = (String) it.next();
				Group group;
				// Every role goes into one group keyed "Roles", so setsMap never holds more than
				// that single entry.
				String groupName = "Roles";
				group = setsMap.get(groupName);
				if (group == null)
				{
					group = new SimpleGroup(groupName);
					setsMap.put(groupName, group);
				}
				group.addMember(new SimplePrincipal(name));
			}
		} catch (Exception ex)
		{
			// Any failure, including JNDI and SQL errors, is rethrown as a LoginException carrying
			// only the message text.
			ex.printStackTrace();
			throw new LoginException(ex.toString());
		}

		// The array is sized from the map, so it holds the single "Roles" group built above.
		roleSets = new Group[setsMap.size()];
		setsMap.values().toArray(roleSets);
		return roleSets;
	}

	protected String convertRawPassword(String rawPassword)
	{
		String result = rawPassword;
		return result;
	}

	/**
	 * Return the password hash computed by {@link AccountUtil}.
	 *
	 * @param username
	 * @param password
	 * @return the password hash string, or an empty string if hashing fails.
	 */
	public String createPasswordHash(String username, String password)
	{
		try
		{
			return AccountUtil.createPasswordHash(username, password);
		} catch (Exception e)
		{
			return "";
		}
	}
}
