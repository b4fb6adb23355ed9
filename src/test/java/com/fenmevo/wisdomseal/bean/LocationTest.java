package com.fenmevo.wisdomseal.bean;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


/** The page's getGPS gets an answer with the location fix the device gives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Page.Scripts.class)
public class LocationTest {

    @Test
    public void getGpsAnswersTheDevicesFixAndRefusesARepeatWithinTwoSeconds() throws Exception {
        Page page = new Page();

        page.call("{\"methods\":\"getGPS\",\"callback\":\"gpsCb\",\"paramObj\":{}}");
        page.call("{\"methods\":\"getGPS\",\"callback\":\"gpsCb\",\"paramObj\":{}}");
        ShadowLooper.idleMainLooper();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2354);
        fix.setLongitude(121.5055);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) page.activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);

        String repeat = Page.reply("gpsCb");
        assertTrue(repeat, repeat.contains("请勿频繁操作"));
        String gps = Page.reply("getGPSCallback");
        assertTrue(gps, gps.contains("\"lng\":\"121.5055\"") && gps.contains("\"lat\":\"31.2354\"") && gps.contains("获取地址成功"));
    }
}
