// Replacement of the Aliyun IM SDK (not served), written from LiveIMPlugin: hears the changes of
// the groups that the logged-in user is in.
package com.aliyun.im.interaction;

import java.util.ArrayList;

public interface ImGroupListener {
    void onMemberChange(String groupId, int memberCount, ArrayList<ImUser> joinUsers, ArrayList<ImUser> leaveUsers);

    void onExit(String groupId, int reason);

    void onMuteChange(String groupId, ImGroupMuteStatus status);

    void onInfoChange(String groupId, ImGroupInfoStatus status);
}
