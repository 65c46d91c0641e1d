/*
 * Remembers, per service, a level string that the server sends back in a response header, and
 * later rewrites request URLs for that service to carry the level as an extra path segment.
 * cacheServiceLevel and getServiceUrlWithLevel both find the service name through getServiceName,
 * which reads the "service" query parameter only for URLs under RetrofitConfig.URL_BASE. The two
 * methods share the singleton's ConcurrentHashMap, so a level applies only after a response for
 * that service has been cached. A later header for the same service overwrites the earlier value.
 */
package com.huawei.it.w3m.core.http.extra;

import com.huawei.it.w3m.core.http.RetrofitConfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MPDealRedirectServiceManager {
    private static MPDealRedirectServiceManager manager = new MPDealRedirectServiceManager();
    private final String LOG_TAG = this.getClass().getSimpleName();
	public final String VIP_SERVICE_LEVEL = "vip";
	public final String FAST_SERVICE_LEVEL = "fast";
	public final String SLOW_SERVICE_LEVEL = "slow";
	public final String COMMON_SERVICE_LEVEL = "common";
	private ConcurrentHashMap<String, String> cacheServerLevel = new ConcurrentHashMap<String, String>();
	private MPDealRedirectServiceManager(){
	}
	
	public static MPDealRedirectServiceManager getInstance(){
		return manager;
	}
	
	/**
	 * 获取服务器通知的服务等级并缓存
	 * @param url
	 * @param responseHeaders
	 */
	public void cacheServiceLevel(String url, Map<String, List<String>> responseHeaders){
	    String serviceName = getServiceName(url);
	    if (serviceName == null || "".equals(serviceName)) {
	        return;
	    }
	    // The header name is built from the service name, e.g. service "mail" looks for header
	    // "MEAP_mail_LEVEL"; only the first value of that header is stored.
	    String key = "MEAP_" + serviceName + "_LEVEL";
	    if (responseHeaders != null && responseHeaders.containsKey(key)) {
	        if (responseHeaders.get(key) != null && responseHeaders.get(key).size() > 0) {
	            if (cacheServerLevel != null) {
	                cacheServerLevel.put(serviceName, responseHeaders.get(key).get(0));
	            }
	        }
	    }
	}

	
	/**
	 * 根据此前缓存的该服务的服务等级，修改url，有的话就带
	 * @param url
	 */
	public String getServiceUrlWithLevel(String url){
	    String newUrl = url;
	    String serviceName = getServiceName(url);
	    if (serviceName == null || "".equals(serviceName)) {
	        return newUrl;
	    }
	    // Matching is case-insensitive, but the inserted segment is always the lowercase constant.
	    // Levels other than the four known ones leave levelStr empty, so the URL comes back
	    // unchanged, as with "common".
	    if (cacheServerLevel != null && cacheServerLevel.containsKey(serviceName)) {
	        String levelDesc = cacheServerLevel.get(serviceName);
	        String levelStr = "";
	        if (levelDesc.equalsIgnoreCase("vip")) {
	            levelStr = VIP_SERVICE_LEVEL;
	        } else if (levelDesc.equalsIgnoreCase("fast")) {
	            levelStr = FAST_SERVICE_LEVEL;
	        } else if (levelDesc.equalsIgnoreCase("slow")) {
	            levelStr = SLOW_SERVICE_LEVEL;
	        } else if (levelDesc.equalsIgnoreCase("common")) {
	            // common 等级不修改 url
	            levelStr = "";
	        }
	        // Example: with "FAST" cached, ".../m/Service?service=mail" becomes
	        // ".../m/Service/fast?service=mail"; replace() rewrites every occurrence of
	        // "/m/Service".
	        if (!"".equals(levelStr) && url.contains("/m/Service")) {
	            newUrl = url.replace("/m/Service", "/m/Service/"+levelStr);
	        }
	    }
	    return newUrl;
	}
	
	
	/**
	 * 根据url获取服务名 
	 * @param url
	 * @return
	 */
	protected String getServiceName(String url){
	    String serviceName = "";
	    // URLs outside the base URL or without a service parameter give "", which both callers
	    // treat as "no service".
	    if (url.startsWith(RetrofitConfig.URL_BASE)) {
	        serviceName = getParamValueOfUrl(url, "service");
	        if (serviceName == null || "".equals(serviceName)) {
	            serviceName = "";
	        }
	    }
	    return serviceName;
	}
	
	/**
	 * Splits at "?", then "&", then "=", and returns the value of the first parameter whose name
	 * matches key ignoring case, e.g. "a?Service=x&service=y" yields "x". Parameters without "="
	 * or with an empty value are skipped, and the value is not URL-decoded.
	 */
	private static String getParamValueOfUrl(String url, String key){
	    String value = "";
	    try {
	        String[] allParamStr = url.split("[?]");
	        if (allParamStr.length > 1) {
	            String[] params = allParamStr[1].split("[&]");
	            for (String param : params) {
	                String[] keyVal = param.split("[=]");
	                if (keyVal.length > 1) {
	                    String keyStr = keyVal[0];
	                    String valStr = keyVal[1];
	                    if (keyStr.equalsIgnoreCase(key)) {
	                        return valStr;
	                    }
	                }
	            }
	        }
	    } catch (Exception e) {  
	        value = "";
	    }
	    return value;
	}
}
