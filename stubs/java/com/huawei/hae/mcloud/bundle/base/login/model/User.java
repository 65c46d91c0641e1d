// Stands in for the HAE sign-in service's User: the account a sign-in succeeded for.
package com.huawei.hae.mcloud.bundle.base.login.model;

public class User {
    private final String id;
    private final String name;

    public User(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
