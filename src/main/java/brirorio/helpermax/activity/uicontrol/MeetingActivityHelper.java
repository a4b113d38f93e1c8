/*
 * Converts a packed user-list string into UserInfo objects and finds a user's display name by id.
 */
package brirorio.helpermax.activity.uicontrol;

import java.util.ArrayList;
import java.util.List;

import brirorio.helpermax.entity.UserInfo;

public class MeetingActivityHelper {

    /**
     * Records are separated by '|' and each holds "id,displayName,loginName,onlineDeviceTypes".
     * For example, "7,Ann,ann,2|9,Bo,bo,1" with curAnchorID "9" gives two users, all marked
     * joined, and only Bo flagged as recorder. Any record with fewer than four fields, including
     * an empty string, throws ArrayIndexOutOfBoundsException.
     */
    public static List<UserInfo> changeStringToList(String userInfoList,String curAnchorID) {
        List<UserInfo> roomUserList = new ArrayList<UserInfo>();

        String[] userListArray = userInfoList.split("\\|");
        for (int i = 0; i < userListArray.length; i++) {
            String userListStr = userListArray[i];
            String[] userInfoArray = userListStr.split(",");
            UserInfo userInfo = new UserInfo();
            userInfo.setId(userInfoArray[0]);
            userInfo.setDisplayName(userInfoArray[1]);
            userInfo.setLoginName(userInfoArray[2]);
            userInfo.setOnlineDeviceTypes(userInfoArray[3]);
            userInfo.setHasJoined(true);
            if(userInfo.getId().equals(curAnchorID))
                userInfo.setRecorder(true);
            roomUserList.add(userInfo);
        }
        return roomUserList;
    }
    /**
     * 通过id的到主播用户的名字
     * */
    public static String getAnchorNameById(String anchorID, List<UserInfo> userInfoList) {
        // Returns the first user whose id matches, or null if none match.
        for(UserInfo user: userInfoList)
        {
            if(anchorID.equals(user.getId()))
                return user.getDisplayName();
        }
        return null;
    }
}
