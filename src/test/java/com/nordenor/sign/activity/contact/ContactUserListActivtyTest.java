package com.nordenor.sign.activity.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.view.ClearEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Wait;

/** Contacts: the member list by pinyin, search, detail and call; the organisation tree. */
@RunWith(RobolectricTestRunner.class)
public class ContactUserListActivtyTest {

    @After
    public void logOut() throws InterruptedException {
        Thread.sleep(600); // the screens ignore a tap within 500 ms of the last, in the next test too
        BaseData.isLogin = false;
    }

    private static String name(ListView list, int row) {
        return ((com.nordenor.sign.tool.SortModel) list.getAdapter().getItem(row)).getName();
    }

    @Test
    public void membersSortByPinyinFilterAndOpenTheDetailThatCalls() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        ContactUserListActivty users = Robolectric.buildActivity(ContactUserListActivty.class,
                new Intent().putExtra("contact_list_type", 1)).setup().get();
        ListView list = users.findViewById(R.id.org_user_lv);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Alice", name(list, 0));
        assertEquals("李四", name(list, 1));
        assertEquals("王五", name(list, 2));
        assertEquals("张三", name(list, 3));

        users.<ClearEditText>findViewById(R.id.org_user_search_edit).setText("w");
        assertEquals(1, list.getAdapter().getCount());
        list.getAdapter().getView(0, null, list).findViewById(R.id.contact_user_lv_item_relat).performClick();
        Intent detail = shadowOf(users).getNextStartedActivity();
        assertEquals(PeopleInfoActivity.class.getName(), detail.getComponent().getClassName());

        PeopleInfoActivity people = Robolectric.buildActivity(PeopleInfoActivity.class, detail).setup().get();
        TextView phone = people.findViewById(R.id.phone_tv);
        Wait.until(() -> phone.getText().length() > 0);
        assertEquals("13900002222", phone.getText().toString());
        assertEquals("法务部", people.<TextView>findViewById(R.id.org_name_tv).getText().toString());
        phone.performClick();
        Intent call = shadowOf(people).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900002222", call.getDataString());
    }

    @Test
    public void commonListBlacklistAndSearchMissShowTheirReplies() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        ContactUserListActivty common = Robolectric.buildActivity(ContactUserListActivty.class,
                new Intent().putExtra("contact_list_type", 2)).setup().get();
        ListView list = common.findViewById(R.id.org_user_lv);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Alice", name(list, 0));
        assertEquals("赵六", name(list, 2));

        ContactUserListActivty black = Robolectric.buildActivity(ContactUserListActivty.class,
                new Intent().putExtra("contact_list_type", 3)).setup().get();
        ListView blackList = black.findViewById(R.id.org_user_lv);
        Wait.until(() -> blackList.getAdapter() != null);
        assertEquals("王五", name(blackList, 0));

        Robolectric.buildActivity(ContactSearchResultActivity.class,
                new Intent().putExtra("search_key", "钱七")).setup();
        Wait.until(() -> ShadowToast.showedToast("未搜索到相关用户"));
        ContactSearchResultActivity found = Robolectric.buildActivity(ContactSearchResultActivity.class,
                new Intent().putExtra("search_key", "李")).setup().get();
        ListView result = found.findViewById(R.id.contact_search_result_lv);
        Wait.until(() -> result.getAdapter() != null);
        assertEquals(1, result.getAdapter().getCount());
    }

    @Test
    public void organisationTreeOpensChildOfficesAndBackReturnsAStep() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        ContactChirdListActivity tree = Robolectric.buildActivity(ContactChirdListActivity.class).setup().get();
        ListView list = tree.findViewById(R.id.child_org_lv);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Wait.until(() -> list.getAdapter().getCount() == 3); // 法务部, 采购部, 张三
        list.performItemClick(null, 0, 0);
        Wait.until(() -> list.getAdapter().getCount() == 2); // 李四, 王五
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(tree).getNextStartedActivity();
        assertEquals(PeopleInfoActivity.class.getName(), detail.getComponent().getClassName());
        tree.onBackPressed();
        assertEquals(3, list.getAdapter().getCount());
    }
}
