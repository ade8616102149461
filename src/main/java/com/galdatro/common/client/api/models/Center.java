/*
 * Describes a center with raw strings and normalizes several of them when they are read.
 * getStringOrNull turns blank or literal "null" text into a real null for the message and
 * timestamp getters. equals, hashCode and toString go through those getters, so they see the
 * normalized values. The nested CenterStatus enum translates between status text and a fixed set
 * of constants.
 */
package com.galdatro.common.client.api.models;

import java.io.Serializable;
import java.util.Objects;

public class Center implements Serializable {

    private String id;
    private String name;
    private String status;
    /**
     * Kept as a primitive, so it is never null and equals compares it with ==.
     */
    private boolean isDisabled;
    private String statusMessage;
    private String centerStatusMessage;
    private String requestedAt;
    private String approveAt;
    private String approvedAt;
    private String disableMessage;

    public Center(
            String id,
            String name,
            String status,
            boolean isDisabled,
            String statusMessage,
            String centerStatusMessage,
            String requestedAt,
            String approveAt,
            String approvedAt,
            String disableMessage
    ) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.isDisabled = isDisabled;
        this.statusMessage = statusMessage;
        this.centerStatusMessage = centerStatusMessage;
        this.requestedAt = requestedAt;
        this.approveAt = approveAt;
        this.approvedAt = approvedAt;
        this.disableMessage = disableMessage;
    }

    /**
     * Maps null, "" and the four-character text "null" to null and returns anything else
     * unchanged; for example "null" gives null, while " " stays " " because whitespace is not
     * trimmed.
     */
    private String getStringOrNull(String value) {
         return (value == null || value.length() == 0 || value.equals("null")) ? null : value;
    }

    public String getDisableMessage() {
        return getStringOrNull(disableMessage);
    }

    public String getRequestedAt() {
        return getStringOrNull(requestedAt);
    }

    public String getApproveAt() {
        return getStringOrNull(approveAt);
    }

    public String getApprovedAt() {
        return getStringOrNull(approvedAt);
    }

    public boolean getIsDisabled() {
        return isDisabled;
    }

    public String getStatusMessage() {
        return getStringOrNull(statusMessage);
    }

    public String getCenterStatusMessage() {
        // Unlike the other message getters, this one returns the stored text without passing it
        // through getStringOrNull.
        return centerStatusMessage;
    }

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Center center = (Center) o;
        // Compares through the getters, so a center whose requestedAt is "" equals one whose
        // requestedAt is "null" or null; id, name, status and centerStatusMessage are compared as
        // stored.
        return isDisabled == center.isDisabled &&
                Objects.equals(getId(), center.getId()) &&
                Objects.equals(getName(), center.getName()) &&
                Objects.equals(getStatus(), center.getStatus()) &&
                Objects.equals(getStatusMessage(), center.getStatusMessage()) &&
                Objects.equals(getCenterStatusMessage(), center.getCenterStatusMessage()) &&
                Objects.equals(getRequestedAt(), center.getRequestedAt()) &&
                Objects.equals(getApproveAt(), center.getApproveAt()) &&
                Objects.equals(getApprovedAt(), center.getApprovedAt()) &&
                Objects.equals(getDisableMessage(), center.getDisableMessage());
    }

    @Override
    public int hashCode() {
        // Hashes the same getter values that equals compares, so equal centers get equal hash
        // codes even when their raw text differs only between "", "null" and null.
        return Objects.hash(
                getId(),
                getName(),
                getStatus(),
                isDisabled,
                getStatusMessage(),
                getCenterStatusMessage(),
                getRequestedAt(),
                getApproveAt(),
                getApprovedAt(),
                getDisableMessage()
        );
    }

    @Override
    public String toString() {
        return "Center{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", isDisabled=" + isDisabled +
                ", statusMessage='" + getStatusMessage() + '\'' +
                ", centerStatusMessage='" + getCenterStatusMessage() + '\'' +
                ", requestedAt='" + getRequestedAt() + '\'' +
                ", approveAt='" + getApproveAt() + '\'' +
                ", approvedAt='" + getApprovedAt() + '\'' +
                ", disableMessage='" + getDisableMessage() + '\'' +
                '}';
    }

    public enum CenterStatus {
        CenterStatusCanceled,
        CenterStatusDisabled,
        CenterStatusEnabled,
        CenterStatusOther;

        public static CenterStatus CenterStatusFromString(String s) {
            // Matching is exact and case-sensitive: "canceled" and "cancelled" both give
            // CenterStatusCanceled, while "Enabled" or any unknown text falls to
            // CenterStatusOther; a null argument makes the String switch throw
            // NullPointerException.
            switch (s) {
                case "canceled":
                case "cancelled":
                    return CenterStatusCanceled;

                case "disabled":
                    return CenterStatusDisabled;

                case "enabled":
                    return CenterStatusEnabled;

                default:
                    return CenterStatusOther;
            }
        }

        public static String CenterStatusToString(CenterStatus status) {
            // Not a full inverse of CenterStatusFromString: "cancelled" comes back as "canceled",
            // and any text mapped to CenterStatusOther comes back as "other"; a null status makes
            // the switch throw NullPointerException.
            switch (status) {
                case CenterStatusCanceled:
                    return "canceled";

                case CenterStatusDisabled:
                    return "disabled";

                case CenterStatusEnabled:
                    return "enabled";

                default:
                    return "other";
            }
        }
    }
}
