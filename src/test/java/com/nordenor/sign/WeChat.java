package com.nordenor.sign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part, a plain stand-in for WeChat (com.tencent.mm), the other program to which the served
 * OpenSDK hands the shell's mini program launches and payments. {@link #install()} puts it on the device
 * as the SDK looks for it: the package signed with the certificate the SDK checks, its launcher screen,
 * its pay entry (meta-data) and its provider {@value #AUTHORITY} (tokens for the app, mini program
 * launches). It prints what it was handed and shows the mini program opened; a pay request that came
 * with the token and checksum it gave answers the app's {@code .wxapi.WXPayEntryActivity} as the user
 * cancelling (errCode -2): it takes no payment.
 */
public class WeChat extends Activity {

    public static final String PACKAGE = "com.tencent.mm";
    static final String AUTHORITY = "com.tencent.mm.sdk.comm.provider";
    /** The mini programs opened, "userName path type", in order. */
    public static final List<String> MINI_PROGRAMS = new CopyOnWriteArrayList<>();
    /** The token given to each app id. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static void install() throws Exception {
        java.lang.reflect.Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WeChat.class.getName());
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        ComponentName home = new ComponentName(PACKAGE, WeChat.class.getName());
        packages.addActivityIfNotPresent(home);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(home, launcher);
        Robolectric.setupContentProvider(Provider.class, AUTHORITY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getIntExtra("_wxapi_command_type", 0) != ConstantsAPI.COMMAND_PAY_BY_WX) { // opened: it shows the mini program launched
            setTitle("微信");
            TextView shown = new TextView(this);
            shown.setText(MINI_PROGRAMS.isEmpty() ? "微信" : "小程序 " + MINI_PROGRAMS.get(MINI_PROGRAMS.size() - 1));
            setContentView(shown);
            return;
        }
        PayReq request = new PayReq();
        request.fromBundle(intent.getExtras());
        String app = intent.getStringExtra("_mmessage_appPackage");
        System.out.println("WeChat got: pay appId=" + request.appId + " partnerId=" + request.partnerId + " prepayId=" + request.prepayId
                + " packageValue=" + request.packageValue + " nonceStr=" + request.nonceStr + " timeStamp=" + request.timeStamp
                + " sign=" + request.sign + " extData=" + request.extData + " (from " + app + ")");
        boolean fromApp = TOKENS.containsValue(String.valueOf(intent.getStringExtra("_message_token")))
                && Arrays.equals(intent.getByteArrayExtra("_mmessage_checksum"), com.tencent.mm.opensdk.channel.a.a.a(
                intent.getStringExtra("_mmessage_content"), intent.getIntExtra("_mmessage_sdkVersion", 0), app));
        if (fromApp) { // the user leaves the pay screen without paying
            PayResp answer = new PayResp();
            answer.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            answer.transaction = request.transaction;
            answer.prepayId = request.prepayId;
            answer.extData = request.extData;
            Bundle extras = new Bundle();
            answer.toBundle(extras);
            String content = "weixin://sendresp?appid=" + request.appId;
            startActivity(new Intent().setClassName(app, app + ".wxapi.WXPayEntryActivity").putExtras(extras)
                    .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                    .putExtra("_mmessage_content", content)
                    .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                    .putExtra("_mmessage_appPackage", PACKAGE)
                    .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, PACKAGE)));
        }
        System.out.println(fromApp ? "WeChat answers: the user cancelled, errCode " + BaseResp.ErrCode.ERR_USER_CANCEL
                : "WeChat refuses it: no token or checksum of its own");
        finish();
    }

    /** WeChat's provider for the OpenSDK: the token an app's requests carry, mini program launches; nothing else is kept. */
    public static class Provider extends ContentProvider {

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if ("genTokenForOpenSdk".equals(uri.getLastPathSegment())) { // the app id, the SDK's version
                MatrixCursor token = new MatrixCursor(new String[]{"token"});
                token.addRow(new Object[]{TOKENS.computeIfAbsent(args[0], appId -> UUID.randomUUID().toString())});
                return token;
            }
            if ("launchWXMiniprogram".equals(uri.getLastPathSegment())) { // the app id, userName, path, type, extData
                System.out.println("WeChat got: mini program userName=" + args[1] + " path=" + args[2] + " miniprogramType=" + args[3]
                        + " extData=" + args[4] + " (from app id " + args[0] + ")");
                MINI_PROGRAMS.add(args[1] + " " + args[2] + " " + args[3]);
            }
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
