/*
 * Drives one seal device over Bluetooth as a process-wide singleton, turning each SealListener
 * request into a numbered command sent through AsyncTaskUtils.toZGJControl. Most command numbers
 * depend on the shared RequestConfiger.isAuto flag, which picks between two command sets. Results
 * arrive asynchronously and go to the SealCallback kept in SealSource or to a caller-supplied
 * GetZGJResult. Connection state is mirrored into RequestConfiger.linkBlueConnection on connect
 * and close, and getInstance returns null until init has run.
 */
package com.fenmevo.wisdomseal.manager;

import android.app.Activity;

import com.fenmevo.wisdomseal.bean.ZGJBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.livedata.Common;
import com.fenmevo.wisdomseal.manager.Seal.SealCallback;
import com.fenmevo.wisdomseal.manager.Seal.SealListener;
import com.fenmevo.wisdomseal.utils.AsyncTaskUtils;
import com.fenmevo.wisdomseal.utils.BLEManager;
import com.ixreno.utils.ToastUtil;
import com.shjysoft.zgj.TTCBLEManage;
import com.shjysoft.zgj.listen.UseSealListen;

public class ZGJManager extends SealSource implements SealListener {
    private UseSealListen mUseSealListen;
    private static ZGJManager instance;

    /**
     * Double-checked lazy creation: only the first call's activity, callback and tag are used;
     * later calls return the existing instance and ignore their arguments.
     */
    public static ZGJManager init(Activity mActivity, SealCallback callback, String sealTag) {
        if (instance == null) {
            synchronized (ZGJManager.class) {
                if (instance == null) {
                    instance = new ZGJManager(mActivity, callback, sealTag);
                }
            }
        }
        return instance;
    }

    public static ZGJManager getInstance() {
        return instance;
    }

    private ZGJManager(Activity activity, SealCallback callback, String sealTag) {
        super(activity, callback, sealTag);
        initSealDevice();
    }

    @Override
    public void initDevice() {
        initSealDevice();
    }

    @Override
    public void connectionBLE() {
        // Both connection entry points share connBle and differ only in this inherited flag.
        isResetConn = false;
        connBle();
    }

    @Override
    public void resetConnectionBLE() {
        isResetConn = true;
        connBle();
    }

    private void connBle() {
        BLEManager.BLEconnection(mActivity, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean resultStatus, ZGJBean zgjBean) {
                // Runs on every result, success or failure: dismiss the dialog, record the link
                // state globally, toast the bean content, then notify the callback.
                ProgressDialogDismiss();
                RequestConfiger.linkBlueConnection = resultStatus;
                ToastUtil.show(mActivity, zgjBean.getContent());
                getSealCallback().connBlueResult(resultStatus, zgjBean);
            }
        });
    }


    @Override
    public void SealCrdinary() {
        // Ordinary stamping sends command 4 in auto mode and 23 otherwise, and passes the result
        // straight to the callback.
        int command = RequestConfiger.isAuto ? 4 : 23;
        AsyncTaskUtils.toZGJControl(command, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean resultStatus, ZGJBean zgjBean) {
                getSealCallback().sealCrdinaryResult(resultStatus, zgjBean);
            }
        });
    }

    @Override
    public void SealStraddle() {
        AsyncTaskUtils.toZGJControl(12, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean resultStatus, ZGJBean zgjBean) {

            }
        });
    }

    @Override
    public void SealBatch() {
    }

    @Override
    public void closeBLE() {
        closeBle();
    }

    @Override
    public void destoryBLE() {
        closeBle();
    }

    /**
     * Auto mode sets sign time 7, sends 6 and reports true whatever that command's status. Manual
     * mode chains 25, then 26 after setting sign time 7, then 23; each step starts only if the
     * previous one succeeded, and the first failure is reported with that step's bean, so a
     * failure at 26 reports false and 23 is never sent.
     */
    public void toQifen(AsyncTaskUtils.GetZGJResult getZGJResult) {
        if (RequestConfiger.isAuto) {
            AsyncTaskUtils.setSignTime(7);
            AsyncTaskUtils.toZGJControl(6, new AsyncTaskUtils.GetZGJResult() {
                @Override
                public void getResult(boolean resultStatus, ZGJBean zgjBean) {
                    getZGJResult.getResult(true, zgjBean);
                }
            });
        } else {
            AsyncTaskUtils.toZGJControl(25, new AsyncTaskUtils.GetZGJResult() {
                @Override
                public void getResult(boolean resultStatus, ZGJBean zgjBean) {
                    if (resultStatus) {
                        AsyncTaskUtils.setSignTime(7);
                        AsyncTaskUtils.toZGJControl(26, new AsyncTaskUtils.GetZGJResult() {
                            @Override
                            public void getResult(boolean resultStatus, ZGJBean zgjBean) {
                                if (resultStatus) {
                                    AsyncTaskUtils.toZGJControl(23, new AsyncTaskUtils.GetZGJResult() {
                                        @Override
                                        public void getResult(boolean resultStatus, ZGJBean zgjBean) {
                                            // The outcome of the final 23 step is reported as is.
                                            getZGJResult.getResult(resultStatus, zgjBean);
                                        }
                                    });
                                } else {
                                    getZGJResult.getResult(false, zgjBean);
                                }
                            }
                        });
                    } else {
                        getZGJResult.getResult(resultStatus, zgjBean);
                    }
                }
            });
        }
    }

    /**
     * closeBLE and destoryBLE both land here: send command -1, and once its result arrives mark
     * the link as down, whatever the status.
     */
    private void closeBle() {
        AsyncTaskUtils.toZGJControl(-1, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean resultStatus, ZGJBean zgjBean) {
                RequestConfiger.linkBlueConnection = false;
            }
        });
    }


    public void lock() {
        // Auto mode locks with command 2 and shows nothing; manual mode uses 20 and posts a dialog
        // event with a fixed message on success or the bean content on failure.
        int command = RequestConfiger.isAuto ? 2 : 20;
        AsyncTaskUtils.toZGJControl(command, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean resultStatus, ZGJBean zgjBean) {
                if (!RequestConfiger.isAuto) {
                    Common.postEventBus(Common.DIALOG_SHOW, resultStatus ? "设备已锁定" : zgjBean.getContent());
                }
            }
        });
    }

    public void unLock() {
        // Same pattern as lock: 1 in auto mode, 19 in manual mode, which posts a fixed success or
        // failure message.
        int command = RequestConfiger.isAuto ? 1 : 19;
        AsyncTaskUtils.toZGJControl(command, new AsyncTaskUtils.GetZGJResult() {
            @Override
            public void getResult(boolean resultStatus, ZGJBean zgjBean) {
                if (!RequestConfiger.isAuto) {
                    Common.postEventBus(Common.DIALOG_SHOW, resultStatus ? "设备已解锁" : "解锁失败");
                }
            }
        });
    }

    public UseSealListen getUseSealListen() {
        return mUseSealListen;
    }


    /**
     * Only stores the listener; it reaches TTCBLEManage the next time initDevice runs.
     */
    public void setUseSealListen(UseSealListen useSealListen) {
        mUseSealListen = useSealListen;
    }


    /**
     * With no listener set, nothing is registered.
     */
    private void initSealDevice() {
        if (mUseSealListen != null)
            TTCBLEManage.getInstance().setUseSealListen(mUseSealListen);
    }
}
