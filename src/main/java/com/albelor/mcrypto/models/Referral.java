package com.albelor.mcrypto.models;

import java.util.Date;

/**
 * A friend the user invited, read from an Invite row: the friend's name, the coins it brought and
 * when it was made. In progress until the row's "Get" flag is set.
 */
public class Referral {
    private final String id;
    private final String name;
    private final int coins;
    private final Date date;
    private boolean inProgress;

    public Referral(String id, String name, int coins, Date date) {
        this.id = id;
        this.name = name;
        this.coins = coins;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCoins() {
        return coins;
    }

    public Date getDate() {
        return date;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }
}
