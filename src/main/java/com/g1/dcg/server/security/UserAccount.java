/*
 * A plain mutable holder for one account's name, description, email, enabled flag, password, roles
 * and set of previous passwords. It has no validation and no equality of its own. Each setter
 * stores the reference it is given, so a set passed to setRoles or setPreviousPasswordSet stays
 * shared with the caller. An immutable set stays immutable here.
 */
package com.g1.dcg.server.security;

import java.util.Set;

/**
 * A user account as stored by the persistence layer.
 */
public class UserAccount {

    /**
     * The name is the key the account store looks accounts up by.
     */
    private String name;

    private String description;

    private String emailAddress;

    private boolean enabled;

    private String password;

    private Set<String> roles;

    /**
     * Kept separately from the current password. Nothing in this class moves the old password into
     * it.
     */
    private Set<String> previousPasswordSet;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public void setRoles(Set<String> roles) {
        this.roles = roles;
    }

    public Set<String> getPreviousPasswordSet() {
        return previousPasswordSet;
    }

    public void setPreviousPasswordSet(Set<String> previousPasswordSet) {
        this.previousPasswordSet = previousPasswordSet;
    }
}
