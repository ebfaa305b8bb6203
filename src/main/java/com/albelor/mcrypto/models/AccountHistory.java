/*
 * An immutable record of id, name, coin amount and date, compared on all four fields so that list
 * diffs can detect a changed row.
 */
package com.albelor.mcrypto.models;

import java.util.Date;
import java.util.Objects;

/**
 * A coin movement of the user, read from a Coin_History row of the backend.
 */
public class AccountHistory {
    private final String id;
    private final String name;
    /**
     * Signed: the history adapter colours negative amounts as spent and zero or positive amounts
     * as earned.
     */
    private final int coin;
    /**
     * May be null, in which case the adapter shows no date.
     */
    private final Date date;

    public AccountHistory(String id, String name, int coin, Date date) {
        this.id = id;
        this.name = name;
        this.coin = coin;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCoin() {
        return coin;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccountHistory)) return false;
        AccountHistory that = (AccountHistory) o;
        return coin == that.coin && Objects.equals(id, that.id) && Objects.equals(name, that.name) && Objects.equals(date, that.date);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(id, name, coin, date);
    }
}
