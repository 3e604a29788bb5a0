/*
 * Groups two distinct integer ids; they are plain vals rather than const values.
 */
package ru.allaro.fakecall.util

object NotificationConstants {
    val INCOMING_CALL_NOTIFICATION = 1001
    val MISSED_CALL_NOTIFICATION = 1002
}
