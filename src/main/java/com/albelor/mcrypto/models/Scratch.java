/*
 * Holds one scratch card as an immutable value. equals and hashCode both cover all four fields, so
 * two instances built from the same values compare equal and hash alike.
 */
package com.albelor.mcrypto.models;

import java.util.Date;
import java.util.Objects;

/**
 * A scratch card of the user, read from a Scratch row of the backend.
 */
public class Scratch {
    private final String id;
    private final int coins;
    private final boolean collected;
    private final Date date;

    public Scratch(String id, int coins, boolean collected, Date date) {
        this.id = id;
        this.coins = coins;
        this.collected = collected;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public int getCoins() {
        return coins;
    }

    public boolean isCollected() {
        return collected;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Scratch)) return false;
        Scratch scratch = (Scratch) o;
        // The primitives compare with ==, while id and date go through Objects.equals, which
        // counts a null on both sides as equal.
        return coins == scratch.coins && collected == scratch.collected && Objects.equals(id, scratch.id) && Objects.equals(date, scratch.date);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal cards always get equal
        // hashes.
        return Objects.hash(id, coins, collected, date);
    }
}
