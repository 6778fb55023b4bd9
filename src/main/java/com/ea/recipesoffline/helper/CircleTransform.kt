/*
 * A Picasso transformation that crops a bitmap to its centred square and paints that square as a
 * circle into a new bitmap of the same size.
 */
package com.ea.recipesoffline.helper

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import com.squareup.picasso.Transformation

class CircleTransform : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // For a 300x200 source, size is 200 and the crop starts at x=50, y=0.
        val size = source.width.coerceAtMost(source.height)

        val squaredBitmap = Bitmap.createBitmap(
            source,
            (source.width - size) / 2,
            (source.height - size) / 2,
            size,
            size,
        )
        // createBitmap can return the source itself when the crop covers all of it, so the source
        // is recycled only when a separate square was made.
        if (squaredBitmap != source) source.recycle()

        // The config is read from the square, since source may be recycled by now; the output
        // keeps the source's pixel format.
        val bitmap = Bitmap.createBitmap(size, size, squaredBitmap.config)
        val canvas = Canvas(bitmap)
        val paint = Paint()

        val shader = BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        paint.shader = shader
        paint.isAntiAlias = true

        // The centre and radius are both half the side, so the circle touches all four edges.
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)

        squaredBitmap.recycle()

        return bitmap
    }

    /**
     * Picasso uses this key to cache transformed images apart from untransformed ones.
     */
    override fun key(): String = "circle"
}
