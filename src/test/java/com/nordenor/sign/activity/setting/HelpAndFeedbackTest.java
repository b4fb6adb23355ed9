package com.nordenor.sign.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nordenor.sign.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help and feedback hands a mail to the mail app; a second tap within 500 ms sends none. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {

    @After
    public void letTheTapTimeOut() throws InterruptedException {
        Thread.sleep(600); // the screens ignore a tap within 500 ms of the last, in the next test too
    }

    @Test
    public void sendOpensTheMailAppOnceForADoubleTap() throws Exception {
        HelpAndFeedback help = Robolectric.buildActivity(HelpAndFeedback.class).setup().get();
        Thread.sleep(600);
        help.findViewById(R.id.send_email_btn).performClick();
        help.findViewById(R.id.send_email_btn).performClick();
        Intent mail = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@mail.example", mail.getDataString());
        assertEquals("yqt意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}
