package ru.allaro.fakecall.event

/**
 * scheduledItemId is nullable and defaults to null when omitted. isSms tells which table the item
 * is in.
 */
class EditScheduleEvent(val scheduledItemId: Long? = null, val isSms: Boolean = false)
