package com.albelor.mcrypto.models;

/**
 * A share or social target shown as a row: an id the screen switches on, a title, an icon
 * resource and the text of its action button.
 */
public class SocialMenu {
    private final String id;
    private final String title;
    private final int icon;
    private final String buttonText;

    public SocialMenu(String id, String title, int icon, String buttonText) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.buttonText = buttonText;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getButtonText() {
        return buttonText;
    }
}
