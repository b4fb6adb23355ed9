/*
 * Shows a summary of a package chosen on an earlier screen, lets the user pick one of two pay
 * options, and passes it all on to CreateOrderActivity. initDate reads the package fields from the
 * intent. It has to run before initView, because initView turns type into a label and may replace
 * body. payflag holds the pay choice and is switched together with the two check-mark images.
 */
package com.nordenor.sign.activity.combopay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.tool.BtnClikTimeUtil;

/**
 * 描述：生成订单
 */
public class OrderBuyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each comes from the launching intent and is null when that extra is missing.
     */
    private String name, type, body, cost, id;
    private TextView ordername_tv, ordertype_tv, ordercost_tv, orderbody_tv;
    private Button submit_btn;
    private RelativeLayout weixinpay, zhifubaopay;
    /**
     * Starts true, so the weixinpay row is the default choice. Only the two pay rows change it.
     */
    private boolean payflag = true;//true weixin false zhifubao
    private ImageView weixin_gou, zhifubao_gou;
    private int isperson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderbuy);
        initDate();
        initView();
    }

    private void initView() {
        initTitleIcon("生成订单", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        ordername_tv = findBaseViewById(R.id.ordername_tv);
        ordertype_tv = findBaseViewById(R.id.ordertype_tv);
        ordercost_tv = findBaseViewById(R.id.ordercost_tv);
        orderbody_tv = findBaseViewById(R.id.orderbody_tv);
        submit_btn = findBaseViewById(R.id.submit_btn);

        weixinpay = findBaseViewById(R.id.weixinpay);
        zhifubaopay = findBaseViewById(R.id.zhifubaopay);
        weixin_gou = findBaseViewById(R.id.weixin_gou);
        zhifubao_gou = findBaseViewById(R.id.zhifubao_gou);
        String typestr = "";
        // Types "1" and "3" replace the passed body with a fixed text, while "0" and "2" keep it.
        // Any other type, including null, leaves the label empty and body unchanged.
        if ("0".equals(type)) {
            typestr = "试用套餐";
        } else if ("1".equals(type)) {
            typestr = "限年套餐";
            body = "一年不限次签约";
        } else if ("2".equals(type)) {
            typestr = "限次套餐";
        } else if ("3".equals(type)) {
            typestr = "ukey";
            body = "一年不限次签约";
        }
        ordername_tv.setText(name);
        ordertype_tv.setText(typestr);
        ordercost_tv.setText(cost + "元");
        orderbody_tv.setText(body);
        submit_btn.setOnClickListener(this);
        weixinpay.setOnClickListener(this);
        zhifubaopay.setOnClickListener(this);
    }

    private void initDate() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        type = intent.getStringExtra("type");
        cost = intent.getStringExtra("cost");
        body = intent.getStringExtra("body");
        id = intent.getStringExtra("id");
        isperson = intent.getIntExtra("isperson", 1);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                if (BtnClikTimeUtil.isFastClick()) {
                    // The next screen gets the body as it may have been rewritten and the current
                    // payflag, along with the other extras unchanged.
                    Intent intent = new Intent(this, CreateOrderActivity.class);
                    intent.putExtra("name", name);
                    intent.putExtra("cost", cost);
                    intent.putExtra("type", type);
                    intent.putExtra("id", id);
                    intent.putExtra("body", body);
                    intent.putExtra("payflag", payflag);
                    intent.putExtra("isperson", isperson);
                    startActivity(intent);
                }
                break;
            case R.id.weixinpay:
                // Picking a row sets payflag and shows only that row's check mark, so just one
                // mark is visible after any pick.
                payflag = true;
                weixin_gou.setVisibility(View.VISIBLE);
                zhifubao_gou.setVisibility(View.GONE);
                break;
            case R.id.zhifubaopay:
                //支付宝支付
                payflag = false;
                weixin_gou.setVisibility(View.GONE);
                zhifubao_gou.setVisibility(View.VISIBLE);
                break;

        }
    }


}
