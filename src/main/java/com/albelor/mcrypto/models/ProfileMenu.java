package com.albelor.mcrypto.models;

import com.albelor.mcrypto.AppRepository;

/**
 * One row of the profile menu: which entry it is, its label and icon, and the coins shown in its
 * win badge (0 hides the badge).
 */
public class ProfileMenu {
    private final AppRepository.ProfileMenuEnum id;
    private final String title;
    private final int icon;
    private int win;

    public ProfileMenu(AppRepository.ProfileMenuEnum id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public AppRepository.ProfileMenuEnum getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getWin() {
        return win;
    }
}
