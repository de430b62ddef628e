/*
 * Saves a user's nickname and avatar URL path to a private SharedPreferences file and reads them
 * back, with each value keyed by a prefix plus the user name. The two getters return null for a
 * user name that was never saved.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class XNXUserProfileEntity {

    // 用户个人信息实体
    private static final String UserProFileEntity = "UserProfileEntity";

    /**
     * 保存用户个人信息
     */
    public static void saveUserProfile(Context context, String userName, String nickName, String avatarURLPath) {
        SharedPreferences sp = context.getSharedPreferences(UserProFileEntity, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The nickname key uses the prefix "username_", so user "alice" gets the key
        // "username_alice". getNickName must build the same key.
        String nicknameKey = "username_" + userName;
        String avatarURLPathKey = "avatarURLPath_" + userName;
        editor.putString(nicknameKey, nickName);
        editor.putString(avatarURLPathKey, avatarURLPath);
        // commit writes synchronously, so a getter called right after this sees the new values.
        editor.commit();
    }

    /**
     * 获取用户个人昵称信息
     */
    public static String getNickName(Context context, String userName) {
        SharedPreferences sp = context.getSharedPreferences(UserProFileEntity, Context.MODE_PRIVATE);
        String nickName = sp.getString("username_" + userName, null);
        return nickName;
    }

    /**
     * 获取用户个人头像URLPath
     */
    public static String getAvatarURLPath(Context context, String userName) {
        SharedPreferences sp = context.getSharedPreferences(UserProFileEntity, Context.MODE_PRIVATE);
        String avatarURLPath = sp.getString("avatarURLPath_" + userName, null);
        return avatarURLPath;
    }
}
