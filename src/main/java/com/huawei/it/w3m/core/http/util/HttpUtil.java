/*
 * Static helpers for the HTTP layer: copying single sign-on cookies into the WebView
 * CookieManager, clearing them, checking for a connected network, making request track IDs,
 * matching strings against regular expressions, and Base64-wrapping RSA output. Cookie methods use
 * the application context captured when the class loads. They start a CookieSyncManager before
 * writing and call sync afterwards. Cookies for ".corp.example" are stored twice: under
 * RetrofitConfig.URL_DOMAIN and under the rewritten form produced by replaceDomain.
 */
package com.huawei.it.w3m.core.http.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.huawei.it.w3m.core.exception.BaseException;
import com.huawei.it.w3m.core.http.RetrofitConfig;
import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.core.system.SystemUtil;

import it.sauronsoftware.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class HttpUtil {

	private static final String TAG = "HttpUtil";
	/**
	 * Read once at class load, so SystemUtil must already hold the application context before any
	 * HttpUtil member is first used.
	 */
	private static final Context context = SystemUtil.getApplicationContext();

	/**
	 * Any exception is logged and swallowed, so callers receive null on failure.
	 */
	public static String getRSAEncrypt(String key, String data) {
		String pwd = null;

		try {
			byte[]passwd = getRSAEncrypt(getPublicKeyByString(key), data.getBytes("UTF-8"));
			passwd = Base64.encode(passwd);
			pwd = new String(passwd, "UTF-8");
		} catch (Exception e) {
			LogTool.e(TAG, "[method: getRSAEncrypt] rsa encrypt failed, key : " + key, e);
		}

		return pwd;
	}

	/**
	 * 已废弃，始终返回 null
	 */
	@Deprecated
	private static byte[] getRSAEncrypt(PublicKey key, byte[] plainTextData) throws NoSuchAlgorithmException,
			NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		return null;
	}

	@Deprecated
	private static PublicKey getPublicKeyByString(String key) throws NoSuchAlgorithmException,
			UnsupportedEncodingException, RuntimeException, InvalidKeySpecException {
		KeyFactory kf = KeyFactory.getInstance("RSA");
		// 此处采用Base64解码
		byte[] bytekey = Base64.decode(key.getBytes("UTF-8"));
		return kf.generatePublic(new X509EncodedKeySpec(bytekey));
	}

	/**
	 * 已废弃，始终返回 null
	 */
	@Deprecated
	public static byte[] getAESEncrypt(String key, byte[] data, boolean isPwd) throws BaseException {
		return null;
	}

	/**
	 * 已废弃，始终返回 null
	 */
	@Deprecated
	public static byte[] getAESDecrypt(String key, String aesString, boolean isPwd) throws BaseException {
		return null;
	}

	/**
	 * 由Base64字符串转换为字节数组
	 * 
	 * @param understandstring
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	private static byte[] string2Bytes(String understandstring) throws UnsupportedEncodingException {
		// 此处采用Base64来解码
		return Base64.decode(understandstring.getBytes("UTF-8"));
	}

	/**
	 * Null or empty input gives false; otherwise "[0-9]*" must match the whole string, so "0123"
	 * is true and "12a" or "+86" is false.
	 */
	public static boolean isDigit(String cellphone) {
		boolean flag = false;
		if (!TextUtils.isEmpty(cellphone)) {
			flag = isMatch("[0-9]*", cellphone);
		}
		return flag;
	}

	/**
	 * Compiles the pattern on every call; matches() requires the entire target to match, not a
	 * substring, and a null target throws.
	 */
	public static boolean isMatch(String regex, String targetStr) {
		Pattern pattern = Pattern.compile(regex);
		return pattern.matcher(targetStr).matches();
	}

	/**
	 * get cookies
	 * 
	 * @param cookieManager
	 * @return
	 */
	private static String getCookie(CookieManager cookieManager) {
		String cookie = cookieManager.getCookie(replaceDomain(RetrofitConfig.URL_DOMAIN));
		if (cookie == null)
			cookie = "";
		return cookie;
	}

	/**
	 * 判断cookies是否有效
	 * 
	 * @param cookieManager
	 * @return
	 */
	private static boolean isCookiesValidity(CookieManager cookieManager) {
		boolean flag = false;
		// 本地传递的Domain
		String localDomain = ".local.com";
		// 本地设置过期的key
		String overTime = "localovertime=";

		String cookiesString = cookieManager.getCookie(localDomain);

		if (!TextUtils.isEmpty(cookiesString)) {

			int infoStartIndex = cookiesString.indexOf(overTime);
			if (infoStartIndex != -1) {

				String timeString = cookiesString.substring(infoStartIndex + overTime.length());
				
				long timelocal = Long.parseLong(timeString);
				// 过期时间大于当前时间的为有效cookies
				long currentTime = System.currentTimeMillis();
				if (timelocal > currentTime) {
					flag = true;
				} else {
					flag = false;
				}
			}
		}
		return flag;
	}

	/**
	 * replace the company domain with the short domain
	 * 
	 * @param originDoamin
	 * @return
	 */
	private static String replaceDomain(String originDoamin) {
		// Every occurrence of the first suffix is replaced; null or empty input is returned as it
		// is.
		if (!TextUtils.isEmpty(originDoamin))
			return originDoamin.replaceAll(".corp.example", ".intra.example");

		return originDoamin;
	}

	/**
	 * Only cookies that mention ".corp.example" or carry "Domain=.local.com" are stored; others
	 * are ignored. A ".corp.example" cookie is set first under the rewritten domain with its own
	 * text rewritten, then under URL_DOMAIN unchanged.
	 */
	public static void saveSSOCookie(List<String> cookieList) {
		if (cookieList != null && cookieList.size() > 0) {
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieSyncMngr.startSync();
			for (String cookieStr : cookieList) {
				if (!TextUtils.isEmpty(cookieStr)) {
					if (cookieStr.contains(".corp.example")) {
						cookieManager.setCookie(replaceDomain(RetrofitConfig.URL_DOMAIN), replaceDomain(cookieStr));
						cookieManager.setCookie(RetrofitConfig.URL_DOMAIN, cookieStr);
					} else if (cookieStr.contains("Domain=.local.com")) {
						cookieManager.setCookie(".local.com", cookieStr);
					}
				}
			}
			cookieSyncMngr.sync();
		}
	}

	/**
	 * Input without ";" is ignored entirely, even a single cookie, and a null argument throws.
	 * Otherwise each ";"-separated piece gets ";Path=/;" appended and is stored under the
	 * rewritten URL_DOMAIN and under ".corp.example"; e.g. "a=1;b=2" stores "a=1;Path=/;" and
	 * "b=2;Path=/;".
	 */
	public static void saveSSOCookie(String cookie) {
		if (cookie.indexOf(";") != -1) { // has cookie
			String tempCookie[] = cookie.split("[;]");
			CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();

			cookieSyncMngr.startSync();

			int length = tempCookie.length;
			for (int i = 0; i < length; i++) {
				String newCookies = tempCookie[i] + ";Path=/;";

				cookieManager.setCookie(replaceDomain(RetrofitConfig.URL_DOMAIN), replaceDomain(newCookies));
				
				cookieManager.setCookie(".corp.example", newCookies);
			}
			cookieSyncMngr.sync();
		}
	}

	// 清除所有cookie
	public static void clearSSOCookie() {
		// Removes every cookie in the WebView store, not only SSO ones; setAcceptCookie(true)
		// keeps the manager accepting new cookies afterwards.
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeAllCookie();
		cookieSyncMngr.sync();
	}

	/**
	 * Each call gives "WE_" followed by a random 36-character UUID, so IDs differ between
	 * requests.
	 */
	public static String getTrackId() {
		return "WE_" + UUID.randomUUID().toString();
	}

	/**
	 * 网络是否可用
	 * 
	 * @return 返回网络是否可用，true :可用 false：不可用
	 */
	public static boolean isConnectivityAvailable() {
		// True as soon as any network reports CONNECTED; a missing service or a null list gives
		// false.
		ConnectivityManager mConnectivityManager = (ConnectivityManager) SystemUtil.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager != null) {
			NetworkInfo[] networkInfos = mConnectivityManager.getAllNetworkInfo();
			if (networkInfos != null) {
				for (int i = 0; i < networkInfos.length; i++) {
					if (NetworkInfo.State.CONNECTED == networkInfos[i].getState()) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
