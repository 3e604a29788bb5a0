/*
 * Helpers shared by the screens. They write fake entries to the system call log, run one-time
 * actions behind a SharedPreferences flag and copy a stream into a file. They also give the app's
 * image and audio dirs under external storage and find or cancel the alarm of a scheduled item.
 * The dirs are named after Config.appName, so Config must be initialised before they are used.
 */
package ru.allaro.fakecall.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Environment
import android.provider.CallLog
import android.support.v7.preference.PreferenceManager

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

import ru.allaro.fakecall.BaseFakeRingerActivity
import ru.allaro.fakecall.FakeRingerActivityAndroid4
import ru.allaro.fakecall.FakeRingerActivityAndroid6
import ru.allaro.fakecall.FakeRingerActivityS6
import ru.allaro.fakecall.NotificationPublisher
import ru.allaro.fakecall.config.Config
import ru.allaro.fakecall.domain.ScheduledItem
import ru.allaro.fakecall.domain.SchedulledSMSItem

/**
 * time is in epoch milliseconds. The insert needs the call-log write permission.
 */
fun addCallToLog(
    contentResolver: ContentResolver,
    number: String,
    duration: Long,
    type: Int,
    time: Long
) {
    val values = ContentValues().apply {
        put(CallLog.Calls.NUMBER, number)
        put(CallLog.Calls.DATE, time)
        // DURATION is in seconds: 0 for a missed call, secs for an answered one.
        put(CallLog.Calls.DURATION, duration)
        put(CallLog.Calls.TYPE, type)
        // Marks the entry as not yet seen.
        put(CallLog.Calls.NEW, 1)
        put(CallLog.Calls.CACHED_NAME, "")
        put(CallLog.Calls.CACHED_NUMBER_TYPE, 0)
        put(CallLog.Calls.CACHED_NUMBER_LABEL, "")
    }
    contentResolver.insert(CallLog.Calls.CONTENT_URI, values)
}

/**
 * The flag is stored before operation runs. If operation throws, it is still never retried for
 * this key.
 */
fun SharedPreferences.once(key: String, operation: () -> Unit) {
    if (!getBoolean(key, false)) {
        // apply writes to disk later but updates the in-memory value at once, so the first call
        // with key x runs operation and every later call with x skips it.
        edit().putBoolean(key, true).apply()
        operation()
    }
}

/**
 * Reads in 1 KB chunks until read returns 0 or -1. It closes the caller's input stream as well as
 * the output, also when it fails. It returns true whenever it finishes, and exceptions propagate.
 */
fun copyFile(inputStream: InputStream, dst: File): Boolean {
    inputStream.use {
        FileOutputStream(dst).use { os ->
            val buff = ByteArray(1024)
            // A 2500-byte stream is written as 1024, 1024 and 452 bytes; FileOutputStream
            // truncates dst if it already exists.
            var len = inputStream.read(buff)
            while (len > 0) {
                os.write(buff, 0, len)
                len = inputStream.read(buff)
            }
        }
    }
    return true
}

fun getExternalDir(): File {
    val dir = Environment.getExternalStorageDirectory()
    // Reads Config.appName, so Config.init must have run first in this process.
    val result = File(dir.absolutePath + "/" + Config.appName)
    // Callers get the path whether or not creation succeeded.
    if (!result.exists() && !result.mkdirs()) {

    }
    return result
}

fun getImageDir(): File {
    // Builds on getExternalDir, so both levels are created on the first call.
    val result = File(getExternalDir(), "image")
    if (!result.exists() && !result.mkdirs()) {

    }
    return result
}

fun getAudioDir(): File {
    val result = File(getExternalDir(), "audio")
    if (!result.exists() && !result.mkdirs()) {

    }
    return result
}

/**
 * Missing or unrecognised layoutType values fall back to the Android 6 screen.
 */
fun Context.getCallInterfaceActivityClass(): Class<out BaseFakeRingerActivity> {
    // The value is android6 when the preference has never been set.
    val layoutType = PreferenceManager.getDefaultSharedPreferences(this).getString("layoutType", "android6")
    return when (layoutType) {
        "android4" -> FakeRingerActivityAndroid4::class.java
        "android6" -> FakeRingerActivityAndroid6::class.java
        "samsungS6" -> FakeRingerActivityS6::class.java
        else -> FakeRingerActivityAndroid6::class.java
    }
}

/**
 * Cancels the alarm that CreateCallPresenter set for the item: the call screen that the
 * "layoutType" preference names for a call, NotificationPublisher for an SMS.
 */
fun Context.cancelAlarm(item: ScheduledItem) {
    val pendingIntent = if (item is SchedulledSMSItem)
        // The request code is the item's id and the intent names only the target class;
        // PendingIntent matching ignores extras, so this finds the PendingIntent made with the
        // same id and class, and AlarmManager.cancel removes the alarms that use it.
        PendingIntent.getBroadcast(this, item.id.toInt(), Intent(this, NotificationPublisher::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
    else
        PendingIntent.getActivity(this, item.id.toInt(), Intent(this, getCallInterfaceActivityClass()), PendingIntent.FLAG_ONE_SHOT)
    (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(pendingIntent)
}
