/*
 * STAND-IN for java.security.acl.Group, which left the JDK in Java 14. PicketBox's login modules
 * (and PowerProLoginModule.getRoleSets) still use it. Compiled by the build into
 * target/java-base-patch and put into java.base with
 *   --patch-module java.base=target/java-base-patch --add-exports java.base/java.security.acl=ALL-UNNAMED
 * (javac, Surefire and stubs/login/jaas-login).
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/** A principal that holds other principals (PicketBox's SimpleGroup implements it). */
public interface Group extends Principal {

    boolean addMember(Principal user);

    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
