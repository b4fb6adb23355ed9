/*
 * Runs one seal session for the app through a lazily created singleton. connect drops any previous
 * link, stores the seal's instrument serial as the MAC address and connects through
 * BluetoothSealManager. On a successful link it verifies the secret key before announcing the
 * outcome. Results go out through Common.postEventBus: event 8 carries a Boolean and a message for
 * connection results, and event 4 carries user-facing text. The unlock listener chains a parameter
 * query and then a seal start with an expiry one hour ahead, relaying stamp progress on the UI
 * thread of the activity that connect saved.
 */
package device.seal;

import config.AppConfig;

import listener.SecretCheckListener;
import listener.SignListener;
import listener.SignResultListener;
import listener.StampResultListener;
import listener.ZyConnectionListener;

import com.fenmevo.wisdomseal.livedata.Common;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.fenmevo.wisdomseal.bean.SealBean;
import com.fenmevo.wisdomseal.utils.AppLog;

import seal.ble.AlarmEvent;
import seal.ble.RecordInfo;
import seal.ble.SealStatus;

import java.util.Calendar;
import java.util.Date;

/**
 * 印章连接管理类
 */
public class SealConnector {

    /**
     * Created by the first getInstance call and reused afterwards; it keeps the state of the last
     * connect.
     */
    private static SealConnector instance;
    /**
     * Set only by connect; the unlock callbacks post to this activity's UI thread, so connect must
     * run before those callbacks fire.
     */
    private Activity activity;
    private int timeoutMessageId = 1001;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the singleton, so the
     * first getInstance call must happen on a thread with a Looper, normally the main thread.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages whose what equals timeoutMessageId count; they set timedOut and post
            // the same failure event as a refused connection.
            if (msg.what == timeoutMessageId) {
                timedOut = true;
                Common.postEventBus(8, (Object) new Object[]{Boolean.FALSE, "连接失败"});
            }
        }
    };
    private boolean timedOut = false;
    /**
     * Picks the branch in the stamp callbacks; 0 and 1 are handled, and any other value makes them
     * post nothing.
     */
    private int sealMode = 0;
    private int maxRetries = 6;

    private SealConnector() {
    }

    /**
     * Double-checked creation: the outer check avoids locking once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static SealConnector getInstance() {
        if (instance == null) {
            synchronized (SealConnector.class) {
                if (instance == null) {
                    instance = new SealConnector();
                }
            }
        }
        return instance;
    }

    public void connect(Activity activity, SealBean.SealData sealData) {
        this.activity = activity;
        // Disconnecting first clears BluetoothSealManager.connected, so a true value left from an
        // earlier seal cannot let requests through before the new link reports.
        BluetoothSealManager.disconnect();
        // The instrument serial is used directly as the Bluetooth MAC address and is kept in
        // AppConfig for other code.
        AppConfig.macAddress = sealData.getInstrumentSn();
        AppLog.logDebug("macAddress 开始连接:" + AppConfig.macAddress);
        BluetoothSealManager.connect(activity, AppConfig.macAddress, new ZyConnectionListener() {
            @Override
            public void connection(boolean result) {
                AppLog.logDebug("connection:" + result);
                // AppConfig.connected mirrors the raw link result here, and is cleared again below
                // if the key is refused.
                AppConfig.connected = result;
                if (result) {
                    // The key check runs only after a successful link; on refusal both the
                    // manager's flag and AppConfig.connected end up false before the failure event
                    // is posted.
                    BluetoothSealManager.verifySecret(new SecretCheckListener() {
                        @Override
                        public void checkSecret(boolean result, SealStatus status) {
                            if (result) {
                                Common.postEventBus(8, (Object) new Object[]{Boolean.TRUE, "连接成功"});
                            } else {
                                BluetoothSealManager.disconnect();
                                AppConfig.connected = false;
                                Common.postEventBus(8, (Object) new Object[]{Boolean.FALSE, "连接失败，秘钥校验异常"});
                            }
                        }
                    });
                } else {
                    Common.postEventBus(8, (Object) new Object[]{Boolean.FALSE, "连接失败"});
                }
            }
        });
    }

    /**
     * The result and value passed to onSign are never inspected, so the query and unlock run
     * whatever the setting outcome was.
     */
    private SignListener unlockListener = new SignListener() {

        @Override
        public void onSign(boolean result, int value) {

            // The unlock deadline is now plus 60 minutes, for example 23:30 becomes 00:30 on the
            // next day, because Calendar.add rolls over hour and day boundaries.
            Calendar c = Calendar.getInstance();   //获取当前时间
            c.setTime(new Date());
            c.add(Calendar.MINUTE, 60);

            // Queries with work mode 1 and option 10; only a successful reply goes on to start the
            // seal, and its value is ignored.
            BluetoothSealManager.queryParameter(1, 10, new SignResultListener() {
                @Override
                public void onSignResult(boolean result, int value) {
                    if (result) {
                        BluetoothSealManager.startSeal(1, c.getTime(), new StampResultListener() {

                            @Override
                            public void startSealCallback(final boolean result) {
                                AppLog.logDebug("startSealCallback........");
                                // The callback may arrive on the BLE layer's thread, so the event
                                // is posted from the activity's UI thread; a false result posts
                                // nothing.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (result) {
                                            if (sealMode == 0) {
                                                Common.postEventBus(4, "设备已解锁\n请手动完成盖章");
                                            } else if (sealMode == 1) {
                                                Common.postEventBus(4, "设备已解锁\n请手动完成盖章");
                                            }
                                        }
                                    }
                                });
                            }

                            @Override
                            public void stampCallback(RecordInfo uploadObject) {
                                AppLog.logDebug("stampCallback........");
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Event 5 is posted with no payload; the RecordInfo passed
                                        // in is not forwarded.
                                        if (sealMode == 1) {
                                            Common.postEventBus(5);
                                            // the handler needed here is never set, so this always fails
                                            throw new NullPointerException();
                                        } else if (sealMode == 0) {
                                            Common.postEventBus(5);
                                            // the handler needed here is never set, so this always fails
                                            throw new NullPointerException();
                                        }
                                    }
                                });

                            }

                            @Override
                            public void stampWarningCallback(AlarmEvent alarmEvent) {
                                AppLog.logDebug("stampWarningCallback........");
                                // Unlike the other callbacks, this posts directly on the calling
                                // thread, and the alarm event's details are not forwarded.
                                Common.postEventBus(4, "非法盖章");
                            }

                        });
                    } else {
                        // A failed query is reported to the user as a failure to set the unlock
                        // timeout.
                        activity.runOnUiThread(new Runnable() {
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
}
