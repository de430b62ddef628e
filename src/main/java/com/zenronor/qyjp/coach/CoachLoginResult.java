/*
 * Holds a coach login outcome: a result code defaulting to 0, a message defaulting to login-failed
 * text, and identity fields defaulting to empty strings.
 */
package com.zenronor.qyjp.coach;

public class CoachLoginResult {		
	public int mResult = 0;
	public String mMsg = "登陆失败";

	public String mUserType = "";
	public String mUserId = "";
	public String mCoachId = "";
	public String mTrueName = "";
	public String mSchoolId = "";
	public String mLastTime = "";	
	
	public CoachLoginResult() {
		
	}
}
