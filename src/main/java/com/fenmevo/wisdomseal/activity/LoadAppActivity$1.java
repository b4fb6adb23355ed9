package com.fenmevo.wisdomseal.activity;

import androidx.lifecycle.Observer;

import com.fenmevo.wisdomseal.livedata.LiveEvent;
import com.ixreno.utils.ToastUtil;

class LoadAppActivity$1 implements Observer<LiveEvent> {
    LoadAppActivity loadAppActivity;
// 构造函数，参数为LoadAppActivity对象
    LoadAppActivity$1(LoadAppActivity loadAppActivity) {
        this.loadAppActivity = loadAppActivity;
    }
    // 实现onChanged方法，当收到LiveEvent事件时会触发该方法
    @Override
    public void onChanged(LiveEvent liveEvent) {
        // 显示Toast提示框，内容为事件的值
        ToastUtil.show(loadAppActivity.getActivity(),liveEvent.getObject().toString());
        // 根据事件类型判断支付方式，并调用相应的支付回调方法
        switch (liveEvent.getType()) {
            case 18: // 微信支付
                loadAppActivity.payCallback("微信支付", liveEvent.getObject().toString());
                break;
            case 19: // 支付宝支付
                loadAppActivity.payCallback("支付宝", liveEvent.getObject().toString());
                break;
        }
    }
}
