/*
 * Plain data row for a stored cipher: an id, a name used for lookup, a salt and the cipher text.
 */
package com.huawei.devcloudmobile.Security.dao;

public class CipherInfo {
    /**
     * Boxed Long, so a new row can have a null id.
     */
    private Long id;
    private String name;
    private String salt;
    private String cipherText;

    public String getCipherText() {
        return cipherText;
    }

    public void setCipherText(String cipherText) {
        this.cipherText = cipherText;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public CipherInfo(Long id, String name, String salt, String cipherText) {
        this.id = id;
        this.name = name;
        this.salt = salt;
        this.cipherText = cipherText;
    }

    /**
     * Leaves every field null. The four-argument constructor sets all fields in one call.
     */
    public CipherInfo() {

    }
}
