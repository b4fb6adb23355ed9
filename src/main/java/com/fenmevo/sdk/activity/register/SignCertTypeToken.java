/*
 * Gson TypeToken subclass that fixes YXDMobileSignSomeBean as the target type for parsing the
 * download response's data field.
 */
package com.fenmevo.sdk.activity.register;

import com.fenmevo.sdk.bean.mobile.YXDMobileSignSomeBean;
import com.google.gson.reflect.TypeToken;

class SignCertTypeToken extends TypeToken<YXDMobileSignSomeBean> {
    final SignCertCallback callback;

    SignCertTypeToken(SignCertCallback callback) {
        this.callback = callback;
    }
}
