/*
 * Serializable pair of a password string and a hash string, held in public fields that the
 * constructor fills.
 */
package com.braritro.framework.enterprise.client;

import java.io.Serializable;

public class SpecialAccountInfo implements Serializable {
    public String password;
    public String hash;
   

    public SpecialAccountInfo(String password, String hash) {
        this.password = password;
        this.hash = hash;
    }
}
