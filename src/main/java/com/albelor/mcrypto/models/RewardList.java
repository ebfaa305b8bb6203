package com.albelor.mcrypto.models;

/**
 * A reward the user can redeem, read from a Reward_List row pinned at sign-in; tag is the row's
 * Name. input is the hint of the account field, inputType picks its keyboard ("email", "phone",
 * "nil" for none) and network lists the chips shown with it.
 */
public class RewardList {
    private final String id;
    private final String game;
    private final String icon;
    private final String tag;
    private final int coin;
    private final String input;
    private final String instruction;
    private final String[] network;
    private final String inputType;

    public RewardList(String id, String game, String icon, String tag, int coin, String input, String instruction, String[] network, String inputType) {
        this.id = id;
        this.game = game;
        this.icon = icon;
        this.tag = tag;
        this.coin = coin;
        this.input = input;
        this.instruction = instruction;
        this.network = network;
        this.inputType = inputType;
    }

    public String getId() {
        return id;
    }

    public String getGame() {
        return game;
    }

    public String getIcon() {
        return icon;
    }

    public String getTag() {
        return tag;
    }

    public int getCoin() {
        return coin;
    }

    public String getInput() {
        return input;
    }

    public String getInstruction() {
        return instruction;
    }

    public String[] getNetwork() {
        return network;
    }

    public String getInputType() {
        return inputType;
    }
}
