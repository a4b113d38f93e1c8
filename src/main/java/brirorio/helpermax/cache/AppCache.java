/*
 * Keeps favorite users in a map keyed by id: updateFavorites rebuilds it from a list,
 * addFavoriteUser and removeFavoriteUser change single entries, and a repeated id keeps the last
 * item.
 */
package brirorio.helpermax.cache;

import java.util.HashMap;
import java.util.List;

import brirorio.helpermax.entity.UserInfo;

public class AppCache {
    public HashMap<String, UserInfo> favoriteUsers = new HashMap<>();

    public void updateFavorites(List<UserInfo> favoriteUsersList) {
        favoriteUsers.clear();
        for (UserInfo item : favoriteUsersList) {
            favoriteUsers.put(item.getId(), item);
        }
    }

    public void addFavoriteUser(UserInfo item) {
        favoriteUsers.put(item.getId(), item);

    }

    public void removeFavoriteUser(UserInfo item) {
        favoriteUsers.remove(item.getId());
    }


}
