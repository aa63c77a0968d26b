/*
 * Shows two ongoing notifications through NotifyManager and checks the first one's channel, icon,
 * texts and flags. It then checks that tapping it starts io.dcloud.PandoraEntry with a
 * BaKeepaliveSuit extra, and how cancelling by id behaves.
 */
package com.ba.keepalivesuit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotifyManagerTest {
  @Test public void ongoingNotificationOpensPandoraEntryAndIsCancelled() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));
    NotifyManager.showNotifyOngoing(app, "ch", "Channel", 1, "ticker", "title", "text");
    NotifyManager.showNotifyOngoing(app, "ch", "Channel", 2, "ticker", "title", "text");
    Notification n = shown.getNotification(1);
    // The mask keeps only the ongoing and auto-cancel bits, so the expected value means ongoing is
    // set and auto-cancel is not.
    assertEquals(Arrays.asList("ch", R.mipmap.ba_keepalive_icon, "ticker", "title", "text", Notification.FLAG_ONGOING_EVENT),
        Arrays.asList(n.getChannelId(), n.getSmallIcon().getResId(), n.tickerText, n.extras.getString("android.title"),
            n.extras.getString("android.text"), n.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL)));
    n.contentIntent.send();
    Intent tap = shadowOf(app).getNextStartedActivity();
    assertEquals("io.dcloud.PandoraEntry BaKeepaliveSuit", tap.getComponent().getClassName() + " " + tap.getStringExtra("BaKeepaliveSuit"));
    NotifyManager.cancelNotifyOngoing(app, "ch", "Channel", 1);
    // Cancelling id 1 leaves id 2 shown.
    assertTrue(shown.getNotification(1) == null && shown.size() == 1);
    // An id of -1 removes the remaining notification as well.
    NotifyManager.cancelNotifyOngoing(app, "ch", "Channel", -1);
    assertEquals(0, shown.size());
  }
}
