/*
 * Carries an optional contact id, null by default, and an isSms flag, false by default.
 */
package ru.allaro.fakecall.event

class CreateScheduleEvent(val contactId: Long? = null, val isSms: Boolean = false)
