package com.nordenor.sign.activity.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.ContractListDetailsBean;
import com.nordenor.sign.activity.contract.new_sign.ContractAuditActivity;
import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.view.listview.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.SignIn;
import stubserver.Wait;

/** Contract search and lists by state, paging, look-up by code, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ContractListActivityTest {

    @Before
    public void signIn() throws Exception {
        SignIn.seedAccount();
    }

    @After
    public void logOut() {
        BaseData.isLogin = false; // static, outlives the test
    }

    private static int rows(android.app.Activity activity) {
        ListView list = activity.findViewById(R.id.contract_personal_lv);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    @Test
    public void searchByNameListsTheMatchesAndOpensOne() throws Exception {
        QueryDataActivity query = Robolectric.buildActivity(QueryDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryDataActivity.class).putExtra("key", "租赁")).setup().get();
        Wait.until(() -> rows(query) == 4);
        ListView list = query.findViewById(R.id.contract_personal_lv);
        for (int i = 0; i < 4; i++) {
            assertTrue(((ContractListDetailsBean) list.getAdapter().getItem(i)).getName().contains("租赁"));
        }
        list.performItemClick(null, 3, 3); // the oldest, still to review
        Intent opened = shadowOf(query).getNextStartedActivity();
        assertEquals(ContractAuditActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("HT2026001", ((ContractListDetailsBean) opened.getSerializableExtra("ContractListDetailsBean")).getCode());

        Robolectric.buildActivity(QueryDataActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryDataActivity.class).putExtra("key", "不存在的合同")).setup();
        Wait.until(() -> ShadowToast.showedToast("搜索结果为空"));
    }

    @Test
    public void listPagesOnLoadMoreAndTabsFilterByState() throws Exception {
        ContractListActivity screen = Robolectric.buildActivity(ContractListActivity.class).setup().get();
        Wait.until(() -> rows(screen) == 10);
        RefreshLayout refresh = screen.findViewById(R.id.swipe_layout);
        refresh.loadMore();
        Wait.until(() -> rows(screen) == 12);
        refresh.loadMore();
        Wait.until(() -> ShadowToast.showedToast("已经是最后一页"));

        // other job tests move contracts on (review, sign for), so the tabs are checked by the states they list
        screen.findViewById(R.id.contract_personal_relat_sign_on).performClick(); // 已签署
        Wait.until(() -> listsOnly(screen, 3) >= 2);
        screen.findViewById(R.id.contract_personal_relat_sign_off).performClick(); // 签署中
        Wait.until(() -> listsOnly(screen, 1, 2) >= 5);
    }

    /** The rows of the list shown when each is in one of these states, else -1. */
    private static int listsOnly(android.app.Activity activity, int... states) {
        ListView list = activity.findViewById(R.id.contract_personal_lv);
        if (list == null || list.getAdapter() == null) return -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int state = ((ContractListDetailsBean) list.getAdapter().getItem(i)).getState();
            if (java.util.Arrays.stream(states).noneMatch(s -> s == state)) return -1;
        }
        return list.getAdapter().getCount();
    }

    @Test
    public void expiredLoginSendsTheUserBackThroughTheMainScreen() throws Exception {
        YqtSharedPreferencesTools.saveToken(RuntimeEnvironment.getApplication(), "expired");
        ContractListActivity screen = Robolectric.buildActivity(ContractListActivity.class).setup().get();
        Wait.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.hasExtra("frgId")); // MainActivity then offers to log in again
    }

    @Test
    public void lookUpByCodeShowsTheContractOrTheRefusal() throws Exception {
        ContractListActivity screen = Robolectric.buildActivity(ContractListActivity.class).setup().get();
        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("HT2026005");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("劳动合同"));

        search.setText("HT1");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Wait.until(() -> "数据返回未找到编号为HT1的合同".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void softKeyboardSearchKeyLooksUpByCode() throws Exception {
        ContractListActivity screen = Robolectric.buildActivity(ContractListActivity.class).setup().get();
        EditText search = screen.findViewById(R.id.etSearch);
        search.setText("HT2026005");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // the IME's search key: no KeyEvent
        Wait.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("劳动合同"));
    }
}
