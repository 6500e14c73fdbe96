/*
 * Sends signed HTTP GET requests to a game-service backend and turns its JSON replies into
 * booleans, strings, numbers or small result objects. initSDK stores three identifiers in static
 * fields that later requests read. Each request method resets the shared sign, adds parameters
 * through put in a fixed order, appends the private key, hashes the result with md5s and adds the
 * hash as the sign parameter. doSend runs connectserver on a worker thread and blocks the caller
 * while it polls for the reply; connectserver reads a length-prefixed GB2312 body and makes up to
 * three attempts. Every reply is read as JSON with a Result code, where 0 means success, and each
 * method catches JSONException and maps it to its own fallback value.
 */
package com.tordedex.connectserver;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TordedexInterface
{
	final static String LOGTAG = "SJInterface";	
	/**
	 * Appended to the end of every signature string before hashing; it is never added to the URL
	 * as a parameter itself.
	 */
	final static String game_PrivateKey = "YOUR_GAME_PRIVATE_KEY";
	/**
	 * Collects parameter values between a request method's reset and its md5s call. Because it is
	 * a static field, the reset, the put calls, the key append and the hash have to run in that
	 * order within one request.
	 */
	static String sign = "";
	/**
	 * Attempt counter shared by doSend and connectserver. doSend zeroes it, and connectserver
	 * increments it and stops retrying once it reaches 3.
	 */
	static int sendNum = 0;
	static String bossId = "";
	static String gameId = "";
	static String account = "";
	static String yuming = "api.gameservice.example";
	/**
	 * Built once when the class initialises, so assigning yuming later leaves this URL unchanged.
	 */
	static String serverUrl = "http://" + yuming + "/OTTGame/";
	/**
	 * 
	 * @param szbossId
	 * @param szgameId
	 * @param szaccount
	 * @return 三个参数均非空时返回true
	 */
	public static boolean initSDK(String szbossId, String szgameId,
			String szaccount)
	{
		// The fields are assigned before the check, so a false return still leaves these values in
		// place for later requests. A null argument passes the check because "".equals(null) is
		// false.
		bossId = szbossId;
		gameId = szgameId;
		account = szaccount;
		if ("".equals(bossId) || "".equals(gameId) || "".equals(account))
		{
			return false;
		} else
		{
			return true;
		}
	}
	/**
	 * 
	 * @param nickname   用户昵称
	 * @param type  存储类型
	 * @param gamedata  存储信息值
	 * @param extend 扩展数据
	 * @return  是否存储成功  true==成功  false==失败
	 */
	public static boolean SaveGameData(String nickname,int type,String gamedata,String extend)
	{
		boolean flag = false;
		// The reset must come first: put appends each value to sign, so anything left from an
		// earlier request would change the hash.
		sign= "";
		// put adds parameters in alphabetical key order, and the signature covers the raw values
		// in that same order. For example, with account "a", bossId "b", extend "e", gamedata "d",
		// gameId "g", nickname "n" and type 2, the hashed string is "abedgn2" followed by the key.
		String str = serverUrl+"CommonService/SaveGameData.ashx";
		str = put(str,"Account",account,false);
		str = put(str,"BossID",bossId,false);
		str = put(str,"Extend",extend,false);
		str = put(str,"GameData",gamedata,false);
		str = put(str,"GameID",gameId,false);
		str = put(str,"NickName",nickname,false);
		str = put(str,"Type",type+"",false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		Log.d(LOGTAG, "SaveGameDataURL:" + str);
		// Blocks for up to about ten seconds. On a timeout or a failed connection it returns "",
		// so the JSONObject constructor below throws and the method returns false.
		str = doSend(str);		
		Log.d(LOGTAG, "SaveGameDataReturn:" + str);
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					flag = true;
			}
			else
			{
				// A Result of 0 is the only success; any other code is logged with the server's
				// Description and gives false.
				Log.d(LOGTAG, "SaveGameData Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 
	 * @param type  存储类型
	 * @return 返回请求数据
	 */
	public static String LoadGameData(int type)
	{
		sign= "";
		// Uses the same signing sequence as SaveGameData, with four parameters, so the signed
		// string is account, bossId, gameId and type followed by the key.
		String str = serverUrl+"CommonService/LoadGameData.ashx";
		str = put(str,"Account",account,false);
		str = put(str,"BossID",bossId,false);
		str = put(str,"GameID",gameId,false);
		str = put(str,"Type",type+"",false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);		
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					// On success, Description holds a JSON object encoded as a string, so it is
					// parsed a second time to reach GameData.
					JSONObject gameObject = new JSONObject(jsonobject.getString("Description"));
					str = gameObject.getString("GameData");
			}
			else
			{
				// A non-zero Result and an unreadable reply both give an empty string.
				str="";
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			str="";
		}
		return str;
	}
	
	/**
	 * 
	 * @param propname   道具名称
	 * @return  是否存储成功  true==成功  false==失败
	 */
	public static boolean SavePropConsume(String propname)
	{
		boolean flag = false;
		sign= "";
		String str = serverUrl+"CommonService/SavePropConsume.ashx";
		str = put(str,"Account",account,false);
		str = put(str,"BossID",bossId,false);
		str = put(str,"GameID",gameId,false);
		str = put(str,"PropName",propname,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);		
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			// False unless the reply parses and Result is exactly 0.
			if (result == 0) {
					flag = true;
			}
			else
			{
				Log.d(LOGTAG, "SaveScore Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * @param nickname   用户昵称
	 * @param score  分数
	 * @param extend 扩展数据
	 * @param type  榜单类型
	 * @return  是否存储成功  true==成功  false==失败
	 */
	public static boolean SaveScore(String nickname,int score,String extend,String type)
	{
		boolean flag = false;
		sign= "";
		String str = serverUrl+"CommonService/SaveScore.ashx";
		str = put(str,"Account",account,false);
		str = put(str,"BossID",bossId,false);
		str = put(str,"Extend",extend,false);
		str = put(str,"GameID",gameId,false);
		str = put(str,"NickName",nickname,false);
		// The score is sent as its decimal text, e.g. 1500 becomes "1500", and that text is also
		// what enters the signature.
		str = put(str,"Score",score+"",false);
		str = put(str,"Type",type,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);		
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					flag = true;
			}
			else
			{
				Log.d(LOGTAG, "SaveScore Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * @param num  榜单数量
	 * @param type  指定榜单Id
	 * @return  返回榜单信息
	 */
	public static Toplist GetToplist(int num,String type)
	{
		// Stays null for an empty board, a non-zero Result or any parse error; only a non-empty
		// Account array yields an object.
		Toplist toplist = null;
		sign= "";
		String str = serverUrl+"CommonService/GetToplist.ashx";
		// There is no Account parameter here, so this request is signed over bossId, gameId, num
		// and type only.
		str = put(str,"BossID",bossId,false);
		str = put(str,"GameID",gameId,false);
		str = put(str,"Num",num+"",false);
		str = put(str,"Type",type,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);		
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					JSONObject gameObject = new JSONObject(jsonobject.getString("Description"));
						// Account, NickName and Score each arrive as JSON arrays encoded as
						// strings, and they are read as parallel arrays with the same index.
						JSONArray accounts = new JSONArray(gameObject.getString("Account"));
						if(accounts.length() <= 0)
						{
							toplist = null;
						}
						else
						{
							toplist = new Toplist();
							JSONArray nicknames = new JSONArray(gameObject.getString("NickName"));
							JSONArray scores = new JSONArray(gameObject.getString("Score"));	
							// All three result arrays take the Account length. For example,
							// Account ["p1","p2"], NickName ["A","B"] and Score [90,75] give
							// listScore {90,75}. A shorter NickName or Score array throws
							// JSONException, and the whole result becomes null.
							toplist.listAccount = new String[accounts.length()];
							toplist.listNickname = new String[accounts.length()];
							toplist.listScore = new int[accounts.length()];
							for(int i = 0; i <accounts.length(); i++)
							{
								toplist.listAccount[i] = accounts.getString(i);
								toplist.listNickname[i] = nicknames.getString(i);
								toplist.listScore[i] = scores.getInt(i);
							}
						}
			}
			else
			{
				Log.d(LOGTAG, "SaveScore Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			toplist = null;
		}
		return toplist;
	}
	
	/**
	 * @param type  指定榜单Id
	 * @return  返回榜名次
	 */
	public static int GetRank(String type)
	{
		// -999 is returned when Result is non-zero or the reply cannot be parsed.
		int rank = -999;
		sign= "";
		String str = serverUrl+"CommonService/GetRank.ashx";
		str = put(str,"Account",account,false);
		str = put(str,"BossID",bossId,false);
		str = put(str,"GameID",gameId,false);
		str = put(str,"Type",type,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);		
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					JSONObject gameObject = new JSONObject(jsonobject.getString("Description"));
						rank = gameObject.getInt("Rank");
			}
			else
			{
				Log.d(LOGTAG, "GetRank Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return rank;
	}
	
	/**
	 * @return  返回当前时间
	 */
	public static String GetServerTime()
	{
		sign= "";
		String str = serverUrl+"CommonService/GetServerTime.ashx";
		str = put(str,"BossID",bossId,false);
		str = put(str,"GameID",gameId,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);		
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			// Description is returned as it is in both branches, so an error message comes back
			// through the same string as a time. If parsing fails, str still holds the raw reply,
			// which is "" after a timeout.
			if (result == 0) {
					str =jsonobject.getString("Description");
			}
			else
			{
				str =jsonobject.getString("Description");
				Log.d(LOGTAG, "GetServerTime Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * 
	 * @param phone 手机号
	 * @param type 类型
	 * @param value 数值
	 * @param extend  备注
	 * @return 是否成功
	 */
	public static boolean SaveUserAward(String phone,String type,String value,String extend)
	{
		boolean flag = false;
		sign= "";
		String str = serverUrl+"CommonService/SaveUserAward.ashx";
		str = put(str,"Account",account,false);
		str = put(str,"BossID",bossId,false);
		str = put(str,"Extend",extend,false);
		str = put(str,"GameID",gameId,false);
		// The phone number is sent and signed as given, between the GameID and Type values in the
		// alphabetical order.
		str = put(str,"Phone",phone,false);
		str = put(str,"Type",type,false);
		str = put(str,"Value",value,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);		
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					flag = true;
			}
			else
			{
				Log.d(LOGTAG, "SaveUserAward Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Returns {Version, Url} on success, a one-element array holding the server's Description on a
	 * non-zero Result, and null when the reply cannot be parsed.
	 */
	public static String[] GetVersion()
	{
		sign= "";
		String str = serverUrl+"CommonService/GetVersion.ashx";
		str = put(str,"BossID",bossId,false);
		str = put(str,"GameID",gameId,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);	
		String[] array = null;
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
				// The array exists before Description is parsed. A JSONException from the nested
				// parse or a missing Url therefore returns this two-slot array with unfilled
				// entries instead of null.
				array = new String[2];
				JSONObject gameObject = new JSONObject(jsonobject.getString("Description"));
				array[0] = gameObject.getString("Version");
				array[1] = gameObject.getString("Url");
			}
			else
			{
				array = new String[1];
				array[0] =jsonobject.getString("Description");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return array;
	}
	
	/**
	 * @param type 操作类型
	 * @param count 数量
	 * @return 是否成功
	 */
	public static boolean SaveOperation(int type,int count)
	{
		boolean flag = false;
		sign = "";
		String str = serverUrl+"CommonService/SaveOperation.ashx";
		str = put(str,"Account",account,false);
		str = put(str,"BossID",bossId,false);
		// Count sorts before GameID, so for type 3 and count 5, with account "a", bossId "b" and
		// gameId "g", the signed string is "ab5g3" plus the key.
		str = put(str,"Count",count+"",false);
		str = put(str,"GameID",gameId,false);
		str = put(str,"Type",type+"",false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);		
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					flag = true;
			}
			else
			{
				Log.d(LOGTAG, "SaveOperation Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return flag;
	}
	
	/**
	 * Sends the CD key with the stored account as UserID. Returns the prop ids, names and counts
	 * from the reply as parallel arrays, or null for an empty PropID list, a non-zero Result or an
	 * unreadable reply.
	 */
	public static CDkeyGift GetDataByCDKey(String CDkey)
	{
		CDkeyGift mCDkeyGift = null;
		sign = "";
		String str = serverUrl+"HttpService/GetDataByCDKey.ashx";
		str = put(str,"BossID",bossId,false);
		str = put(str,"CDKey",CDkey,false);
		str = put(str,"GameID",gameId,false);
		str = put(str,"UserID",account,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		String reply = doSend(str);
		// Prints the request URL, including its sign, not the reply.
		System.out.println("GetdataByCDKey" + str);
		try
		{
			JSONObject jsonobject = new JSONObject(reply);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					JSONObject gameObject = new JSONObject(jsonobject.getString("Description"));
					JSONArray propIds = new JSONArray(gameObject.getString("PropID"));
					if(propIds.length() <= 0)
					{
						mCDkeyGift = null;
					}
					else
					{
						mCDkeyGift =  new CDkeyGift();
						JSONArray propNames = new JSONArray(gameObject.getString("PropName"));
						JSONArray counts = new JSONArray(gameObject.getString("Count"));
						mCDkeyGift.listPropID = new String[propIds.length()];
						mCDkeyGift.listPropName = new String[propIds.length()];
						// Counts stay strings here, unlike Toplist scores, which are read as ints.
						mCDkeyGift.listCount = new String[propIds.length()];
						for(int i = 0; i <propIds.length(); i++)
						{
							mCDkeyGift.listPropID[i] = propIds.getString(i);
							mCDkeyGift.listPropName[i] = propNames.getString(i);
							mCDkeyGift.listCount[i] = counts.getString(i);
						}
					}
			}
			else
			{
				Log.d(LOGTAG, "GetDataByCDKey Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			mCDkeyGift = null;
		}
		return mCDkeyGift;
	}
	
	/**
	 * Returns parallel coin id, name and ratio arrays, or null for an empty CoinID list, a
	 * non-zero Result or a parse failure.
	 */
	public static CoinRatio GetCoinRatio()
	{
		CoinRatio mCoinRatio = null;
		sign = "";
		String str = serverUrl+"HttpService/GetCoinRatio.ashx";
		str = put(str,"BossID",bossId,false);
		str = put(str,"GameID",gameId,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		String reply = doSend(str);
		try
		{
			JSONObject jsonobject = new JSONObject(reply);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					JSONObject gameObject = new JSONObject(jsonobject.getString("Description"));
					JSONArray coinIds = new JSONArray(gameObject.getString("CoinID"));
					if(coinIds.length() <= 0)
					{
						mCoinRatio = null;
					}
					else
					{
						mCoinRatio =  new CoinRatio();
						JSONArray coinNames = new JSONArray(gameObject.getString("CoinName"));
						JSONArray ratios = new JSONArray(gameObject.getString("Ratio"));
						mCoinRatio.listCoinID = new String[coinIds.length()];
						// Unlike the other list readers, each array is sized from its own JSON
						// array while the loop runs over CoinID. A shorter CoinName or Ratio array
						// ends in JSONException and a null result.
						mCoinRatio.listCoinName = new String[coinNames.length()];
						mCoinRatio.listRatio = new String[ratios.length()];
						for(int i = 0; i <coinIds.length(); i++)
						{
							mCoinRatio.listCoinID[i] = coinIds.getString(i);
							mCoinRatio.listCoinName[i] = coinNames.getString(i);
							mCoinRatio.listRatio[i] = ratios.getString(i);
						}
					}
			}
			else
			{
				Log.d(LOGTAG, "GetCoinRatio Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			mCoinRatio = null;
		}
		return mCoinRatio;
	}
	
	/**
	 * Reads the same PropID, PropName and Count reply layout as GetDataByCDKey into a CDkeyGift,
	 * but signs and sends only bossId and gameId.
	 */
	public static CDkeyGift GetLoginData()
	{
		CDkeyGift mCDkeyGift = null;
		sign = "";
		String str = serverUrl+"HttpService/GetLoginData.ashx";
		str = put(str,"BossID",bossId,false);
		str = put(str,"GameID",gameId,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		String reply = doSend(str);
		try
		{
			JSONObject jsonobject = new JSONObject(reply);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					JSONObject gameObject = new JSONObject(jsonobject.getString("Description"));
					JSONArray propIds = new JSONArray(gameObject.getString("PropID"));
					if(propIds.length() <= 0)
					{
						mCDkeyGift = null;
					}
					else
					{
						mCDkeyGift =  new CDkeyGift();
						JSONArray propNames = new JSONArray(gameObject.getString("PropName"));
						JSONArray counts = new JSONArray(gameObject.getString("Count"));
						mCDkeyGift.listPropID = new String[propIds.length()];
						mCDkeyGift.listPropName = new String[propIds.length()];
						mCDkeyGift.listCount = new String[propIds.length()];
						for(int i = 0; i <propIds.length(); i++)
						{
							mCDkeyGift.listPropID[i] = propIds.getString(i);
							mCDkeyGift.listPropName[i] = propNames.getString(i);
							mCDkeyGift.listCount[i] = counts.getString(i);
						}
					}
			}
			else
			{
				Log.d(LOGTAG, "GetLoginData Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			mCDkeyGift = null;
		}
		return mCDkeyGift;
	}
	
	/**
	 * @param propId  道具Id
	 * @return  返回道具数值，失败时返回-999
	 */
	public static int GetAwardProp(String propId)
	{
		int value = -999;
		sign= "";
		String str = serverUrl+"CommonService/GetAwardProp.ashx";
		str = put(str,"Account",account,false);
		str = put(str,"BossID",bossId,false);
		str = put(str,"GameID",gameId,false);
		str = put(str,"PropID",propId,false);
		sign += game_PrivateKey;
		sign = md5s(sign);
		str += "&sign=" + sign;
		str = doSend(str);		
		try
		{
			JSONObject jsonobject = new JSONObject(str);
			int result = jsonobject.getInt("Result");
			if (result == 0) {
					JSONObject gameObject = new JSONObject(jsonobject.getString("Description"));
						// Value comes from the Description object parsed a second time; any
						// failure before this assignment leaves -999.
						value = gameObject.getInt("Value");
			}
			else
			{
				Log.d(LOGTAG, "GetRank Description:" + jsonobject.getString("Description"));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return value;
	}
	
	
	// 追加URL参数（值按平台字符集转义，与md5s签名所用字符集一致），同时把参数值拼接到签名串上
	private static String put(String url, String key, String value, boolean isEncode)
	{
		String result;
		// The first parameter gets "?" and later ones "&", because serverUrl holds no query
		// string. Every shown call passes isEncode false, so sign gets the raw value and the URL
		// gets its escaped form; for example, "a b" adds "a b" to sign and "a+b" to the query.
		if (url.indexOf("?") == -1)
		{
			sign += isEncode ? encode(value) : value;
			result = url + "?" + key + "=" + URLEncoder.encode(isEncode ? encode(value) : value);
		} else
		{
			sign += isEncode ? encode(value) : value;
			result = url + "&" + key + "=" + URLEncoder.encode(isEncode ? encode(value) : value);
		}
		return result;
	}

	/**
	 * Replaces each char with its UTF-16 code between bars, e.g. "Ab" becomes "|65||98|", and ""
	 * stays "".
	 */
	public static String encode(String s)
	{
		String ret = "";
		char chars[] = s.toCharArray();
		int codes[] = new int[chars.length];
		for (int i = 0; i < chars.length; i++)
		{
			codes[i] = chars[i];
			ret = ret + "|" + codes[i] + "|";
		}

		return ret;
	}
	
	private static String doSend(final String url)
	{
		// 每次请求只等待自己的回复，超时后迟到的回复不会被下一次请求取走
		final AtomicReference<String> receiveString = new AtomicReference<String>("");
		// Zeroed here so that connectserver's attempt count starts fresh for this request.
		sendNum = 0;
		new Thread()
		{
			@Override
			public void run()
			{
				receiveString.set(TordedexInterface.connectserver(url));
			}
		}.start();
		// An empty result from connectserver looks the same as no reply yet. When all attempts
		// fail, the loop therefore runs its full 50 polls of 200 ms before returning.
		int num = 0;
		// 最多等待约10秒
		while (receiveString.get().equals("") && num<50)
		{
			num++;
			try
			{
				Thread.sleep(200);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		// The empty string still goes back to the caller, whose JSON parse then fails into its
		// catch branch.
		if(receiveString.get() == null || receiveString.get().equals(""))
		{
			Log.d(LOGTAG,"无法连接到服务器，稍后再试!");
		}
		return receiveString.get();
	}
	
	private static String connectserver(String url)
	{
		// Incremented on every attempt, including the recursive retries below.
		sendNum++;
		String str ="";	
        URL qurl;
		HttpURLConnection httpConn = null;
        InputStream data_In = null;
        ByteArrayOutputStream  bytearrayoutputstream = null;
		try
		{
			qurl = new URL(url);
			 httpConn = (HttpURLConnection)qurl.openConnection();
			 // Any status other than 200 leaves str empty, which triggers a retry below.
			 if(HttpURLConnection.HTTP_OK== httpConn.getResponseCode())
				{
				// Marks that a 200 response arrived. If GB2312 decoding throws, the empty inner
				// catch leaves this text as the result, so it is returned without a retry.
				str = "no null";
				data_In = httpConn.getInputStream();
                bytearrayoutputstream = new ByteArrayOutputStream();
				try{
					// 前4个字节为小端序的数据长度
					byte[] header = new byte[4];
					data_In.read(header, 0, 4);
					// Reads exactly that many further bytes, one at a time; e.g. header bytes 05
					// 00 00 00 give a 5-byte body.
					int length = getInt(header);
					for(int i=0;i<length;i++){
						int ch;
						ch = data_In.read();
						bytearrayoutputstream.write(ch);
					}
				 	try{
						byte[] temp = bytearrayoutputstream.toByteArray();
						str = new String(temp, "GB2312");	
					}catch(Exception e1){			
						
					}
				}catch (Exception e2){
					e2.printStackTrace();
					// A read failure resets the result to empty, so the attempt counts as failed
					// and is retried.
					str = "";
				}
		}
		}catch (Exception e){
			e.printStackTrace();
		}
		finally{
			// Cleanup runs after every attempt and before any retry, so each recursive call opens
			// its own connection.
			if (bytearrayoutputstream != null)
			{  
				try {  
					bytearrayoutputstream.close();
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
			}
			if (data_In != null)
			{  
				try {  
					data_In.close();
				} catch (IOException e) {  
					e.printStackTrace();  
				}  
			}
			if (httpConn != null)
			{  
				httpConn.disconnect();  
		 	} 
		}
		// 没有取到数据时最多尝试3次
		if((str != null && !(str.equals(""))) || sendNum >= 3)
		{}
		else
		{
			// Recursion depth is bounded by sendNum: the first call sets it to 1, so at most two
			// further calls follow.
			str = connectserver(url);
		}
		return str;
	}
	
	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * digits, two per byte, or "" if MD5 is unavailable.
	 */
	public static String md5s(String plainText)
	{
		String str = "";	
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte[] b = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++)
			{
				i = b[offset];
				// Java bytes are signed, so -1 becomes 255 and prints as "ff". Values below 16 get
				// a leading zero, e.g. 10 gives "0a".
				if (i < 0)
				{
                    i += 256;
				}
                if (i < 16)
                {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
			}
			str = buf.toString();
		}catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return str;
	}
	
	 /**
	  * 将byte数组按小端序转成一个int数字
	  * @param data
	  * @return data为null时返回-1
	  */
	 private static int getInt(byte[] data) {
		 int num;
		 if(data == null){
			 num = -1;
		 }else{
		 num = 0; 
		 for(int i=0;i<data.length;i++){ // 第i个字节左移i*8位
		 // The &0xff mask stops bytes of 0x80 and above from sign-extending; e.g. {0x10,0x02,0,0}
		 // gives 16 + (2<<8) = 528.
		 num = num + ((data[i]&0xff)<<(i*8)); 
		 } 
		 }
		 return num; 
		 }
	
	/**
	 * Follows the same steps and gives the same output as md5s; all the request methods call md5s.
	 */
	public static String md5S(String plainText)
	{
		String str = "";	
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(plainText.getBytes());
			byte[] b = md.digest();
			int i;
			StringBuffer buf = new StringBuffer("");
			for (int offset = 0; offset < b.length; offset++)
			{
				i = b[offset];
				if (i < 0)
				{
                    i += 256;
				}
                if (i < 16)
                {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(i));
			}
			str = buf.toString();
		}catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		return str;
	}
}
