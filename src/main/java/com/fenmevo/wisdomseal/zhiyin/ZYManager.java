/*
 * Drives a Bluetooth smart seal through one shared singleton. connection scans for the device
 * whose MAC equals the seal's instrument serial, connects, checks its secret and reports the
 * result as event 7. Meanwhile a ten-second watchdog thread posts a failure as event 8 unless the
 * secret check passes first. toPutong and toQifen sync the device clock, then arm a press alarm
 * whose shared callback sets an overtime and starts the seal with a deadline an hour ahead.
 * resetConnect reconnects by MAC without scanning, and unLock starts the seal directly; the
 * stamping path uses the Activity saved by connection and the listener saved by init.
 */
package com.fenmevo.wisdomseal.zhiyin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.data.RequestConfiger;
import com.fenmevo.wisdomseal.livedata.Common;
import com.fenmevo.wisdomseal.manager.imp.BLERallBack;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.zhiyin.api.ResponseAlarmData;
import com.fenmevo.wisdomseal.zhiyin.api.ResponseCheckData;
import com.fenmevo.wisdomseal.zhiyin.api.ResponseUploadStampData;
import com.fenmevo.wisdomseal.zhiyin.api.ZYSmartSealDevice;
import com.fenmevo.wisdomseal.zhiyin.callback.CheckSealSecret;
import com.fenmevo.wisdomseal.zhiyin.callback.ConnectionState;
import com.fenmevo.wisdomseal.zhiyin.callback.GetLocalTime;
import com.fenmevo.wisdomseal.zhiyin.callback.GetOverTime;
import com.fenmevo.wisdomseal.zhiyin.callback.GetPressAlarm;
import com.fenmevo.wisdomseal.zhiyin.callback.ScanBluetoothResult;
import com.fenmevo.wisdomseal.zhiyin.callback.StampControl;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ZYManager {

    private ZYManager() {
    }

    private static ZYManager instance = null;

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static ZYManager getInstance() {
        if (instance == null) {
            synchronized (ZYManager.class) {
                if (instance == null) {
                    instance = new ZYManager();
                }
            }
        }
        return instance;
    }

    /**
     * Message what code shared by the watchdog thread in startTime and handleMessage; the two must
     * agree for the timeout to be handled.
     */
    private int SCAN_fail = 1001;

    /**
     * Receives onSuceed after each stamp the device reports in the press path; it stays null until
     * init or setListener stores it.
     */
    private BLERallBack listener;

    // 倒计时十秒 终止
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // On timeout, stopTime is set so the watchdog loop ends, then discovery is stopped and
            // event 8 reports failure. The handler is built with no Looper argument, so this runs
            // on the looper of the thread that created the singleton.
            if (msg.what == SCAN_fail) {
                stopTime = true;
                AztZhiyinInterface.stopDiscovery();
                Common.postEventBus(8,
                        new Object[]{false, "连接失败"});
            }
        }
    };

    // 停止倒计时
    private boolean stopTime = false;

    // 是否是启封
    private int signingType = 0;

    private int qifengSignTime = 6;

    /**
     * Activity saved by connection and used by the press callbacks to post to the UI thread;
     * resetConnect does not replace it.
     */
    private Activity ac;

    /**
     * Watchdog: counts one-second sleeps on a background thread and, if stopTime is still false
     * when the count reaches 10 (about ten seconds), sends SCAN_fail to mHandler rather than
     * acting itself. Setting stopTime true earlier ends the loop at its next check without any
     * message. An interrupted sleep is logged and that second is retried, since i only rises after
     * a full sleep.
     */
    public void startTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (i <= 10 && !stopTime) {
                    try {
                        if (i == 10) {
                            Message msg = new Message();
                            msg.what = SCAN_fail;
                            mHandler.sendMessage(msg);
                            break;
                        } else {
                            Thread.sleep(1000);
                            i++;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 连接 ------------------------------------------------------------------
    public void connection(Activity ac, SealBean.SealData seal) {
        // Reset before starting the watchdog, or a true left by an earlier success or timeout
        // would end the new loop at once.
        stopTime = false;
        startTime();
        this.ac = ac;
        // 在连接之前先停止扫描
        AztZhiyinInterface.stopDiscovery();
        // The instrument serial serves as the MAC address; it is kept in shared RequestConfiger
        // state and compared against each scanned device.
        RequestConfiger.macAddress = seal.getInstrumentSn();
        AppLog.logDebug("macAddress 开始连接:" + RequestConfiger.macAddress);
        AztZhiyinInterface.startScan(ac, new ScanBluetoothResult() {
            @Override
            public void bluetoothConnection(ZYSmartSealDevice zySmartSealDevice) {
                // Scan results for other devices are ignored; only the watchdog ends a scan that
                // never finds the target.
                if (zySmartSealDevice.getMac().equals(RequestConfiger.macAddress)) {
                    // 停止扫描
                    AztZhiyinInterface.stopDiscovery();
                    // 连接设备
                    AztZhiyinInterface.connect(ac, RequestConfiger.macAddress, new ConnectionState() {
                        @Override
                        public void connection(boolean isConnection) {
                            // The shared connection flag is published before the secret check, so
                            // it reads true while checkSecret is pending and also if it fails.
                            RequestConfiger.linkBlueConnection = isConnection;
                            if (isConnection) {
                                AztZhiyinInterface.checkSecret(new CheckSealSecret() {
                                    @Override
                                    public void checkSecret(boolean isSuccess, ResponseCheckData data) {
                                        if (isSuccess) {
                                            // Only a passed secret check stops the watchdog; on
                                            // the failure paths here and in connectionError it
                                            // keeps running and later posts its own event 8.
                                            stopTime = true;
                                            Common.postEventBus(7, new Object[]{true, "连接成功"});
                                        } else {
                                            Common.postEventBus(7, new Object[]{false, "连接失败，秘钥校验异常"});
                                        }
                                    }
                                });
                            } else {
                                Common.postEventBus(7, new Object[]{false, "连接失败"});
                            }
                        }
                    });
                }
            }

            @Override
            public void connectionError(String mac) {
                Common.postEventBus(7, new Object[]{false, "连接失败：" + mac});
            }
        });

    }

    public BLERallBack getListener() {
        return listener;
    }

    public void setListener(BLERallBack listener) {
        this.listener = listener;
    }

    /**
     * Only stores the listener; it must be called before a stamp completes, since stampCallback
     * calls the listener directly.
     */
    public void init(BLERallBack listener) {
        setListener(listener);
    }

    // 普通签封 ---------------------------------------------------------------
    public void toPutong() {
        // signingType is read later by the shared press callbacks; 0 marks an ordinary signing.
        signingType = 0;
        // 同步设备时间
        AztZhiyinInterface.localTime(1, new java.util.Date(), new GetLocalTime() {
            @Override
            public void getLocalTime(boolean isSuccess, java.util.Date date) {
                if (isSuccess) {
                    // 设置按压告警
                    AztZhiyinInterface.pressAlarm(1, 5, press);
                } else {
                    Common.postEventBus(4, "启动印章失败");
                }
            }
        });
    }

    // 启封 ------------------------------------------------------------------
    public void toQifen() {
        // 1 marks unsealing, which arms the press alarm with different arguments and a one-second
        // delay.
        signingType = 1;
        Common.postEventBus(6, "设备解锁中...");
        // 同步设备时间
        AztZhiyinInterface.localTime(1, new java.util.Date(), new GetLocalTime() {
            @Override
            public void getLocalTime(boolean isSuccess, java.util.Date date) {
                if (isSuccess) {
                    // The press alarm is sent one second after the time sync succeeds; the task
                    // cancels its own Timer after running, so the timer thread ends after this
                    // single shot.
                    final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // 延时一秒后设置按压告警
                            AztZhiyinInterface.pressAlarm(1, 8, press);
                            timer.cancel();
                        }
                    };
                    timer.schedule(task, 1000);
                } else {
                    Common.postEventBus(4, "启动印章失败");
                }
            }
        });
    }

    // 按压告警回调 -------------------------------------------------------------
    private GetPressAlarm press = new GetPressAlarm() {
        @Override
        public void getPressAlarm(boolean isSuccess, int result) {
            // Runs for both toPutong and toQifen whatever isSuccess and result report. The
            // deadline is computed here, so it lies 60 minutes after the alarm reply arrives, e.g.
            // a reply at 14:05 gives 15:05.
            Calendar calendar = Calendar.getInstance();
            // 设置为当前时间
            calendar.setTime(new java.util.Date());
            // 计算超时时间
            calendar.add(Calendar.MINUTE, 60);
            AztZhiyinInterface.overTime(1, 10, new GetOverTime() {
                @Override
                public void getOverTime(boolean isSuccess, int results) {
                    if (isSuccess) {
                        // startSeal receives that deadline; the first two callbacks post through
                        // ac.runOnUiThread, which needs connection to have set ac.
                        AztZhiyinInterface.startSeal(1, calendar.getTime(), new StampControl() {
                            @Override
                            public void startSealCallback(boolean isSuccess) {
                                AppLog.logDebug("startSealCallback........");
                                ac.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isSuccess) {
                                            // Both signing types show the same message; any other
                                            // signingType value posts nothing.
                                            if (signingType == 0) {
                                                Common.postEventBus(4, "设备已解锁\n请手动完成盖章");
                                            } else if (signingType == 1) {
                                                Common.postEventBus(4, "设备已解锁\n请手动完成盖章");
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void stampCallback(ResponseUploadStampData data) {
                                AppLog.logDebug("stampCallback........");
                                ac.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Event 5 and listener.onSuceed are sent for either type,
                                        // once for each stamp the device reports.
                                        if (signingType == 1) {
                                            Common.postEventBus(5);
                                            listener.onSuceed();
                                        } else if (signingType == 0) {
                                            Common.postEventBus(5);
                                            listener.onSuceed();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void stampWarningCallback(ResponseAlarmData data) {
                                AppLog.logDebug("stampWarningCallback........");
                                // Posted straight from the callback's thread, without the
                                // UI-thread hop used by the two callbacks above.
                                Common.postEventBus(4, "非法盖章");
                            }
                        });
                    } else {
                        // An overtime failure stops the sequence before startSeal, so the seal
                        // stays locked and only this message is shown.
                        ac.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Common.postEventBus(4, "解锁失败，超时时间设置异常");
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Reconnects to the seal's MAC directly, with no scan, no watchdog and no change to ac, and
     * reports every outcome as event 8 rather than 7.
     */
    public void resetConnect(Activity context, SealBean.SealData seal) {
        AztZhiyinInterface.disConnect();
        RequestConfiger.macAddress = seal.getInstrumentSn();
        AppLog.logDebug("macAddress 开始连接:" + RequestConfiger.macAddress);
        AztZhiyinInterface.connect(context, RequestConfiger.macAddress, new ConnectionState() {
            @Override
            public void connection(boolean isConnection) {
                AppLog.logDebug("connection:" + isConnection);
                RequestConfiger.linkBlueConnection = isConnection;
                if (isConnection) {
                    AztZhiyinInterface.checkSecret(new CheckSealSecret() {
                        @Override
                        public void checkSecret(boolean isSuccess, ResponseCheckData data) {
                            if (isSuccess) {
                                Common.postEventBus(8, new Object[]{true, "连接成功"});
                            } else {
                                // A failed secret check tears the link down and clears the shared
                                // flag that was set true just above, so callers see no connection.
                                AztZhiyinInterface.disConnect();
                                RequestConfiger.linkBlueConnection = false;
                                Common.postEventBus(8, new Object[]{false, "连接失败，秘钥校验异常"});
                            }
                        }
                    });
                } else {
                    Common.postEventBus(8, new Object[]{false, "连接失败"});
                }
            }
        });
    }

    /**
     * Starts the seal with a deadline 60 minutes from this call, skipping time sync and the press
     * alarm. startSeal runs whatever overTime reports, only the unlock result is posted as event
     * 4, and the stamp and warning callbacks do nothing.
     */
    public void unLock() {
        Calendar calendar = Calendar.getInstance();
        // 设置为当前时间
        calendar.setTime(new java.util.Date());
        // 计算超时时间
        calendar.add(Calendar.MINUTE, 60);
        Common.postEventBus(6, "设备解锁中...");
        AztZhiyinInterface.overTime(1, 10, new GetOverTime() {
            @Override
            public void getOverTime(boolean isSuccess, int results) {
                AztZhiyinInterface.startSeal(1, calendar.getTime(), new StampControl() {
                    @Override
                    public void startSealCallback(boolean isSuccess) {
                        Common.postEventBus(4, isSuccess ? "解锁成功" : "解锁失败");
                    }

                    @Override
                    public void stampCallback(ResponseUploadStampData data) {
                    }

                    @Override
                    public void stampWarningCallback(ResponseAlarmData data) {

                    }
                });
            }
        });
    }

    public void lock() {

    }
}
