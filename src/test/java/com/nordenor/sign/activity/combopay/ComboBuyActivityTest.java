package com.nordenor.sign.activity.combopay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.Wait;

/** Packages from the server, an order created and listed; billing answers unpaid; the year pack rule. */
@RunWith(RobolectricTestRunner.class)
public class ComboBuyActivityTest {

    @After
    public void logOut() throws InterruptedException {
        Thread.sleep(600); // the screens ignore a tap within 500 ms of the last, in the next test too
        BaseData.isLogin = false;
        StubServer.get().packages.giveYearPack("13800138000", "1", null);
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ListView packagesShown(ComboBuyActivity buy) throws Exception {
        ListView list = buy.findViewById(R.id.combobuylist);
        Wait.until(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void packageBoughtMakesAnUnpaidOrderThatTheOrderListShows() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        MyComboActivity mine = Robolectric.buildActivity(MyComboActivity.class).setup().get();
        Wait.until(() -> ShadowToast.showedToast("列表为空"));
        Thread.sleep(600); // taps within 500 ms are ignored
        mine.findViewById(R.id.buy_btn).performClick();

        ComboBuyActivity buy = Robolectric.buildActivity(ComboBuyActivity.class, next(mine, ComboBuyActivity.class)).setup().get();
        ListView list = packagesShown(buy);
        assertEquals(2, list.getAdapter().getCount());
        Thread.sleep(600);
        list.getAdapter().getView(0, null, list).findViewById(R.id.buy_btn).performClick();

        OrderBuyActivity order = Robolectric.buildActivity(OrderBuyActivity.class, next(buy, OrderBuyActivity.class)).setup().get();
        assertEquals("9.90元", order.<TextView>findViewById(R.id.ordercost_tv).getText().toString());
        order.findViewById(R.id.zhifubaopay).performClick();
        Thread.sleep(600);
        order.findViewById(R.id.submit_btn).performClick();

        CreateOrderActivity create = Robolectric.buildActivity(CreateOrderActivity.class, next(order, CreateOrderActivity.class)).setup().get();
        TextView orderId = create.findViewById(R.id.orderid_tv);
        Wait.until(() -> orderId.getText().length() > 0);
        Thread.sleep(600);
        create.findViewById(R.id.create_btn_zhifubao).performClick();
        Wait.until(() -> ShadowToast.showedToast("支付失败"));

        MyPayOrderListActivity orders = Robolectric.buildActivity(MyPayOrderListActivity.class,
                new Intent().putExtra("isperson", 1)).setup().get();
        ListView rows = orders.findViewById(R.id.orderlist);
        Wait.until(() -> rows.getAdapter() != null);
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(orderId.getText().toString(), row.<TextView>findViewById(R.id.order_pay_list_number).getText().toString());
        assertEquals("未支付", row.<TextView>findViewById(R.id.order_pay_list_status).getText().toString());
        assertEquals("支付宝", row.<TextView>findViewById(R.id.order_pay_list_type).getText().toString());
    }

    @Test
    public void yearPackHeldWithMoreThanThirtyDaysLeftRefusesAnother() throws Exception {
        LogIn.as("13800138000", "Sign2026");
        StubServer.get().packages.giveYearPack("13800138000", "1", 200);
        ComboBuyActivity buy = Robolectric.buildActivity(ComboBuyActivity.class,
                new Intent().putExtra("isperson", 1)).setup().get();
        ListView list = packagesShown(buy);
        Thread.sleep(600);
        list.getAdapter().getView(1, null, list).findViewById(R.id.buy_btn).performClick();
        assertEquals("用户已购买年套餐无需再次购买", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(buy).getNextStartedActivity());
    }
}
