/*
 * Stores and reads a user's nickname and avatar path in a private SharedPreferences file, keyed
 * per user name. saveUserProfile writes both entries, and each getter reads one back, returning
 * null when nothing was saved for that name.
 */
package com.zenronor.qyjp.Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class XNXUserProfileEntity {
   private static final String UserProFileEntity = "UserProfileEntity";

   public static void saveUserProfile(Context context, String userName,
		   String nickName, String avatarURLPath){
	   
	   SharedPreferences sp = context.getSharedPreferences(UserProFileEntity,
	   Context.MODE_PRIVATE);
	   SharedPreferences.Editor editor = sp.edit();

	   // Both keys embed userName, so each user gets a separate pair of entries, and saving again
	   // for the same name overwrites them.
	   String nicknameKey = "username_" + userName;
	   String avatarURLPathKey = "avatarURLPath_" + userName;
	   editor.putString(nicknameKey, nickName);

	   editor.putString(avatarURLPathKey, avatarURLPath);

	   // commit blocks until the file is written and returns whether it succeeded; that result is
	   // not checked here.
	   editor.commit();
   }
   
   public static String getNickName(Context context, String userName){
	   
	   SharedPreferences sp = context.getSharedPreferences(UserProFileEntity,
	   Context.MODE_PRIVATE);
	   
	   String nicknameKey = "username_" + userName;
	   String nickName = sp.getString(nicknameKey, null);
	   
	   return nickName;
   }
   
   public static String getAvatarURLPath(Context context, String userName){
	   SharedPreferences sp = context.getSharedPreferences(UserProFileEntity,
	   Context.MODE_PRIVATE);
	   
	   String avatarURLPathKey = "avatarURLPath_" + userName;
	   String avatarURLPath = sp.getString(avatarURLPathKey, null);
	   
	   return avatarURLPath;
   }
   

}
