/*
 * Holds a user's ids, status, contact and name fields as eight strings that the constructor sets
 * and the getters return unchanged. Unlike Center, no text such as "" or "null" is normalized to
 * null. Equality, hashing and text form cover all eight fields.
 */
package com.galdatro.common.client.api.models;

import java.io.Serializable;
import java.util.Objects;

public final class User implements Serializable {

    private String id;
    private String accountId;
    private String status;
    private String statusMessage;
    private String email;
    private String username;
    private String firstName;
    private String lastName;

    public String getId() {
        return id;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getUsername() {
        return username;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * All eight parameters are String and positional, in the order id, accountId, status,
     * statusMessage, email, username, firstName, lastName. That order differs from the getter
     * order, so swapped arguments compile without error.
     */
    public User(String id, String accountId, String status, String statusMessage, String email, String username, String firstName, String lastName) {
        this.id = id;
        this.accountId = accountId;
        this.status = status;
        this.statusMessage = statusMessage;
        this.email = email;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        User user = (User) o;
        // Every field must match, so two users with the same id but a different email or status
        // are unequal; null fields match only other nulls.
        return Objects.equals(id, user.id) &&
                Objects.equals(accountId, user.accountId) &&
                Objects.equals(status, user.status) &&
                Objects.equals(statusMessage, user.statusMessage) &&
                Objects.equals(email, user.email) &&
                Objects.equals(username, user.username) &&
                Objects.equals(firstName, user.firstName) &&
                Objects.equals(lastName, user.lastName);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal users share a hash code.
        return Objects.hash(id, accountId, status, statusMessage, email, username, firstName, lastName);
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", accountId='" + accountId + '\'' +
                ", status='" + status + '\'' +
                ", statusMessage='" + statusMessage + '\'' +
                ", email='" + email + '\'' +
                ", username='" + username + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }
}
