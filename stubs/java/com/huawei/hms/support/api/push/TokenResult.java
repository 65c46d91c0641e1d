// Stands in for HMS push's TokenResult: the answer of HuaweiPush.HuaweiPushApi.getToken.
package com.huawei.hms.support.api.push;

/**
 * Wraps one TokenRes with the token and code getToken passed; getToken uses code 0 with a token
 * and 1 when not connected.
 */
public class TokenResult {
    private final TokenRes tokenRes;

    TokenResult(String token, int retCode) {
        this.tokenRes = new TokenRes(token, retCode);
    }

    public TokenRes getTokenRes() {
        return tokenRes;
    }

    public static class TokenRes {
        private final String token;
        private final int retCode;

        TokenRes(String token, int retCode) {
            this.token = token;
            this.retCode = retCode;
        }

        public String getToken() {
            return token;
        }

        public int getRetCode() {
            return retCode;
        }
    }
}
