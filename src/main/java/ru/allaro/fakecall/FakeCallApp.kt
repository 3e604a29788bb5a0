/*
 * Sets up app-wide services when the process starts: the database library is initialised before
 * any screen uses it, and a high-importance "sms" notification channel is registered on Android 8
 * and later.
 */
package ru.allaro.fakecall

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDex
import com.raizlabs.android.dbflow.config.FlowManager
import org.jetbrains.anko.AnkoLogger

class FakeCallApp : Application(), AnkoLogger{
    override fun onCreate() {
        super.onCreate()
        FlowManager.init(this)
        // NotificationPublisher posts on channel "sms", which API 26+ shows only once registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(NotificationChannel("sms", "SMS", NotificationManager.IMPORTANCE_HIGH))
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs multidex as the base context attaches, so classes in secondary dex files can
        // load.
        MultiDex.install(this)
    }
}
