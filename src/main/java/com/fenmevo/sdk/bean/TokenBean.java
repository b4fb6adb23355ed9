package com.fenmevo.sdk.bean;

/**
 * Answer of a willingness-auth request: its data holds the user token of the auth.
 */
public class TokenBean extends BaseBean {
    private Data data;

    public String getUserToken() {
        return data == null ? null : data.userToken;
    }

    public static class Data implements java.io.Serializable {
        private String userToken;
    }

    public Data getData() {
        return data;
    }
}
