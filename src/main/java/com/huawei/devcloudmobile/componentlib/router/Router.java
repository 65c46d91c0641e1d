/*
 * Holds one process-wide registry from name strings to service objects, with synchronized
 * register, get and unregister; it also starts modules by loading an IApplicationLike class by
 * name.
 */
package com.huawei.devcloudmobile.componentlib.router;

import android.text.TextUtils;

import com.huawei.devcloudmobile.componentlib.applicationlike.IApplicationLike;

import java.util.HashMap;

public class Router {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance.
	 */
	private static volatile Router instance = null;
	private HashMap<String, Object> services = new HashMap<>();

	public static Router getInstance() {
		if (instance == null) {
			synchronized (Router.class) {
				if (instance == null) {
					instance = new Router();
				}
			}
		}
		return instance;
	}

	public synchronized void register(String className, Object server) {
		// Null names or services are ignored; registering a name already present overwrites its
		// service.
		if (className != null && server != null) {
			services.put(className, server);
		}
	}

	public synchronized Object get(String className) {
		if (TextUtils.isEmpty(className)) {
			return null;
		}
		return services.get(className);
	}

	public synchronized void unregister(String className) {
		if (className != null) {
			services.remove(className);
		}
	}

	/**
	 * The class needs a public no-argument constructor; exceptions, including ClassCastException
	 * when it does not implement IApplicationLike, are printed and swallowed.
	 */
	public static void initApplicationLike(String className) {
		try {
			Class moduleApplicationLike = Class.forName(className);
			IApplicationLike applicationLike = (IApplicationLike) moduleApplicationLike.newInstance();
			applicationLike.onCreate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
