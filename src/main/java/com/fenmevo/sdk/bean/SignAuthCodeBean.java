/*
 * Wraps a reply whose data carries one sign authorization code; it does not override isSuccess, so
 * that check ignores data.
 */
package com.fenmevo.sdk.bean;

public class SignAuthCodeBean extends BaseBean {

    private SignAuth data;

    public SignAuth getData() {
        return data;
    }

    public void setData(SignAuth data) {
        this.data = data;
    }

    public class SignAuth {
        private String signAuthCode;

        public String getSignAuthCode() {
            return signAuthCode;
        }

        public void setSignAuthCode(String signAuthCode) {
            this.signAuthCode = signAuthCode;
        }
    }
}
