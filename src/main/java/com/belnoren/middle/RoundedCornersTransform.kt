/*
 * Produces rounded-corner bitmaps for Glide and tells Glide's caches when two such transformations
 * match. transform crops the picture and then draws it through a bitmap shader as a rounded
 * rectangle onto a pooled bitmap. equals, hashCode and updateDiskCacheKey all depend on the ID and
 * radiusPx only. A different radius therefore gets its own cache entry.
 */
package com.belnoren.middle

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation: crops the picture to the view's size (center crop) and rounds its four
 * corners by radiusPx pixels.
 */
class RoundedCornersTransform(private val radiusPx: Int) : BitmapTransformation() {

    companion object {
        /**
         * A fixed identity for the class. It is used in hashCode and is the first part of the disk
         * cache key.
         */
        private const val ID = "com.belnoren.middle.RoundedCornersTransform"
        private val ID_BYTES = ID.toByteArray(Key.CHARSET)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Center-crops to the requested size, so the rounded rectangle is exactly the output size.
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        // The result bitmap is taken from Glide's pool instead of being newly allocated.
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        // Alpha is needed because the pixels outside the rounded corners stay transparent.
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // The shader paints the cropped picture itself. CLAMP matters only outside the bitmap, and
        // the rectangle never goes there.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        // Example: a 180x180 crop with radiusPx 8 gives a 180x180 picture whose four corners are
        // arcs of 8 px.
        canvas.drawRoundRect(
            RectF(0f, 0f, source.width.toFloat(), source.height.toFloat()),
            radiusPx.toFloat(), radiusPx.toFloat(), paint
        )
        // Detaches the canvas from the result bitmap before the bitmap goes back to Glide.
        canvas.setBitmap(null)
        return result
    }

    /**
     * Two instances with the same radius count as equal. Glide can then reuse cached results
     * across instances.
     */
    override fun equals(other: Any?): Boolean {
        return other is RoundedCornersTransform && other.radiusPx == radiusPx
    }

    override fun hashCode(): Int {
        // Consistent with equals. Example: radius 8 gives ID.hashCode() * 31 + 8.
        return ID.hashCode() * 31 + radiusPx
    }

    /**
     * The key is the ID bytes followed by the radius as 4 big-endian bytes. Example: 8 adds 00 00
     * 00 08.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
        messageDigest.update(ByteBuffer.allocate(4).putInt(radiusPx).array())
    }
}
