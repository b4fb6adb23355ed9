package com.nordenor.sign.activity.message;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.nordenor.sign.activity.LogIn;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.contract.new_sign.ContractSignningActivity;
import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.data.NewsInfo;
import com.nordenor.sign.view.listview.RefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;
import stubserver.Wait;

/** The system and contract message lists from the server, paging, and the offline copy in prefs. */
@RunWith(RobolectricTestRunner.class)
public class MessageShowActivityTest {

    private static final String LIST = "service.example/Mobile/callingInterface#getNewsList";

    @After
    public void restore() throws InterruptedException {
        Thread.sleep(600); // the screens ignore a tap within 500 ms of the last, in the next test too
        BaseData.isLogin = false;
        StubServer.get().route(LIST, StubServer.get().messages::newsList);
    }

    private static String title(ListView list, int row) {
        return ((NewsInfo) list.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void systemMessagesPageInAndContractMessageOpensItsContract() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        MessageShowActivity sys = Robolectric.buildActivity(MessageShowActivity.class,
                new Intent().putExtra("messageActivity", 0)).setup().get();
        ListView list = sys.findViewById(R.id.message_show_xlv);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("安全提醒", title(list, 0));
        sys.onLoad();
        Wait.until(() -> list.getAdapter().getCount() == 10);
        assertEquals("系统维护通知", title(list, 9));

        MessageShowActivity contract = Robolectric.buildActivity(MessageShowActivity.class,
                new Intent().putExtra("messageActivity", 1)).setup().get();
        ListView contracts = contract.findViewById(R.id.message_show_xlv);
        Wait.until(() -> contracts.getAdapter() != null);
        assertEquals(2, contracts.getAdapter().getCount());
        contracts.getAdapter().getView(1, null, contracts).findViewById(R.id.message_lin).performClick();
        Intent open = shadowOf(contract).getNextStartedActivity();
        assertEquals(ContractSignningActivity.class.getName(), open.getComponent().getClassName());
        ContractSignningActivity toSign = Robolectric.buildActivity(ContractSignningActivity.class, open).setup().get();
        Wait.until(() -> toSign.findViewById(R.id.signing_sign_lin).getVisibility() == android.view.View.VISIBLE
                && toSign.<android.widget.TextView>findViewById(R.id.contract_sign_tv_number).getText().toString().equals("HT2026007"));
    }

    @Test
    public void unreachableServerShowsTheCopyOfTheLastFirstPage() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        MessageShowActivity first = Robolectric.buildActivity(MessageShowActivity.class,
                new Intent().putExtra("messageActivity", 1)).setup().get();
        ListView list = first.findViewById(R.id.message_show_xlv);
        Wait.until(() -> list.getAdapter() != null);

        StubServer.get().route(LIST, call -> {
            throw new IllegalStateException("server down");
        });
        MessageShowActivity offline = Robolectric.buildActivity(MessageShowActivity.class,
                new Intent().putExtra("messageActivity", 1)).setup().get();
        ListView copy = offline.findViewById(R.id.message_show_xlv);
        Wait.until(() -> copy.getAdapter() != null);
        assertEquals(2, copy.getAdapter().getCount());
        assertEquals("合同审核", title(copy, 0));
    }

    @Test
    public void expiredSessionWithoutDataSendsTheUserToLogInAgain() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        StubServer.get().route(LIST, call -> "{\"status\":\"9999\",\"msg\":\"登录已失效\"}");
        MessageShowActivity sys = Robolectric.buildActivity(MessageShowActivity.class,
                new Intent().putExtra("messageActivity", 0)).setup().get();
        Wait.until(() -> shadowOf(sys).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(sys).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadMoreThatFailedAsksForTheSamePageAgain() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        MessageShowActivity sys = Robolectric.buildActivity(MessageShowActivity.class,
                new Intent().putExtra("messageActivity", 0)).setup().get();
        ListView list = sys.findViewById(R.id.message_show_xlv);
        RefreshLayout layout = sys.findViewById(R.id.message_list_refresh);
        Wait.until(() -> list.getAdapter() != null && !layout.isRefreshing());

        AtomicInteger failed = new AtomicInteger();
        StubServer.get().route(LIST, call -> {
            failed.incrementAndGet();
            throw new IllegalStateException("server down");
        });
        layout.setRefreshing(true);
        sys.onLoad();
        Wait.until(() -> failed.get() == 1 && !layout.isRefreshing());

        StubServer.get().route(LIST, StubServer.get().messages::newsList);
        sys.onLoad();
        Wait.until(() -> list.getAdapter().getCount() == 10);
        assertEquals("系统维护通知", title(list, 9));
    }
}
