/*
 * Serializable value holding an account id and an admin flag, with equality and hashing based on
 * both fields and a readable toString.
 */
package com.galdatro.common.models;

import java.io.Serializable;
import java.util.Objects;

public class AccountInfo implements Serializable {
    private String accountId;
    private boolean isAdmin;

    public AccountInfo(boolean isAdmin, String accountId) {
        this.accountId = accountId;
        this.isAdmin = isAdmin;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    @Override
    public boolean equals(Object o) {
        // Objects are equal only when they are of exactly the same class and have the same flag
        // and account id; the id comparison calls equals on this object's id, so that id must be
        // non-null here.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccountInfo that = (AccountInfo) o;
        return isAdmin == that.isAdmin &&
                accountId.equals(that.accountId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountId, isAdmin);
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "isAdmin=" + isAdmin +
                ", account=" + accountId +
                '}';
    }

}
