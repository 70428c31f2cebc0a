// Stand-in for androidx.core.graphics.drawable.DrawableKt (androidx.core core-ktx, served only as an AAR): called members only.
@file:JvmName("DrawableKt")

package androidx.core.graphics.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * Returns a bitmap of this drawable at its intrinsic size: a BitmapDrawable's own bitmap (scaled when
 * the size differs), otherwise a new bitmap the drawable is drawn into.
 */
fun Drawable.toBitmap(): Bitmap {
    val width = intrinsicWidth
    val height = intrinsicHeight
    if (this is BitmapDrawable) {
        val own = bitmap ?: throw IllegalArgumentException("bitmap is null")
        if (width == own.width && height == own.height) {
            return own
        }
        return Bitmap.createScaledBitmap(own, width, height, true)
    }
    val oldLeft = bounds.left
    val oldTop = bounds.top
    val oldRight = bounds.right
    val oldBottom = bounds.bottom
    val result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    setBounds(0, 0, width, height)
    draw(Canvas(result))
    setBounds(oldLeft, oldTop, oldRight, oldBottom)
    return result
}
