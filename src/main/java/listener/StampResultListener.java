/*
 * Three stamping callbacks: whether stamping started, each stamp record, and each alarm event.
 */
package listener;

import seal.ble.AlarmEvent;
import seal.ble.RecordInfo;

/**
 * 用印回调：开始用印结果、每次盖章记录、告警
 */
public interface StampResultListener {
    void startSealCallback(boolean result);

    void stampCallback(RecordInfo info);

    void stampWarningCallback(AlarmEvent event);
}
