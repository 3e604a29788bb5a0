/*
 * Name and schema version constants for the app database.
 */
package ru.allaro.fakecall.domain

object FakeCallDatabase {
    const val VERSION = 2
    const val NAME = "FakeCallDB"
}
