/*
 * Holds one camera's UUID, display name and the UUIDs of the rooms it is linked to, all set once
 * by the constructor and read through getters. Equality, hashing and text form are built from all
 * three fields, and the room array is handled by content rather than by reference.
 */
package com.galdatro.common.client.api.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;
import java.util.UUID;

public final class Camera implements Serializable {

    private UUID id;
    private String name;
    private UUID[] rooms;

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public UUID[] getRooms() {
        return rooms;
    }

    public Camera(UUID id, String name, UUID[] rooms) {
        this.id = id;
        this.name = name;
        this.rooms = rooms;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Camera camera = (Camera) o;
        // Arrays.equals compares room ids pairwise in order, so [a, b] and [b, a] are unequal,
        // while two distinct arrays both holding [a, b] are equal.
        return Objects.equals(id, camera.id) &&
                Objects.equals(name, camera.name) &&
                Arrays.equals(rooms, camera.rooms);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(id, name);
        result = 31 * result + Arrays.hashCode(rooms);
        return result;
    }

    @Override
    public String toString() {
        return "Camera{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", rooms=" + Arrays.toString(rooms) +
                '}';
    }
}
