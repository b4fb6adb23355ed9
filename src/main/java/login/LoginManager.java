package login;

import android.app.Activity;

import com.fenmevo.sdk.common.CommonUtil;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.fenmevo.wisdomseal.bean.JsToBean;

import callback.SdkCallback;

/**
 * 页面的授权登录（authLoginApp）：以页面给的 appId 走签名 SDK 的 H5 登录，取得长期令牌后回调
 */
public abstract class LoginManager {

    public interface LoginResultCallback {
        void onRes(String res);
    }

    public static void login(Activity activity, JsToBean request, final LoginResultCallback callback) {
        YxdSDKManager sdk = YxdSDKManager.getInstance();
        sdk.setAppId(request.getParamObj().getAppId());
        // the SDK's H5 login page (url) and the address it returns to once the user has logged in (baseUrl)
        sdk.getPermanentToken(activity, CommonUtil.baseUrl, CommonUtil.url, null, new SdkCallback() {
            @Override
            public void onResult(String result, Object data) {
                callback.onRes(result);
            }
        });
    }
}
