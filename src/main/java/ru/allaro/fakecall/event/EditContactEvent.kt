/*
 * Wraps one required, read-only contactId that cannot be null.
 */
package ru.allaro.fakecall.event

class EditContactEvent(val contactId: Long)
