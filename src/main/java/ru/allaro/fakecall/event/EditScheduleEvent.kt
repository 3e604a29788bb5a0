package ru.allaro.fakecall.event

/**
 * scheduledItemId is nullable and defaults to null when omitted.
 */
class EditScheduleEvent(val scheduledItemId: Long? = null)
