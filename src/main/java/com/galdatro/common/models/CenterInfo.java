/*
 * Serializable value that describes a center by id and name, together with an ErrorInfo, and is
 * compared and hashed on all three fields.
 */
package com.galdatro.common.models;

import java.io.Serializable;
import java.util.Objects;

public class CenterInfo implements Serializable {
    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    private String name;
    private String id;
    private ErrorInfo errorInfo;

    /**
     * Parameters arrive in id, name, error order, which differs from the order in which the fields
     * are declared above.
     */
    public CenterInfo(String id, String name, ErrorInfo errorInfo) {
        this.name = name;
        this.id = id;
        this.errorInfo = errorInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Each field is compared with Objects.equals, so any of them may be null, and the
        // ErrorInfo is matched through its own equals method.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CenterInfo that = (CenterInfo) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(id, that.id) &&
                Objects.equals(errorInfo, that.errorInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, id, errorInfo);
    }

    @Override
    public String toString() {
        return "CenterInfo{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", errorInfo=" + errorInfo +
                '}';
    }
}
