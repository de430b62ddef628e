/*
 * Plain holder for a driving school's login reply: a result code and a message, which default to 0
 * and a login-failure text, plus the user fields.
 */
package com.zenronor.qyjp.school;

/**
 * 驾校登陆反馈信息数据
 */
public class SchoolLoginResult 
{
	public  int           mResult = 0;   // 登陆结果
	public  String        mMsg = "登陆失败";           // 信息
	
	public  String        mUserId = "";
	public  String        mTrueName = "";
	public  String        mSchoolId = "";
	public  String        mLastTime = "";
	public  String        mUserType = "";
}
