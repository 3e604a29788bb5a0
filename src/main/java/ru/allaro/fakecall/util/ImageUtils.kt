/*
 * Loads stored pictures and crops them round for the list avatars.
 */
package ru.allaro.fakecall.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode

import java.io.File

object ImageUtils {
    /**
     * Decodes the picture stored under getImageDir() by that name, or gives null when there is none.
     */
    fun getImage(name: String): Bitmap? {
        val file = File(getImageDir(), name)
        // decodeFile also gives null for a file it cannot decode.
        return if (file.isFile) BitmapFactory.decodeFile(file.path) else null
    }

    /**
     * Crops the bitmap round: a circle as wide as its shorter side, from its middle.
     */
    fun getCircleBitmap(bitmap: Bitmap): Bitmap {
        val size = Math.min(bitmap.width, bitmap.height)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        // The opaque circle is drawn first, and SRC_IN then keeps bitmap pixels only inside it: a
        // 200x100 bitmap gives size 100 and offsets -50 and 0, so its middle 100 columns remain.
        canvas.drawBitmap(bitmap, (size - bitmap.width) / 2f, (size - bitmap.height) / 2f, paint)
        return output
    }
}
