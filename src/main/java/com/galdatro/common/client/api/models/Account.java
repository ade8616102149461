/*
 * Holds an account's id, name, status and reason, set once in the constructor and only read after.
 * Two accounts are equal when all four fields are equal, nulls included, and hashCode mixes the
 * same four fields so that equal accounts hash alike.
 */
package com.galdatro.common.client.api.models;

import java.io.Serializable;
import java.util.Objects;

public class Account implements Serializable {

    private String id;
    private String name;
    private String status;
    private String reason;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public Account(String id, String name, String status, String reason) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.reason = reason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets an instance of a subclass equal a plain Account that holds the
        // same four values.
        if (!(o instanceof Account)) return false;
        Account that = (Account) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(name, that.name) &&
                Objects.equals(status, that.status) &&
                Objects.equals(reason, that.reason);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, status, reason);
    }

    @Override
    public String toString() {
        return "Account{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", reason='" + reason + '\'' +
                '}';
    }
}
