/*
 * An immutable invite step holding an int id, two texts, an icon resource id and a line flag,
 * compared on all five fields so that any change rebinds its row.
 */
package com.albelor.mcrypto.models;

import java.util.Objects;

/**
 * One step of the invite explanation: a question, its answer, an icon resource, and whether the
 * line joining it to the next step is drawn.
 */
public class InviteInfo {
    /**
     * Not unique on its own; InviteInfoAdapter pairs it with the title to identify a step.
     */
    private final int id;
    private final String title;
    private final String subtitle;
    /**
     * Handed to Glide.load as an int, which Glide treats as a resource id.
     */
    private final int icon;
    /**
     * When false, the adapter hides the connector line for this step.
     */
    private final boolean showLine;

    public InviteInfo(int id, String title, String subtitle, int icon, boolean showLine) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.showLine = showLine;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isShowLine() {
        return showLine;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof InviteInfo)) return false;
        InviteInfo that = (InviteInfo) o;
        return id == that.id && icon == that.icon && showLine == that.showLine
                && Objects.equals(title, that.title) && Objects.equals(subtitle, that.subtitle);
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal steps hash alike.
        return Objects.hash(id, title, subtitle, icon, showLine);
    }
}
