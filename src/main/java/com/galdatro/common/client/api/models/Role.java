/*
 * Holds a role's name and an account-only flag, both set by the constructor and read through
 * getters.
 */
package com.galdatro.common.client.api.models;

import java.io.Serializable;
import java.util.Objects;

public class Role implements Serializable {

    private String name;
    private boolean accountOnly;

    public String getName() {
        return name;
    }

    public boolean getAccountOnly() {
        return accountOnly;
    }

    public Role(String name, boolean accountOnly) {
        this.name = name;
        this.accountOnly = accountOnly;
    }

    @Override
    public String toString() {
        return "Role{" +
                "name='" + name + '\'' +
                ", accountOnly=" + accountOnly +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Role role = (Role) o;
        // Two roles are equal only when both the flag and the name match, and Objects.equals
        // treats two null names as equal; hashCode uses the same pair.
        return accountOnly == role.accountOnly &&
                Objects.equals(name, role.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, accountOnly);
    }
}
