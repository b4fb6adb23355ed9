package com.nordenor.sign.cordova;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** N30: the page plugins, registered through res/xml/config.xml as Cordova's host reads it, answer the page's calls. */
@RunWith(RobolectricTestRunner.class)
public class CallPhonePluginTest {

    @Test
    public void pageCallsThePhoneDirectlyOrThroughTheDialler() throws Exception {
        AppCompatActivity page = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfigXmlParser config = new ConfigXmlParser();
        config.parse(page);
        // The page's web view: no page runs here, so what the bridge sends back to it goes nowhere.
        CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {CordovaWebView.class}, (proxy, method, args) ->
                        method.getReturnType() == boolean.class ? Boolean.FALSE : null);
        PluginManager plugins = new PluginManager(webView, new CordovaInterfaceImpl(page), config.getPluginEntries());

        plugins.exec("CallPhonePlugin", "callPhone", "CallPhonePlugin1", "[\"13900001111\",\"1\"]");
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900001111", call.getDataString());

        plugins.exec("CallPhonePlugin", "callPhone", "CallPhonePlugin2", "[\"01080001002\",\"0\"]");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }
}
