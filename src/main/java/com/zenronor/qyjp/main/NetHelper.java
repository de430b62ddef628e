/*
 * Wraps each server command as a static method. Each method builds a GET URL from SERVERADDR, the
 * /PuWebHttp.aspx page, a Cmd parameter and appended query pairs, then fetches it with
 * readHttpStrng. SERVERADDR is read on every call, so changing it redirects all later requests.
 * Some methods return the raw response text for the caller to parse. Others turn it into an int
 * status, a list of photo URLs, a LoginResult or the first ZczxPrivateData row. The calls block on
 * network I/O, and failures are printed and reported as null or a per-method fallback number
 * rather than thrown.
 */
package com.zenronor.qyjp.main;

import com.zenronor.qyjp.Utils.XNXUserInfo;
import com.zenronor.qyjp.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统一处理网络访问类
 */
public class NetHelper {
	/**
	 * 服务器URL
	 */
	public static String SERVERADDR = "http://203.0.113.8:1006";
	
	
	/**
	 * 获取APP首页数据
	 * 
	 * @return JSON格式Map<code,<Rows,List<Rows>>>字符串
	 * */
	public static String getAppHomeData() {
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetAppHome";
		String tmp = readHttpStrng(site);
		return tmp;
	}
	
	/**
	 * 发送注册验证码
	 * @param s 验证码
	 * @param user 手机号
	 * @return	返回信息编号
	 */
	public static int GetCode(String s,String user){
		// Both arguments are concatenated into the query unescaped. The reply is expected to be a
		// bare integer, so a failed request, an empty reply or non-numeric text all leave the
		// fallback 233.
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=SendVerifyCode";
		site = site + "&Password=" + s;
		site = site + "&Mobile=" + user;
		int CodeKey = 233;
		String tmp = readHttpStrng(site);
		if (tmp == null || tmp.isEmpty())
			return CodeKey;
		try {
			CodeKey = Integer.parseInt(tmp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return CodeKey;
	}
	
	/**
	 * 校验短信验证码
	 * @param s 短信验证码
	 * @param user 手机
	 * @return 校验结果编号
	 */
	public static int CheckCode(String s,String user){
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=CheckVerifyCode";
		site = site + "&Mobile=" + user;
		site = site + "&VerifyCode=" + s;
		// Follows the same scheme as GetCode, so 233 comes back when the request fails or the body
		// is not an integer.
		int CodeKey = 233;
		String tmp = readHttpStrng(site);
		if (tmp == null || tmp.isEmpty())
			return CodeKey;
		try {
			CodeKey = Integer.parseInt(tmp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return CodeKey;
	}
	
	/**
	 * 驾培资讯
	 * 
	 * @return  驾培资讯数据
	 * */
	public static ZczxPrivateData getAppHomeDataMsg() {
		
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetInfoList";
		// Asks for a single item (page 1, page size 1) of InfoType 5, then returns the first row
		// that ZczxPrivateData parses fully. A missing or null Rows, no parseable row, or bad JSON
		// gives null.
		String param = "&InfoType=5&PageSize=1&CurrentPage=1";
		String tmp = readHttpStrng(site + param);
		if (tmp != null && !tmp.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(tmp);
				if (!jsonObject.isNull("Rows")) {
					JSONArray JsonRows = jsonObject.getJSONArray("Rows");
					int len = JsonRows.length();
					for (int i = 0; i < len; i++) {
						JSONObject object = (JSONObject) JsonRows.get(i);
						ZczxPrivateData data = ZczxPrivateData.fromJsonObject(object);
						if (data != null)
							return data;
					}
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 搜索驾校
	 * 
	 * @param urlValues
	 *            url 后的键值对的字符串
	 * @return JSONArray格式字符串
	 * */
	public static String searchSchool(String urlValues) {
		
		// urlValues is appended as-is directly after the Cmd value, so it has to begin with "&"
		// and carry already-escaped values. searchCoach, signUp, getStudentPhotoList and searchCar
		// take their urlValues the same way.
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetSchoolList" + urlValues;
		String tmp = readHttpStrng(site);
		return tmp;
	}

	/**
	 * 搜索教练
	 * 
	 * @param urlValues
	 *            传入url参数
	 * @return 返回JsonArray类型数据字符串
	 * */
	public static String searchCoach(String urlValues) {
		
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetCoachList" + urlValues;
		String tmp = readHttpStrng(site);
		return tmp;
	}

	/**
	 * 用户登录
	 * 
	 * @param cmd
	 *            登录命令
	 * @param user
	 *            用户名
	 * @param pwd
	 *            密码
	 * @return 登录结果对象
	 * */
	
	public static LoginResult login(String cmd, String user, String pwd) {
		
		// LoginType is fixed at 4. A failed request or empty reply yields a newly constructed
		// LoginResult instead of null; any other reply is left to LoginResult.fromJsonString.
		String site = SERVERADDR + "/PuWebHttp.aspx?";
		site = site + "Cmd=" + cmd;
		site = site + "&LoginType=4";
		site = site + "&UserName=" + user;
		site = site + "&Password=" + pwd;
		
		String tmp = readHttpStrng(site);
		if (tmp == null || tmp.isEmpty())
			return new LoginResult();
		return LoginResult.fromJsonString(tmp);
	}

	/**
	 * 获取学员信息
	 * 
	 * @param userid 用户id
	 * @param stuid 学员id
	 * @return 返回json格式字符串
	 * */
	public static String getStudentInfo(String userid, String stuid) {
		
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetStudentInfo";
		site += "&UserId=" + userid;
		site += "&StuId=" + stuid;
		String data = readHttpStrng(site);
		return data;
	}
	
	
	/**
	 * 获取教练信息
	 * 
	 * @param userid 用户id
	 * @param coachid 教练id
	 * @return 返回json格式字符串
	 * */
	public static String getCoachInfo(String userid, String coachid) {
		
		String site;
		site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetCoachInfo";
		site += "&UserId=" + userid;
		site += "&CoachId=" + coachid;
		String data = readHttpStrng(site);
		return data;
	}

	/**
	 * 获取学校信息
	 * 
	 * @param schoolId
	 *            学校id
	 * @return 返回json格式字符串
	 * */
	public static String getSchoolInfo(final String schoolId) {
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetSchoolInfo";
		site += "&SchoolId=" + schoolId;
		String data = readHttpStrng(site);
		return data;
	}

	/**
	 * 获取班型
	 * 
	 * @param schoolid
	 *            学校id
	 * @param schoolname
	 *            学校名称
	 * @param classname
	 *            班型名称
	 * @return 返回json格式字符串
	 * */
	public static String getClassList(String schoolid, String schoolname, String classname, String page, String size) {
		
		String site;
		site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetClassList";		
		// CurrentPage and PageSize are passed through as the caller's strings and go last in the
		// query.
		site += "&SchoolId=" + schoolid;
		site += "&SchoolName=" + schoolname;
		site += "&ClassName=" + classname;
		site += "&CurrentPage=" + page;	
		site += "&PageSize=" + size;

		String data = readHttpStrng(site);
		return data;
	}

	/**
	 * 学员报名
	 * 
	 * @param urlValues
	 *            url 后的键值对的字符串
	 * @return JSONArray格式字符串
	 * */
	public static String signUp(String urlValues) {
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=StudentApply";
		String tmp = readHttpStrng(site + urlValues);
		return tmp;
	}

	/**
	 * 获取理论考证信息
	 * 
	 * @param userid
	 *            用户id
	 * @param stuid 学员id
	 * 
	 * @return 图片地址列表
	 * */
	public static List<String> getTheoryPhoto(String userid, String stuid) {
		
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetTheoryPhoto";
		site += "&StuId=" + stuid;
		site += "&UserId=" + userid;
		String tmp = readHttpStrng(site);
		
		// Collects FirstPhoto to FourthPhoto in that order and skips empty values, so the list
		// holds zero to four URLs. If any of the four keys is missing, getString throws and the
		// method returns null instead of a partial list, as it also does when the request fails.
		if (tmp != null && !tmp.isEmpty()) {
			try {
				List<String> data = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject(tmp);

				tmp = jsonObject.getString("FirstPhoto");
				if (tmp != null && !tmp.isEmpty())
					data.add(tmp);

				tmp = jsonObject.getString("SecondPhoto");
				if (tmp != null && !tmp.isEmpty())
					data.add(tmp);

				tmp = jsonObject.getString("ThirdPhoto");
				if (tmp != null && !tmp.isEmpty())
					data.add(tmp);

				tmp = jsonObject.getString("FourthPhoto");
				if (tmp != null && !tmp.isEmpty())
					data.add(tmp);

				return data;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 学员图片列表
	 * 
	 * @param urlValues
	 *            url 后的键值对的字符串
	 * @return JSONArray格式字符串
	 * */
	public static String getStudentPhotoList(String urlValues) {
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetStudyPhotoList";
		String tmp = readHttpStrng(site + urlValues);
		return tmp;
	}

	/**
	 * 搜索车型
	 * 
	 * @param urlValues
	 *            url 后的键值对的字符串
	 * @return JSONArray格式字符串
	 * */
	public static String searchCar(String urlValues) {
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=SearchCar";
		String tmp = readHttpStrng(site + urlValues);
		return tmp;
	}

	/**
	 * 搜索学员在某时间段可以预约的私教信息
	 * 
	 * @param urlValues
	 *            url 后的键值对的字符串
	 * @return JSONArray格式字符串
	 * */
	public static String searchStuBookingList(String urlValues) {
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=SearchStuAppCoach";
		// The user parameters come from the XNXUserInfo singleton rather than from arguments, so
		// it must already hold the logged-in user; the caller's pairs follow them.
		String parma = "&UserId=" + XNXUserInfo.getInstance().UserId;
		parma += "&Stuid=" + XNXUserInfo.getInstance().UserId;
		parma += urlValues;
		String tmp = readHttpStrng(site + parma);
		return tmp;
	}
	
	/**
	 * 获取反馈未读数量
	 * 
	 * @param userid
	 *            用户ID
	 * @return 未读数量，失败返回-2
	 * */
	public static int getFeedbackUnreadCount(String userid) {
		
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=GetFeedbackUnreadCount&UserId="
				+ userid;
		String tmp = readHttpStrng(site);
		// -2 covers a failed request, an empty reply and unparseable text, while 0 is a real count
		// from the server.
		int count = -2;
		if (tmp == null || tmp.isEmpty())
			return count;
		try {
			count = Integer.parseInt(tmp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 更新反馈读取状态
	 * 
	 * @param userid 用户ID
	 * @param feedbackId 反馈消息ID
	 * @return 状态码
	 * */
	public static int upFeedBackReadState(String userid, String feedbackId) {
		String site = SERVERADDR + "/PuWebHttp.aspx?Cmd=FeedBackUpReadState";
		site += "&UserId=" + userid;
		site += "&FeedbackId=" + feedbackId;
		String tmp = readHttpStrng(site);
		// 0 is returned for a failed request and for a non-integer reply, so it cannot be told
		// apart from a server reply of "0".
		int i = 0;
		if (tmp == null || tmp.isEmpty())
			return i;
		try {
			i = Integer.parseInt(tmp);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 以utf-8编码方式编码
	 * 
	 * @param v
	 *            - 需要编码的字符串
	 * @return 返回编码好的字符串
	 */
	public static String encodeUrlValue(String v) {
		// Returns "" instead of null if UTF-8 is unsupported. Spaces become "+" and non-ASCII
		// characters become %XX escapes of their UTF-8 bytes, so "a b" becomes "a+b".
		String res = "";
		try {
			res = URLEncoder.encode(v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 从一个网络链接读入文本
	 * 
	 * @param site
	 *            需要访问的URL
	 * @return 得到的字符串，失败返回null
	 **/
	public static String readHttpStrng(String site) {
		// Text that URL cannot parse is logged and yields null before any connection is opened.
		URL u = null;
		try {
			u = new URL(site);
		} catch (MalformedURLException e1) {

			e1.printStackTrace();
		}
		if (null == u)
			return null;

		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) u.openConnection();
			// Only the connect timeout is set, at 8000 ms. Any status other than 200 falls through
			// to return null, as does an IOException.
			conn.setConnectTimeout(8000);
			conn.setRequestMethod("GET");

			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {

				int len = 0;
				// Copies the body in 1024-byte chunks into a memory buffer until read returns -1,
				// then decodes the whole buffer at once with the platform default charset.
				// Decoding the whole buffer at once keeps a multi-byte character that was split
				// between chunks intact.
				byte[] data = new byte[1024];
				InputStream inStream = conn.getInputStream();
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				while ((len = inStream.read(data)) != -1) {
					outStream.write(data, 0, len);
				}
				inStream.close();
				String result = new String(outStream.toByteArray());

				return result;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path after the connection is opened, including the early return of the
			// body.
			conn.disconnect();
		}
		return null;
	}

}
