/*
 * Holds one scheduled SMS: the fields required by ScheduledItem plus the message text.
 */
package ru.allaro.fakecall.domain

import java.util.Date

/**
 * Every property has a default, so an empty constructor call gives id 0, nulls and both delete
 * flags false.
 */
data class SchedulledSMSItem(
        override var id: Long = 0,
        override var date: Date? = null,
        override var name: String? = null,
        override var number: String? = null,
        override var soundUrl: String? = null,
        override var imageUrl: String? = null,
        var text: String? = null,
        override var deleteImage: Boolean? = false,
        override var deleteAudio: Boolean? = false
) : ScheduledItem
