package ru.allaro.fakecall.base.view

/**
 * The scheduled SMS tab.
 */
class SchedulledSmsListView : ScheduledListView(true)
