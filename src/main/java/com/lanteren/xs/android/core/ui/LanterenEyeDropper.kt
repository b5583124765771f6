package com.lanteren.xs.android.core.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View

/**
 * This class attaches to a view and listens for touch events on it.
 * It retrieves the current state of the view as a bitmap and determines the color at the touch location in the bitmap.
 *
 * @property colorListener The listener to notify when a color is selected.
 */
class LanterenEyeDropper(view: View, private val colorListener: ColorSelectionListener?) {

    private var selectionListener: SelectionListener? = null
    private var targetView: View? = null
    private var xTouch = 0
    private var yTouch = 0

    init {
        setTargetView(view)
        setTouchListener()
    }

    /**
     * Retrieves the bitmap from the given [targetView].
     *
     * This function draws the view's background (or white if it has none) and then the view's
     * contents onto a canvas, and returns the result as a bitmap.
     *
     * @param targetView The view from which to retrieve the bitmap.
     * @return The bitmap representing the contents of the view.
     */
    private fun getBitmap(targetView: View): Bitmap {
        // createBitmap throws on a zero width or height, so a touch before the view is laid out
        // would fail here.
        val bitmap = Bitmap.createBitmap(targetView.width, targetView.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // With no background, white is painted first, so transparent areas of the view read as
        // white rather than as NO_COLOR.
        targetView.background?.draw(canvas) ?: canvas.drawColor(Color.WHITE)
        targetView.draw(canvas)
        return bitmap
    }

    /**
     * Gets the color at the specified point in the target view.
     *
     * @param x The x-coordinate of the point.
     * @param y The y-coordinate of the point.
     * @return The color at the specified point, or [NO_COLOR] if the point is out of bounds or there is no target view.
     */
    private fun getColorAtPoint(x: Int, y: Int): Int {
        return targetView?.let { view ->
            val bitmap = getBitmap(view)
            getPixelAtPoint(bitmap, x, y)
        } ?: NO_COLOR
    }

    /**
     * Retrieves the color of the pixel at the specified point in the bitmap.
     *
     * @param bitmap The bitmap containing the pixels.
     * @param x The x-coordinate of the point to retrieve the color from.
     * @param y The y-coordinate of the point to retrieve the color from.
     * @return The color of the pixel at the specified point, or [NO_COLOR] if the point is invalid.
     */
    private fun getPixelAtPoint(bitmap: Bitmap, x: Int, y: Int): Int {
        return if (!isValidPoint(x, y, bitmap)) {
            NO_COLOR
        } else {
            bitmap.getPixel(x, y)
        }
    }

    private fun handleSelectionEnd(event: MotionEvent, action: Int) {
        if (selectionListener != null && action == MotionEvent.ACTION_UP) {
            selectionListener?.onSelectionEnd(event)
        }
    }

    private fun handleSelectionStart(event: MotionEvent, action: Int) {
        if (selectionListener != null && action == MotionEvent.ACTION_DOWN) {
            selectionListener?.onSelectionStart(event)
        }
    }

    /**
     * Checks if a coordinate is within the specified size range.
     *
     * @param coordinate The coordinate to check.
     * @param size The maximum size value.
     * @return `true` if the coordinate is within the size range (exclusive), `false` otherwise.
     */
    private fun isValidCoordinate(coordinate: Int, size: Int): Boolean {
        // The range starts at 1, so a touch on row 0 or column 0 also yields NO_COLOR; the upper
        // bound is exclusive because getPixel accepts only 0 until size.
        return coordinate in 1 until size
    }

    /**
     * Checks if a given point is within the valid bounds of the provided bitmap.
     *
     * @param x The x-coordinate of the point to check.
     * @param y The y-coordinate of the point to check.
     * @param bitmap The bitmap to check the point against.
     * @return `true` if the point is within the bounds of the bitmap, `false` otherwise.
     */
    private fun isValidPoint(x: Int, y: Int, bitmap: Bitmap): Boolean {
        return isValidCoordinate(x, bitmap.width) && isValidCoordinate(y, bitmap.height)
    }

    private fun notifyColorSelected(color: Int) {
        colorListener?.onColorSelected(color)
    }

    private fun setTargetView(targetView: View) {
        this.targetView = targetView
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchListener() {
        targetView?.setOnTouchListener { _, event ->
            val action = event.actionMasked
            xTouch = event.x.toInt()
            yTouch = event.y.toInt()

            // Start runs before the color is read and end after it, so listeners see a DOWN or UP
            // bracketing that event's color callback.
            handleSelectionStart(event, action)
            // The color is read and reported on every action, not only DOWN and UP, so a drag
            // reports a stream of colors.
            val selectedColor = getColorAtPoint(xTouch, yTouch)
            notifyColorSelected(selectedColor)
            handleSelectionEnd(event, action)

            // Returning true consumes every event, so the view's own click and scroll handling
            // never runs.
            true
        }
    }

    fun setSelectionListener(listener: SelectionListener) {
        selectionListener = listener
    }

    /**
     * Listener interface for handling color selection events.
     */
    interface ColorSelectionListener {

        /**
         * Called when a color is selected.
         *
         * @param color The selected color.
         */
        fun onColorSelected(color: Int)
    }

    /**
     * Listener interface for handling touch events on the eye dropper.
     */
    interface SelectionListener {
        /**
         * Called when a touch event starts on the eye dropper.
         *
         * @param event The motion event that triggered the start of the selection.
         */
        fun onSelectionStart(event: MotionEvent)
        /**
         * Called when a touch event ends on the eye dropper.
         *
         * @param event The motion event that triggered the end of the selection.
         */
        fun onSelectionEnd(event: MotionEvent)
    }

    companion object {
        /**
         * NO_COLOR is also a real color value, so a listener cannot tell a transparent pixel from
         * an out-of-bounds touch.
         */
        private const val NO_COLOR = Color.TRANSPARENT
    }
}
