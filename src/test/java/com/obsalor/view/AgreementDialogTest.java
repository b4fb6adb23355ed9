/*
 * Robolectric test of AgreementDialog.Builder: a dialog built with a title, a message and only a
 * left button shows both texts, hides the right button, and reports a left tap to its listener as
 * BUTTON_POSITIVE.
 */
package com.obsalor.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.nordenor.sign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgreementDialogTest {

    @Test
    public void agreeButtonReportsPositiveAndAButtonWithoutTextIsHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        AgreementDialog dialog = new AgreementDialog.Builder(activity)
                .setTitle("用户协议")
                .setMessage("请阅读并同意")
                .setLeftButton("同意", (d, which) -> clicks.add(which))
                .dialogCreate();
        dialog.show();

        assertEquals("用户协议", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("请阅读并同意", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // No right button was set, so it is GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_right).getVisibility());
        dialog.findViewById(R.id.btn_left).performClick();
        assertEquals(1, clicks.size());
        // The left button, labelled 同意, reports BUTTON_POSITIVE as its which value.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
    }
}
