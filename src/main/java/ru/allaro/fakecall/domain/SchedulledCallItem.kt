/*
 * Default ScheduledItem implementation; an empty instance has id 0, null fields and both delete
 * flags false.
 */
package ru.allaro.fakecall.domain

import java.util.Date

data class SchedulledCallItem (
    override var id: Long = 0,
    override var date: Date? = null,
    override var name: String? = null,
    override var number: String? = null,
    override var soundUrl: String? = null,
    override var imageUrl: String? = null,
    override var deleteImage: Boolean? = false,
    override var deleteAudio: Boolean? = false
) : ScheduledItem
