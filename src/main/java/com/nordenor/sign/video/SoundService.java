/*
 * Bound service whose only work is a 200 ms beep at volume 80 of 100 on the notification stream
 * when a client binds; the binder hands back the service instance itself.
 */
package com.nordenor.sign.video;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Binder;
import android.os.IBinder;

/** 录像开始时的提示音：绑定时响一声 */
public class SoundService extends Service {

    public class ServiceBinder extends Binder {
        public SoundService getService() {
            return SoundService.this;
        }
    }

    private final ServiceBinder binder = new ServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        // A failure to create the tone generator is caught, so binding still succeeds without
        // sound.
        try {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
        } catch (RuntimeException e) {
            // 无声音设备时不响
        }
        return binder;
    }
}
