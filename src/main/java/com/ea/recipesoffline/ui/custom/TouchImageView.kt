/*
 * Keeps one Matrix as the image transform. onSizeChanged resets it to fit the drawable centred in
 * the view, the scale detector multiplies it around the pinch focus, and one-finger moves
 * translate it. The scale field tracks the zoom applied since the last fit so that each pinch step
 * can be clamped.
 */
package com.ea.recipesoffline.ui.custom

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows the image fitted to the view; a pinch zooms it from 1x to 4x and a one-finger drag pans it.
 */
class TouchImageView : AppCompatImageView {

    private val zoomMatrix = Matrix()
    private var scale = 1f
    private var lastX = 0f
    private var lastY = 0f
    private var lastPointerCount = 0

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The target zoom is clamped first and the step is derived from it. At scale 3.5 with
            // a detector factor of 1.5, the target 5.25 becomes 4, so the applied factor is 4 /
            // 3.5 ≈ 1.14 and scale ends at 4.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, 4f) / scale
            scale *= factor
            zoomMatrix.postScale(factor, factor, detector.focusX, detector.focusY)
            // Assigning imageMatrix copies the matrix into the view and redraws it; changing
            // zoomMatrix alone would not show on screen.
            imageMatrix = zoomMatrix
            return true
        }
    })

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    init {
        scaleType = ScaleType.MATRIX
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Returns early without a drawable, since the fit needs the drawable's intrinsic size.
        val d = drawable ?: return
        val imageRect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        zoomMatrix.setRectToRect(imageRect, RectF(0f, 0f, w.toFloat(), h.toFloat()), Matrix.ScaleToFit.CENTER)
        // The fitted matrix becomes the new 1x baseline, so the zoom level restarts there.
        scale = 1f
        imageMatrix = zoomMatrix
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        // A drag pans only while one finger stayed down, so lifting a pinch finger does not jump.
        if (event.actionMasked == MotionEvent.ACTION_MOVE && event.pointerCount == 1 && lastPointerCount == 1) {
            zoomMatrix.postTranslate(event.x - lastX, event.y - lastY)
            imageMatrix = zoomMatrix
        }
        lastX = event.x
        lastY = event.y
        lastPointerCount = event.pointerCount
        return true
    }
}
