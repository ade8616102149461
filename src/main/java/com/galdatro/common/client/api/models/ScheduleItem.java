/*
 * Holds one schedule entry: a day number, start and end strings, and optional room and account
 * UUIDs that the constructor parses from text. Equality and hashing cover all five fields.
 */
package com.galdatro.common.client.api.models;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

public final class ScheduleItem implements Serializable {

    private int day;
    private String start;
    private String end;

    private UUID room_id;
    private UUID account_id;

    /**
     * Each id string is parsed with UUID.fromString. A null id stays null, while malformed text
     * such as "room-1" throws IllegalArgumentException, so the object is never built with an
     * unparsed id.
     */
    public ScheduleItem(int day, String start, String end, String room_id, String account_id) {
        this.day = day;
        this.start = start;
        this.end = end;
        this.room_id = room_id != null ? UUID.fromString(room_id) : null;
        this.account_id = account_id != null ? UUID.fromString(account_id) : null;
    }

    /**
     * Returned as stored; the constructor applies no range check to the day number.
     */
    public int getDay() {
        return day;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public UUID getRoom() {
        return room_id;
    }

    public UUID getAccount() {
        return account_id;
    }

    @Override
    public String toString() {
        return "ScheduleItem{" +
                "day=" + day +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                ", room_id=" + room_id +
                ", account_id=" + account_id +
                ", room=" + getRoom() +
                ", account=" + getAccount() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScheduleItem that = (ScheduleItem) o;
        // start and end are compared as raw strings, so "9:00" and "09:00" count as different
        // items.
        return day == that.day &&
                Objects.equals(start, that.start) &&
                Objects.equals(end, that.end) &&
                Objects.equals(room_id, that.room_id) &&
                Objects.equals(account_id, that.account_id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(day, start, end, room_id, account_id);
    }
}
