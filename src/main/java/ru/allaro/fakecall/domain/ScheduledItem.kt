/*
 * Shape of a scheduled call: date, caller details, media paths and media deletion flags.
 */
package ru.allaro.fakecall.domain

import java.util.Date

interface ScheduledItem {
    var id: Long
    var date: Date?
    var name: String?
    var number: String?
    var soundUrl: String?
    var imageUrl: String?
    var deleteImage: Boolean?
    var deleteAudio: Boolean?
}
