package com.nordenor.sign.activity.homePage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.info.SealCreatActivity;
import com.nordenor.sign.base.BaseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

import stubserver.Wait;

/** The "my" tab's certificate and seal counters follow what the server holds after another job changed it. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    private static String text(MainActivity main, int id) {
        return main.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void countersFollowANewSealOnRefresh() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("logincome_my", true)).setup().get();
        main.<BottomNavigationBar>findViewById(R.id.bottom_navigation_bar).selectTab(3);
        Wait.until(() -> main.findViewById(R.id.authenti_text_cert_number) != null
                && text(main, R.id.authenti_text_cert_number).length() > 0);
        assertEquals("1", text(main, R.id.authenti_text_cert_number));
        assertEquals("张三", text(main, R.id.personal_name));
        int seals = Integer.parseInt(text(main, R.id.authenti_text_seal_number));

        SealCreatActivity create = Robolectric.buildActivity(SealCreatActivity.class).setup().get();
        java.awt.image.BufferedImage drawn = new java.awt.image.BufferedImage(80, 40, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(drawn, "png", png);
        create.findViewById(R.id.seal_creat_relat).performClick();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, 5,
                new Intent().putExtra("handWrittenData", png.toByteArray()));
        Thread.sleep(600); // the app ignores a tap within 500 ms of the last one
        create.findViewById(R.id.seal_creat_button_next).performClick();
        Wait.until(create::isFinishing);

        MyFragment my = (MyFragment) main.getSupportFragmentManager().findFragmentById(R.id.layFrame);
        my.onRefresh();
        Wait.until(() -> text(main, R.id.authenti_text_seal_number).equals(String.valueOf(seals + 1)));
        assertEquals("1", text(main, R.id.authenti_text_cert_number));
    }
}
