/*
 * Password change screen. onCreate reads the URL command and the user id from the launching
 * Intent. onClick checks the three fields and builds a GET URL that carries the old and new
 * passwords, each passed through LoginActivity.stringToMD5 and upper-cased. GetDataTask fetches
 * that URL off the main thread through readHttpStrng. Its onPostExecute turns the server reply
 * into a toast; on "1" it returns MineFragment.PWD_RESULT_CODE to the caller and finishes two
 * seconds later. mChanged is shared between onClick and the task, and it blocks new submits while
 * a request is running and after a success.
 */
package com.zenronor.qyjp.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenronor.qyjp.R;
import com.zenronor.qyjp.login.LoginActivity;
import com.zenronor.qyjp.main.NetHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

// 密码修改
public class PasswordAcitivity extends Activity implements View.OnClickListener
{
	/**
	 * Intent extra key for the command part of the request URL. Its value goes directly after
	 * NetHelper.SERVERADDR, and the user id is then appended as "&UserId=...".
	 */
	public static String URLCMD = "UrlCmd";
	public static String USERID = "UserId";
	
	/**
	 * Set to true when a request is sent, so repeated taps are ignored. It is reset to false on
	 * any reply other than "1", which lets the user retry. After a success it stays true until the
	 * screen closes.
	 */
	private boolean mChanged = false;
	private String  mUserId = "";
	private String  mUrlCmd = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_activity);
		
		Intent intent = getIntent();
		mUrlCmd   = intent.getStringExtra(URLCMD);
		mUserId   = intent.getStringExtra(USERID);
		
		setEditTextIcon(R.id.old_pwd,        R.drawable.icon_login_mima);
		setEditTextIcon(R.id.new_pwd,        R.drawable.icon_login_mima);
		setEditTextIcon(R.id.repeat_new_pwd, R.drawable.ico_pwd_repeat);
		
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}
	
	private void setEditTextIcon(int id, int rid)
	{
		EditText editText = (EditText) findViewById(id);
		Drawable drawable = ContextCompat.getDrawable(this, rid);
		// Bounds must be set because setCompoundDrawables draws the drawable at its current
		// bounds, unlike setCompoundDrawablesWithIntrinsicBounds. Here the icon is 40 px wide and
		// 50 px high.
		drawable.setBounds(0, 0, 40, 50);	// 设置宽度
		editText.setCompoundDrawables(drawable, null, null, null);
	}
	
	public void showText(String text)
	{
		Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Blocking GET with an 8-second connect timeout, so it must run off the UI thread; GetDataTask
	 * calls it from doInBackground. It returns the whole body, or null on a non-200 status or an
	 * IOException.
	 */
	protected String readHttpStrng(URL url)
	{
		HttpURLConnection conn   = null;
		InputStream       stream = null;
		try 
		{
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(8000);
			conn.setRequestMethod("GET");
			// Any status other than 200 skips reading and falls through to return null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				byte[] data = new byte[1024];
				stream = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				int len = 0;
				while ( (len = stream.read(data)) != -1)
				{
					// Copies the stream in chunks of up to 1024 bytes until read returns -1 at end
					// of stream.
					outStream.write(data, 0, len);
				}
				stream.close();
				// The body is decoded with the platform default charset. onPostExecute compares it
				// exactly with short codes such as "1", so any surrounding whitespace would land
				// in the generic failure branch.
				return (new String(outStream.toByteArray()));
			}
		} 
		catch (IOException e)
		{
			e.printStackTrace();
				
		} 
		finally 
		{
			conn.disconnect();
		}
		return (null);
	}
	
	private class GetDataTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... params)
		{
			URL url = null;
			String result = null;
			try 
			{
				// params[0] is the full URL built in onClick. A malformed URL leaves result null,
				// which shows the generic failure toast.
				url = new URL(params[0]);
				result = readHttpStrng(url);
			} 
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			return (result);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			// Cleared first so that every outcome except "1" re-enables the submit button.
			mChanged = false;
			if (result != null)
			{
				if (result.equals("1"))
				{
					mChanged = true;
					showText("修改密码成功");
					// onPostExecute runs on the UI thread, so this Handler posts back to it. The
					// 2000 ms delay keeps the success toast visible before the screen closes.
					Handler handler = new Handler();
					Runnable runnable = new Runnable()
					{
						@Override
						public void run() 
						{
							Intent intent = new Intent();   	
						    // Returns PWD_RESULT_CODE with an empty Intent, so the caller can tell
						    // that the password was changed.
						    setResult(MineFragment.PWD_RESULT_CODE, intent);
						    finish();
						}
					};
					//延迟两秒后执行run 
					handler.postDelayed(runnable, 2000);
				} 
				else if (result.equals("0"))
				{
					// Reply "0" means a server-side error, "-1" not logged in, "-4" no permission,
					// and "2" wrong old password. Any other string, or null, shows the generic
					// failure text.
					showText("修改密码发生错误");
				}
				else if (result.equals("-1"))
				{
					showText("未登录,请登录后重试");
				}
				else if (result.equals("-4"))
				{
					showText("无权限");
				}
				else if (result.equals("2"))
				{
					showText("原密码错误");
				}
				else 
				{
					showText("修改失败");
				}
			} 
			else 
			{
				showText("修改失败");
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Ignores taps while a request is pending or after a successful change.
		if (!mChanged)
		{
			EditText et;
			et = (EditText) findViewById(R.id.old_pwd);
			String oldPwd = et.getText().toString();
			et = (EditText) findViewById(R.id.new_pwd);
			String newPwd = et.getText().toString();
			et = (EditText) findViewById(R.id.repeat_new_pwd);
			String repeatPwd = et.getText().toString();
			
			if (!newPwd.equals(repeatPwd))
			{
				showText("两次数据的新密码不一致");
			} 
			else
			{
				// At this point newPwd equals repeatPwd, so this compares the old password with
				// the new one.
				if (oldPwd.equals(repeatPwd))
				{
					showText("请不要与旧密码相同的密码");
				}
				else
				{
					// The final URL is SERVERADDR + command + &UserId + &OldPassword +
					// &NewPassword. Both passwords are sent as the stringToMD5 result, upper-cased
					// with the current locale.
					String address = NetHelper.SERVERADDR + mUrlCmd + "";
					address += "&UserId=" + mUserId;
					
					// 旧密码
					String md5Password = LoginActivity.stringToMD5(oldPwd).toUpperCase(getResources()
							       .getConfiguration().locale);
					address += "&OldPassword=" + md5Password;
					// 新密码
					md5Password =  LoginActivity.stringToMD5(newPwd);
					address += "&NewPassword=" + md5Password
							.toUpperCase(getResources().getConfiguration().locale);
					// Set before execute, so a second tap during the request does nothing.
					mChanged = true;
					new GetDataTask().execute(address);
				}
			}
		}
	}
}
