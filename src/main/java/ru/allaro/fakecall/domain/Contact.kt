/*
 * Mutable contact record; soundUrl and imageUrl hold asset paths or null.
 */
package ru.allaro.fakecall.domain

data class Contact(
    var id: Long = 0,
    var name: String? = null,
    var number: String? = null,
    var soundUrl: String? = null,
    var imageUrl: String? = null
)
