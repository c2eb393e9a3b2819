/*
 * Drives audio playback from page URLs. A play request for a missing sound only shows a toast. A
 * play request for the ring resource gives a service intent that the test starts by hand, and
 * pause and stop requests then move the captured MediaPlayer through its states and stop the
 * service.
 */
package com.telvolio.webapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;

import com.telvolio.kcxtdzq.R;
import com.telvolio.webapp.service.AudioPlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

public class AudioTest extends WebCase {

    @Test
    public void pagePlaysPausesAndStopsARingtone() {
        // The shadow player only accepts data sources it has media info for; the ring resource
        // gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.ring),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A one-slot array lets the listener lambda store the created player, since a captured
        // local variable cannot be reassigned.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        assertTrue(fire(b, "http://local/audio?operator=1&musicName=nope"));
        assertEquals("文件不存在", toast());
        assertNull(shadowOf(app).getNextStartedService());
        // The name is percent-encoded (%72 is r), so the start only succeeds if it matches the
        // ring resource registered above.
        assertTrue(fire(b, "http://local/audio?operator=1&musicName=%72ing&isLooping=true"));
        Intent start = shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the captured intent is fed
        // to a built service with flags 0 and start id 1.
        ServiceController<AudioPlayService> service = Robolectric.buildService(AudioPlayService.class, start).create().startCommand(0, 1);
        assertEquals(State.STARTED, shadowOf(player[0]).getState());
        assertTrue(player[0].isLooping());
        assertTrue(fire(b, "http://local/audio?operator=2"));
        assertEquals(State.PAUSED, shadowOf(player[0]).getState());
        assertTrue(fire(b, "http://local/audio?operator=3"));
        assertEquals(State.END, shadowOf(player[0]).getState());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }
}
