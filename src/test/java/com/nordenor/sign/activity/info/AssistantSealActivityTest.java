package com.nordenor.sign.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmevo.signature.WritePenSignature;
import com.nordenor.sign.LoggedIn;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Wait;

/** N16: seal impressions: list with images, set default, a handwritten seal drawn, uploaded and deleted. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssistantSealActivityTest {

    @After
    public void logOut() {
        BaseData.isLogin = false;
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((TextView) row(list, i).findViewById(R.id.seal_item_name_tv)).getText()).append(';');
        }
        return names.toString();
    }

    private static void waitForToast(String text) throws InterruptedException {
        Wait.until(() -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    @Test
    public void setDefaultThenDrawUploadAndDeleteAHandwrittenSeal() throws Exception {
        LoggedIn.as("13800138000", "Sign2026");
        ActivityController<AssistantSealActivity> controller = Robolectric.buildActivity(AssistantSealActivity.class,
                new Intent().putExtra("sealType", "2")).setup();
        AssistantSealActivity seals = controller.get();
        ListView list = seals.findViewById(R.id.assistant_lv_seal);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertTrue(names(list).contains("张三印;") && names(list).contains("张三签名章;"));
        String second = ((TextView) row(list, 1).findViewById(R.id.seal_item_name_tv)).getText().toString();

        row(list, 1).findViewById(R.id.seal_item_defult_img).performClick();
        waitForToast("设置成功");
        Wait.until(() -> list.getAdapter().getCount() == 2 && names(list).startsWith(second + ";"));

        seals.findViewById(R.id.app_add_click).performClick();
        SealCreatActivity create = Robolectric.buildActivity(SealCreatActivity.class,
                shadowOf(seals).getNextStartedActivity()).setup().get();
        create.findViewById(R.id.seal_creat_relat).performClick();
        ShadowActivity.IntentForResult pen = shadowOf(create).getNextStartedActivityForResult();
        WritePenSignature write = Robolectric.buildActivity(WritePenSignature.class, pen.intent).setup().get();
        View pad = write.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 140, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 90, 0));
        write.findViewById(R.id.signature_completeButton).performClick();
        Wait.until(write::isFinishing);
        shadowOf(create).receiveResult(pen.intent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        Thread.sleep(600); // the app ignores a tap within 500 ms of the last one
        create.findViewById(R.id.seal_creat_button_next).performClick();
        Wait.until(create::isFinishing);
        waitForToast("印模上传成功");

        controller.pause().resume();
        Wait.until(() -> list.getAdapter().getCount() == 3);
        assertTrue(names(list).contains("张三手写签名;"));
        int drawn = names(list).substring(0, names(list).indexOf("张三手写签名;")).split(";").length;
        row(list, drawn).findViewById(R.id.seal_item_delet_img).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        waitForToast("注销成功");
        Wait.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(false, names(list).contains("张三手写签名"));
    }

    @Test
    public void anAccountWithoutSealsIsToldTheListIsEmpty() throws Exception {
        LoggedIn.as("13900139000", "Sign2026");
        Robolectric.buildActivity(AssistantSealActivity.class, new Intent().putExtra("sealType", "2")).setup();
        waitForToast("印模列表为空");
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
