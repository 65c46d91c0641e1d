// Stands in for HMS Core's API key (com.huawei.hms.api.Api): names a service a HuaweiApiClient is built for.
package com.huawei.hms.api;

public final class Api {
    final String name;

    public Api(String name) {
        this.name = name;
    }
}
