package com.nordenor.sign.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.nordenor.sign.scan.MipcaActivityCapture;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** N30: the page plugins, registered through res/xml/config.xml as Cordova's host reads it, answer the page's calls. */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {

    private AppCompatActivity page;
    private CordovaInterfaceImpl cordova;
    private PluginManager plugins;
    /** What the bridge sends back to the page. */
    private final List<PluginResult> toPage = new ArrayList<>();

    @Before
    public void host() {
        page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(page);
        // The page's web view: no page runs here; the results the bridge sends it are kept.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendPluginResult")) {
                        toPage.add((PluginResult) args[0]);
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        cordova = new CordovaInterfaceImpl(page);
        plugins = new PluginManager(webView, cordova, config.getPluginEntries());
    }

    @Test
    public void pageCallsThePhoneDirectlyOrThroughTheDialler() {
        plugins.exec("CallPhonePlugin", "callPhone", "CallPhonePlugin1", "[\"13900001111\",\"1\"]");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());

        plugins.exec("CallPhonePlugin", "callPhone", "CallPhonePlugin2", "[\"01080001002\",\"0\"]");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void scanOpensTheCaptureScreenAndHandsTheCodeOrTheFailureToThePage() {
        plugins.exec("BarcodeScanningPlugin", "scan", "BarcodeScanningPlugin1", "[]");
        Intent scan = shadowOf(page).getNextStartedActivity();
        assertEquals(MipcaActivityCapture.class.getName(), scan.getComponent().getClassName());

        cordova.onActivityResult(1, 1, new Intent().putExtra("RESULTFLAG", true).putExtra("RESULT", "https://h5.example/doc/7"));
        PluginResult last = toPage.get(toPage.size() - 1);
        assertEquals(PluginResult.Status.OK.ordinal(), last.getStatus());
        assertEquals("https://h5.example/doc/7", last.getStrMessage());

        plugins.exec("BarcodeScanningPlugin", "scan", "BarcodeScanningPlugin2", "[]");
        cordova.onActivityResult(1, 1, new Intent().putExtra("RESULTFLAG", false).putExtra("RESULT", "用户取消"));
        last = toPage.get(toPage.size() - 1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), last.getStatus());
        assertEquals("用户取消", last.getStrMessage());
    }

    @Test
    public void shareGoesToTheChooserAndRecordOpensTheVideoScreenForTheUser() {
        plugins.exec("CustomSharePlugin", "customShare", "CustomSharePlugin1", "[\"合同已签署\",\"签章\"]");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("合同已签署", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("签章", send.getStringExtra(Intent.EXTRA_SUBJECT));

        plugins.exec("CustomVideoPlugin", "customVideo", "CustomVideoPlugin1", "[\"https://h5.example/video/upload\",\"1000\"]");
        Intent record = shadowOf(page).getNextStartedActivity();
        assertEquals(com.nordenor.sign.video.VideoCaptureActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("1000", record.getBundleExtra("data").getString("userid"));
    }
}
