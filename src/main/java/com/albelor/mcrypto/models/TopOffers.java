/*
 * Holds one top offer as an immutable value. equals and hashCode both cover all seven fields, so
 * offers built from the same values compare equal.
 */
package com.albelor.mcrypto.models;

import java.util.Objects;

/**
 * A top offer from a Top_Offers row: its coins, title, task id, image, instruction and link.
 */
public class TopOffers {
    /**
     * HomeFragment fills this from the row's objectId.hashCode(), so two different rows can share
     * an id; equals still tells them apart through the other six fields.
     */
    private final int id;
    /**
     * A long, because HomeFragment reads it with getLong and passes it on with putLong.
     */
    private final long coins;
    private final String title, taskId, image, instruction, link;

    public TopOffers(int id, long coins, String title, String taskId, String image, String instruction, String link) {
        this.id = id;
        this.coins = coins;
        this.title = title;
        this.taskId = taskId;
        this.image = image;
        this.instruction = instruction;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public long getCoins() {
        return coins;
    }

    public String getTitle() {
        return title;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getImage() {
        return image;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getLink() {
        return link;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TopOffers)) return false;
        TopOffers that = (TopOffers) o;
        // id and coins compare with ==, and the five strings use Objects.equals, which treats two
        // nulls as equal.
        return id == that.id && coins == that.coins && Objects.equals(title, that.title) && Objects.equals(taskId, that.taskId)
                && Objects.equals(image, that.image) && Objects.equals(instruction, that.instruction) && Objects.equals(link, that.link);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, coins, title, taskId, image, instruction, link);
    }
}
