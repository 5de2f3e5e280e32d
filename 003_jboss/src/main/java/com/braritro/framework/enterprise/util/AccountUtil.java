package com.braritro.framework.enterprise.util;

import org.jboss.security.auth.spi.Util;

/**
 * Account helpers of the login side.
 */
public class AccountUtil {

    /**
     * Hash of a password as stored in base_account.pass for a login module run with the options
     * hashAlgorithm=MD5 and hashEncoding=base64.
     */
    public static String createPasswordHash(String username, String password) {
        // The algorithm and encoding must match the login module's hashAlgorithm and hashEncoding
        // options, or stored hashes never compare equal.
        return Util.createPasswordHash("MD5", Util.BASE64_ENCODING, null, username, password);
    }
}
