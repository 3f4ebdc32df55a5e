package com.orange.vode.fr.vode.image;

import java.util.List;

/**
 * Told when RentsLoadTask has loaded the user's rentals (GiftRecord entries, null on failure).
 * The screens read them as showRents; SessionManager takes the same call as refreshUserInfo.
 */
public interface ReloadListener {
    default void showRents(List rents) {
        refreshUserInfo(rents);
    }

    default void refreshUserInfo(List<String> params) {
    }
}
