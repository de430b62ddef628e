/*
 * Keeps small pieces of app state in a private SQLite database named "qyjp.db". A key/value table
 * holds saved login credentials, the cached home data and arbitrary strings, and a per-user table
 * holds each user's cached login reply with an auto-login flag and a save time. Each public method
 * opens the database through openTempData, which also creates both tables when absent, runs its
 * statements and closes it again, so no connection is held between calls. getTempUserInfo rebuilds
 * a typed user object from the most recent row and also writes the user id and type into the
 * XNXUserInfo singleton.
 */
package com.zenronor.qyjp.main;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.coach.CoachPrivateData;
import com.zenronor.qyjp.home.AppHomeInfo;
import com.zenronor.qyjp.login.LoginResult;
import com.zenronor.qyjp.student.StudentPrivateData;

public class DBHelper {
	private static String TAG = "DBManage";
	private Context mContext=null;
	private SQLiteDatabase mDatabase= null;
	public DBHelper(Context context){
		mContext = context;
	}
	protected void finalize() throws Throwable {
		if(mDatabase!=null)
			mDatabase.close();
		super.finalize();
	}

	/**
	 * Replaces the stored context with the argument and returns null when it is null or when table
	 * creation fails; the caller owns the returned handle and must close it.
	 */
	public SQLiteDatabase openTempData(Context context){
		mContext = context;
		SQLiteDatabase db=null;
		if(mContext==null) return db;
		db = mContext.openOrCreateDatabase("qyjp.db", Context.MODE_PRIVATE, null);
		try 
		{
			// Both tables key on a primary key, so the REPLACE statements elsewhere overwrite the
			// row for an existing key instead of adding a second one.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "TempData(key TEXT PRIMARY KEY, value TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + "TempUserData(userid TEXT PRIMARY KEY, auto INTEGER, type TEXT, data TEXT, rectime DATETIME)");
		}
		catch (SQLException e) 
		{
			e.printStackTrace();
			db.close();
			db = null ;
		}
		return db;   
	}
	/**
	 * REPLACE inserts the key or overwrites its value; returns true only when the statement ran.
	 */
	public boolean setString(String key , String value) {
		SQLiteDatabase db = openTempData(mContext);
		boolean success = false;
		try{
			db.execSQL("REPLACE INTO TempData(key, value) VALUES(?,?)", new Object[]{key, value});
			db.close(); 
			success = true;
		}  
		catch(SQLException e) {
			Log.e(TAG, "setConfig:" + e.getMessage());
			db.close();
		}
		return success ;
	}
	/**
	 * Returns "" both when the key has no row and when the query fails, so callers cannot tell a
	 * missing key from a stored empty string.
	 */
	public String getString(String key){
		String rtn="";
		SQLiteDatabase db = openTempData(mContext);
		try
		{
			Cursor cur = db.rawQuery("SELECT value FROM TempData WHERE key=?", new String[]{String.valueOf(key)});
			if(null != cur && cur.moveToFirst())
			{
				rtn = cur.getString(0);
				cur.close();
				db.close();
				return rtn;
			}
			if(null != cur) cur.close();
		}
		catch(SQLException e){
		}
		db.close();
		return rtn;
	}
	/**
	 * Each statement commits on its own, so a failure after the first leaves the earlier keys
	 * written and still returns false; the type is stored as decimal text and read back with
	 * getInt.
	 */
	public boolean saveLoginUser(int type , String user , String pwd){
		SQLiteDatabase db = openTempData(mContext);
		boolean success = false;
		if(db!=null)
		{
			try{
				db.execSQL("REPLACE INTO TempData(key, value) VALUES('password',?)", new Object[]{pwd});
				db.execSQL("REPLACE INTO TempData(key, value) VALUES('userid',?)", new Object[]{user});
				db.execSQL("REPLACE INTO TempData(key, value) VALUES('logintype',?)", new Object[]{Integer.toString(type)});
				db.close();
				success = true;
			}
			catch(SQLException e){
				Log.e(TAG, "setConfig:" + e.getMessage());
				db.close();
			}
		}
		return success;
	}
	public class LoginUser {
		public int mType=0;
		public String mUserId = "";
		public String mPassword = "";
	}
	/**
	 * Returns null unless a non-empty user id and a non-zero type were both found; with nothing
	 * saved, mUserId stays "" and the result is null, while an empty password alone does not
	 * reject the record.
	 */
	public LoginUser getLoginUser(){
		LoginUser loginUser = null;
		SQLiteDatabase db = openTempData(mContext);
		if(db!=null)
		{

			try
			{
				LoginUser loginUserTmp= new LoginUser();
				Cursor cur = db.rawQuery("SELECT value FROM TempData WHERE key='password'", null);
				// The loop breaks after one pass, so it acts as an if that reads only the first
				// row.
				while(null != cur && cur.moveToFirst())
				{
					loginUserTmp.mPassword = cur.getString(0);
					break;
				}
				if(null != cur) cur.close();
				 cur = db.rawQuery("SELECT value FROM TempData WHERE key='userid'", null);
				while(null != cur && cur.moveToFirst())
				{
					loginUserTmp.mUserId = cur.getString(0);
					break;
				}
				if(null != cur) cur.close();
				cur = db.rawQuery("SELECT value FROM TempData WHERE key='logintype'", null);
				while(null != cur && cur.moveToFirst())
				{
					// The value was stored as text such as "2"; SQLite converts it, giving 2 here.
					loginUserTmp.mType = cur.getInt(0);
					break;
				}
				if(null != cur) cur.close();
				if(!loginUserTmp.mUserId.isEmpty()&&loginUserTmp.mType!=0)
					loginUser = loginUserTmp;
			}
			catch(SQLException e){
			}
			db.close();   
		}
		return loginUser;
	}
	/**
	 * Stores the raw JSON text under the key 'AppHomeData', overwriting the previous copy;
	 * getTempAppHomeInfo parses it again on read.
	 */
	public boolean saveTempAppHomeInfo(String data){
		SQLiteDatabase db = openTempData(mContext);
		boolean success = false;
		if(db!=null)
		{
			try{
				db.execSQL("REPLACE INTO TempData(key, value) VALUES('AppHomeData',?)", new Object[]{data});
				db.close();
				success = true;
			}
			catch(SQLException e){
				Log.e(TAG, "setConfig:" + e.getMessage());
				db.close();
			}
		}
		return success;
	}
	/**
	 * Returns null when no row exists or the stored text is empty; otherwise the result is
	 * whatever AppHomeInfo.fromJsonString gives for that text.
	 */
	public AppHomeInfo getTempAppHomeInfo(){
		AppHomeInfo appHomeInfo = null;
		SQLiteDatabase db = openTempData(mContext);
		if(db!=null)
		{
			appHomeInfo = null;
			try
			{
				String data ="";
				Cursor cur = db.rawQuery("SELECT value FROM TempData WHERE key='AppHomeData'", null);
				while(null != cur && cur.moveToFirst())
				{
					data = cur.getString(0);
					break;
				}
				if(null != cur) cur.close();
				if(data!=null&&(!data.isEmpty()))
					appHomeInfo = AppHomeInfo.fromJsonString(data);
			}
			catch(SQLException e){

			}
			db.close();
		}
		return appHomeInfo;
	}
	/**
	 * Keyed by userid, so saving again for the same user overwrites that row, sets auto back to 1
	 * and stamps rectime with the current local time, making it the newest row for
	 * getTempUserInfo.
	 */
	public boolean saveTempUserInfo(int type ,String userid , String data){
		SQLiteDatabase db = openTempData(mContext);
		boolean success = false;
		if(db!=null)
		{
			try{
				db.execSQL("REPLACE INTO TempUserData(userid, auto, type, data, rectime) VALUES(?,1,?,?,datetime('now','localtime'))",
						new Object[]{userid, Integer.toString(type), data});
				success = true;
			}
			catch(SQLException e){
				Log.e(TAG, "setConfig:" + e.getMessage());
			}
			db.close();
		}
		return success;
	}
	/**
	 * Only the single newest row by rectime is examined: if that row has auto=0, the result is
	 * null even when an older row still has auto=1. The type text is matched against the decimal
	 * form of each LoginResult constant; an unmatched type or failed parse returns null and leaves
	 * XNXUserInfo untouched.
	 */
	public Object getTempUserInfo(){
		Object obj = null;
		SQLiteDatabase db = openTempData(mContext);
		if(db!= null){
			obj =null;
			try{
				Cursor cur = db.rawQuery("SELECT userid, auto, type, data FROM TempUserData ORDER BY rectime DESC LIMIT 0,1", null);
				if(null != cur && cur.moveToFirst()){
					String userid = cur.getString(0);
					int auto = cur.getInt(1);
					String type = cur.getString(2);
					String data = cur.getString(3);
					if((!userid.isEmpty())&&(auto!=0)) {
						if (type.equals(Integer.toString(LoginResult.SCHOOL))) {
							SchoolPrivateData privData = SchoolPrivateData.fromJsonString(data);
							if (privData != null) {
								privData.mUserId = userid;
								XNXUserInfo.getInstance().UserId = privData.mUserId;
								XNXUserInfo.getInstance().mUserType = LoginResult.SCHOOL;
								obj = privData;
							}
						} else if (type.equals(Integer.toString(LoginResult.STUDENT))) {
							StudentPrivateData privData = StudentPrivateData.fromJsonString(data);
							if (privData != null) {
								privData.mUserId = userid;
								XNXUserInfo.getInstance().UserId = privData.mUserId;
								XNXUserInfo.getInstance().mUserType = LoginResult.STUDENT;
								obj = privData;
							}
						} else if (type.equals(Integer.toString(LoginResult.COACH))) {
							CoachPrivateData privData = CoachPrivateData.fromJsonString(data);
							if (privData != null) {
								privData.mUserId = userid;
								XNXUserInfo.getInstance().UserId = privData.mUserId;
								XNXUserInfo.getInstance().mUserType = LoginResult.COACH;
								obj = privData;
							}
						}
					}
				}
				if(null != cur) cur.close();
			}
			catch(SQLException e){

			}
			db.close();
		}
		return obj;
	}
	/**
	 * A null or empty userid clears the flag on every row; rows and their cached data are kept,
	 * only auto is set to 0.
	 */
	public boolean disableAutoLongin(String userid){
		SQLiteDatabase db = openTempData(mContext);
		boolean success = false;
		if(db!=null)
		{
			try {
				if(userid!= null && !userid.isEmpty())
					db.execSQL("UPDATE TempUserData SET auto=0 WHERE userid=?", new Object[]{userid});
				else
					db.execSQL("UPDATE TempUserData SET auto=0 ");
				success = true;
			}
			catch(SQLException e){
				Log.e(TAG, "setConfig:" + e.getMessage());
			}
			db.close();
		}
		return success;
	}
}
