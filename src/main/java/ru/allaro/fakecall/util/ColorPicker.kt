package ru.allaro.fakecall.util

import android.graphics.Color

object ColorPicker {
    private val defaultColors = listOf(
        Color.parseColor("#EF9A9A"), // Red 200
        Color.parseColor("#F48FB1"), // Pink 200
        Color.parseColor("#CE93D8"), // Purple 200
        Color.parseColor("#B39DDB"), // Deep Purple 200
        Color.parseColor("#9FA8DA"), // Indigo 200
        Color.parseColor("#90CAF9"), // Blue 200
        Color.parseColor("#81D4FA"), // Light Blue 200
        Color.parseColor("#A5D6A7"), // Green 200
        Color.parseColor("#C5E1A5"), // Light Green 200
        Color.parseColor("#FFF59D"), // Yellow 200
        Color.parseColor("#FFCC80"), // Orange 200
        Color.parseColor("#FFAB91")  // Deep Orange 200
    )

    /**
     * Wraps around the twelve colors, e.g. index 13 gives 13 % 12 = 1. A negative index gives a
     * negative remainder and throws.
     */
    fun getColor(index: Int): Int {
        return defaultColors[index % defaultColors.size]
    }
}
