package com.nordenor.sign.base;

import android.app.Fragment;
import android.content.Context;

/** 合同列表的基类（android.app.Fragment） */
public class BaseFragment extends Fragment {

    /** 登录已失效：交给所在的界面处理 */
    public void getrelogin(Context context) {
        ((BaseActivity) getActivity()).getrelogin(context);
    }
}
