package com.nordenor.sign.activity.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Wait;

/** Seal impressions: list with images, default first, set default, delete (the handwritten seal's pen needs real pixels: the run). */
@RunWith(RobolectricTestRunner.class)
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
    public void setDefaultThenDeleteASeal() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        AssistantSealActivity seals = Robolectric.buildActivity(AssistantSealActivity.class,
                new Intent().putExtra("sealType", "2")).setup().get();
        ListView list = seals.findViewById(R.id.assistant_lv_seal);
        // every seal the server listed (other tests may have added one) has its row
        Wait.until(() -> list.getAdapter() != null && names(list).contains("张三印;")
                && names(list).contains("张三签名章;") && names(list).contains("张三旧签名;")
                && list.getAdapter().getCount() == ReflectionHelpers.<Integer>getField(seals, "total"));
        int count = list.getAdapter().getCount();
        assertTrue(names(list).startsWith("张三印;")); // the default seal comes first

        row(list, 0).findViewById(R.id.seal_item_defult_img).performClick();
        assertEquals("已设置为默认印模", ShadowToast.getTextOfLatestToast());
        int second = names(list).substring(0, names(list).indexOf("张三签名章;")).split(";").length;
        row(list, second).findViewById(R.id.seal_item_defult_img).performClick();
        waitForToast("设置成功");
        Wait.until(() -> list.getAdapter().getCount() == count && names(list).startsWith("张三签名章;"));

        int old = names(list).substring(0, names(list).indexOf("张三旧签名;")).split(";").length;
        row(list, old).findViewById(R.id.seal_item_delet_img).performClick();
        InfoCompanyActivityTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        waitForToast("注销成功");
        Wait.until(() -> list.getAdapter().getCount() == count - 1);
        assertEquals(false, names(list).contains("张三旧签名"));
    }

    @Test
    public void anAccountWithoutSealsIsToldTheListIsEmpty() throws Exception {
        LogIn.as("13900139000", "Sign2026");
        Robolectric.buildActivity(AssistantSealActivity.class, new Intent().putExtra("sealType", "2")).setup();
        waitForToast("印模列表为空");
    }
}
