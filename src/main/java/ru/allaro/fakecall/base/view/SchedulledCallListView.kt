package ru.allaro.fakecall.base.view

/**
 * The scheduled calls tab.
 */
class SchedulledCallListView : ScheduledListView(false)
