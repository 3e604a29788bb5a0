/*
 * Declares an empty class, so instances carry no data beyond their type.
 */
package ru.allaro.fakecall.event

class UpdateSchedulesEvent
