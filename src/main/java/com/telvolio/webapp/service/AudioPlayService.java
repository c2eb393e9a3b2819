/*
 * Keeps one MediaPlayer for the life of the service. The first start that carries an intent
 * creates and starts it, later starts leave it alone, and EventBus events then change its state.
 * Stopping, by event or when the service is destroyed, goes through release, which does nothing on
 * a second call because it checks for null.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.telvolio.webapp.modes.AudioEventMode;
import com.telvolio.webapp.utils.ResourcesUtil;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 音乐播放：系统默认铃声或 raw 目录下的自定义音乐。
 * 启动即播放，之后通过 EventBus 的 AudioEventMode 控制："1" 播放/继续，"2" 暂停，"3" 停止并结束服务。
 */
public class AudioPlayService extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every start, so registration is guarded; EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // An existing player is kept, so the extras of later starts are ignored until the player
        // is released.
        if (intent != null && mediaPlayer == null) {
            if (intent.getBooleanExtra("isSystem", false)) {
                mediaPlayer = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            } else {
                String rawName = intent.getStringExtra("rawName");
                List<String> musicNames = (List<String>) intent.getSerializableExtra("musicNames");
                // With no rawName, the first entry of musicNames is used; for example, an empty
                // rawName with musicNames ["a", "b"] plays raw resource "a".
                if (TextUtils.isEmpty(rawName) && musicNames != null && !musicNames.isEmpty()) {
                    rawName = musicNames.get(0);
                }
                int rawId = ResourcesUtil.getRawId(this, rawName);
                // getRawId gives 0 for an empty or unknown name, so no player is created in that
                // case.
                if (rawId > 0) {
                    mediaPlayer = MediaPlayer.create(this, rawId);
                }
            }
            // MediaPlayer.create returns null when it cannot prepare the source, which also ends
            // here; the service stops rather than staying alive without a player.
            if (mediaPlayer == null) {
                stopSelf();
                return START_NOT_STICKY;
            }
            mediaPlayer.setLooping(intent.getBooleanExtra("isLooping", false));
            mediaPlayer.start();
        }
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        return START_NOT_STICKY;
    }

    /**
     * This EventBus version delivers the event on the main thread because of the onEventMainThread
     * name; events that arrive before a player exists, or after release, are ignored.
     */
    public void onEventMainThread(AudioEventMode event) {
        if (mediaPlayer == null) {
            return;
        }
        // Operators other than "1", "2" and "3" have no effect.
        switch (event.getOperator()) {
            case "1":
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
                break;
            case "2":
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
            case "3":
                // Release comes before stopSelf; onDestroy then calls release again, and that
                // second call does nothing.
                release();
                stopSelf();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        release();
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
