/*
 * Holds one redeemed reward as an immutable value. The constructor takes all eleven fields by
 * position, and each getter returns the stored field unchanged. Nothing is checked, so any field
 * can be null or empty exactly as the caller passed it. There is no equals or hashCode, so two
 * instances with the same fields compare by identity.
 */
package com.albelor.mcrypto.models;

import java.util.Date;

/**
 * A redeemed reward of the user, read from a Gift row of the backend.
 */
public class RedeemHistory {
    private final String id;
    private final Date date;
    private final boolean accountRequired;
    private final String icon;
    private final String game;
    private final String name;
    private final String redeemCode;
    private final String redeemPin;
    private final String status;
    private final String info;
    private final String account;

    /**
     * Five String parameters sit next to each other (redeemCode, redeemPin, status, info,
     * account), so swapping two of them at a call site still compiles and silently stores the
     * wrong values.
     */
    public RedeemHistory(String id, Date date, boolean accountRequired, String icon, String game, String name,
                         String redeemCode, String redeemPin, String status, String info, String account) {
        this.id = id;
        this.date = date;
        this.accountRequired = accountRequired;
        this.icon = icon;
        this.game = game;
        this.name = name;
        this.redeemCode = redeemCode;
        this.redeemPin = redeemPin;
        this.status = status;
        this.info = info;
        this.account = account;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the stored Date object itself rather than a copy, so a caller that mutates it
     * changes this record too.
     */
    public Date getDate() {
        return date;
    }

    public boolean isAccountRequired() {
        return accountRequired;
    }

    public String getIcon() {
        return icon;
    }

    public String getGame() {
        return game;
    }

    public String getName() {
        return name;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public String getRedeemPin() {
        return redeemPin;
    }

    public String getStatus() {
        return status;
    }

    public String getInfo() {
        return info;
    }

    public String getAccount() {
        return account;
    }
}
