/*
 * Holds one process-wide authentication flag in a public static field, false until it is set.
 */
package com.obmetro;

public class validations {

    public static Boolean authentication = false;

    public static void setAuthentication(Boolean authentication) {
        validations.authentication = authentication;
    }

    public static Boolean getAuthentication() {
        return authentication;
    }

}
