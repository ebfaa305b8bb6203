/*
 * An immutable offer made of id, title, subtitle, icon, link and type strings, compared on all six
 * so that list diffs can spot a change to any of them.
 */
package com.albelor.mcrypto.models;

import java.util.Objects;

/**
 * An offer wall from an Offers row: "cpx" opens the CPX survey wall, any other type its link.
 */
public class Offers {
    /**
     * icon is a String here, unlike the int resource used by InviteInfo; any of these fields may
     * be null.
     */
    private final String id, title, subtitle, icon, link, type;

    public Offers(String id, String title, String subtitle, String icon, String link, String type) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.link = link;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIcon() {
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Offers)) return false;
        Offers offers = (Offers) o;
        // Uses Objects.equals, so two offers that both have a null link count as equal on that
        // field.
        return Objects.equals(id, offers.id) && Objects.equals(title, offers.title) && Objects.equals(subtitle, offers.subtitle)
                && Objects.equals(icon, offers.icon) && Objects.equals(link, offers.link) && Objects.equals(type, offers.type);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, keeping hashing consistent with equality.
        return Objects.hash(id, title, subtitle, icon, link, type);
    }
}
