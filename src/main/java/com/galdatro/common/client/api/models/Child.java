/*
 * Wraps a single checked-in flag for a child; equality, hashing and text form depend on that flag
 * alone, so any two instances carrying the same flag are equal and share a hash code.
 */
package com.galdatro.common.client.api.models;

import java.io.Serializable;
import java.util.Objects;

public class Child implements Serializable {
    private boolean checkedIn;

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public Child(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    @Override
    public String toString() {
        return "Child{" +
                "checkedIn=" + checkedIn +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Child child = (Child) o;
        return checkedIn == child.checkedIn;
    }

    @Override
    public int hashCode() {
        return Objects.hash(checkedIn);
    }
}
