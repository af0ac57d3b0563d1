/*
 * Feeds RemoteMessages built from raw Bundles to the messaging service and inspects what
 * NotificationManager received. A notification message posts on the general channel with title,
 * text and launcher icon, and its tap intent opens MainActivity with the url as deep link. An
 * empty url gives a notification without a tap action, and a data-only message posts nothing.
 */
package de.drabevex.app

import android.app.NotificationManager
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ElternFirebaseMessagingServiceTest {

    /**
     * The gcm.n.e and gcm.notification keys make the message carry a notification; the pairs
     * become its data, which the service reads under keys such as url.
     */
    private fun message(vararg data: Pair<String, String>) = RemoteMessage(Bundle().apply {
        putString("gcm.n.e", "1")
        putString("gcm.notification.title", "Titel")
        putString("gcm.notification.body", "Text")
        data.forEach { putString(it.first, it.second) }
    })

    @Test
    fun messagePostsNotificationThatOpensItsUrl() {
        // The WebView screen creates the channel at start.
        AppHost.launch()
        val notificationManager = AppHost.app.getSystemService(NotificationManager::class.java)
        val manager = shadowOf(notificationManager)
        val channel = notificationManager.getNotificationChannel("general-notification-channel")
        assertEquals("Allgemein", channel.name)
        assertEquals("Allgemeine Benachrichtigungen", channel.description)

        val service = Robolectric.setupService(ElternFirebaseMessagingService::class.java)
        service.onMessageReceived(message("url" to "https://www.drabevex.de/push"))
        // single() fails unless exactly one notification was posted.
        val notification = manager.allNotifications.single()
        assertEquals("general-notification-channel", notification.channelId)
        assertEquals("Titel", shadowOf(notification).contentTitle)
        assertEquals("Text", shadowOf(notification).contentText)
        assertEquals(R.mipmap.ic_launcher, notification.smallIcon.resId)
        // savedIntent is the Intent wrapped by the PendingIntent, so its target and extras can be
        // checked.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("https://www.drabevex.de/push", intent.getStringExtra("deep-link"))

        // Cleared so the next single() sees only the new notification.
        notificationManager.cancelAll()
        service.onMessageReceived(message("url" to ""))
        assertNull(manager.allNotifications.single().contentIntent)

        // A message with only data shows nothing.
        notificationManager.cancelAll()
        service.onMessageReceived(RemoteMessage(Bundle().apply { putString("url", "https://www.drabevex.de/push") }))
        assertTrue(manager.allNotifications.isEmpty())
    }
}
