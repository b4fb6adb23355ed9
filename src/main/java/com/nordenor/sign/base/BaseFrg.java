package com.nordenor.sign.base;

import android.content.Context;
import android.support.v4.app.Fragment;

/** 主页标签的基类（support Fragment） */
public class BaseFrg extends Fragment {

    /** 登录已失效：交给所在的界面处理 */
    public void getrelogin(Context context) {
        ((BaseActivity) getActivity()).getrelogin(context);
    }
}
