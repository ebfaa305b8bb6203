package com.albelor.mcrypto.models;

import java.util.Objects;

/**
 * A field of the user's profile: id is the _User column it comes from, value is null while unset.
 */
public class ProfileDetails {
    private final String id;
    private final String title;
    private final Object value;

    public ProfileDetails(String id, String title, Object value) {
        this.id = id;
        this.title = title;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ProfileDetails)) return false;
        ProfileDetails that = (ProfileDetails) o;
        return Objects.equals(id, that.id) && Objects.equals(title, that.title) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, value);
    }
}
