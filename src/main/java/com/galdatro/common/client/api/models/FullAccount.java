/*
 * Adds the centers, users and children tied to an account on top of the id, name, status and
 * reason handed to the Account superclass. Equality and hashing combine the superclass result with
 * the three arrays, each compared by content.
 */
package com.galdatro.common.client.api.models;

import java.io.Serializable;
import java.util.Arrays;

public class FullAccount extends Account implements Serializable {

    private Center[] centers;
    private User[] users;
    private Child[] kids;

    public Center[] getCenters() {
        return centers;
    }

    public User[] getUsers() {
        return users;
    }

    public Child[] getKids() {
        return kids;
    }

    public FullAccount(String id, String name, String status, String reason, Center[] centers, User[] users, Child[] kids) {
        super(id, name, status, reason);
        this.centers = centers;
        this.users = users;
        this.kids = kids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can pass this check; super.equals then
        // judges the fields that Account holds.
        if (!(o instanceof FullAccount)) return false;
        if (!super.equals(o)) return false;
        FullAccount that = (FullAccount) o;
        return Arrays.equals(centers, that.centers) &&
                Arrays.equals(users, that.users) &&
                Arrays.equals(kids, that.kids);
    }

    @Override
    public int hashCode() {
        // Starts from the Account hash and folds in each array's content hash in field order with
        // the 31 multiplier, matching the content comparison in equals.
        int result = super.hashCode();
        result = 31 * result + Arrays.hashCode(centers);
        result = 31 * result + Arrays.hashCode(users);
        result = 31 * result + Arrays.hashCode(kids);
        return result;
    }

    @Override
    public String toString() {
        return "FullAccount{" +
                "centers=" + Arrays.toString(centers) +
                ", users=" + Arrays.toString(users) +
                ", kids=" + Arrays.toString(kids) +
                "} " + super.toString();
    }
}
