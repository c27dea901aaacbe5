/*
 * Orders chat users by ascending updatedAt, using that value's own compareTo.
 */
package a.sample.quickchat;

import java.util.Comparator;

public class UsersChatModelSort implements Comparator<UsersChatModel> {
    @Override
    public int compare(UsersChatModel lhs, UsersChatModel rhs) {
        return lhs.getUpdatedAt().compareTo(rhs.getUpdatedAt());
    }

}
