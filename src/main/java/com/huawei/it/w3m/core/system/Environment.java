package com.huawei.it.w3m.core.system;

import com.huawei.it.w3m.core.utility.PackageUtils;

/**
 * The framework's view of where it runs: the server domain, the debug mode and the host app.
 */
public class Environment {

    /**
     * Base of every service URL (RetrofitConfig.URL_BASE); requests carry their own full URL.
     */
    private static final String DOMAIN_URL = "https://w3m.example";

    /**
     * 0 is the release mode; 13 turns the custom SSL context off in OkHttpClientFactory.
     */
    private static int debugMode = 0;

    private Environment() {
    }

    public static String getDomainUrl() {
        return DOMAIN_URL;
    }

    public static int getDebugMode() {
        return debugMode;
    }

    /**
     * The client version sent in the "client" header; "" when the package declares none.
     */
    public static String getVersionName() {
        String versionName = PackageUtils.getVersionName();
        return versionName == null ? "" : versionName;
    }

    /**
     * The package of the host app that carries the framework.
     */
    public static String getW3mobilePackageName() {
        return SystemUtil.getApplicationContext().getPackageName();
    }
}
