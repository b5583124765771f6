package com.lanteren.xs.android.core.informedconsent.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.lanteren.xs.android.core.R

internal class SignatureView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Called when the user starts drawing a signature
     */
    var isSignedCallback: ((Boolean) -> Unit)? = null

    // One paint draws both the stroke path and the filled start dots; its width and style are
    // switched per touch event.
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath = Path()
    private val mCirclePath = Path()
    private val paintBm = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * A previously saved signature, drawn on the next layout
     */
    private var savedBitmap: Bitmap? = null

    /**
     * Bitmap with the signature
     */
    var bitmap: Bitmap? = null
        private set

    // Size of the SignatureView
    private var layoutLeft: Int = 0
    private var layoutTop: Int = 0
    private var layoutRight: Int = 0
    private var layoutBottom: Int = 0

    private var canvasBitmap: Canvas? = null

    init {
        isDrawingCacheEnabled = true

        mPaint.color = 0xFF000000.toInt()
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.color = 0xFF000000.toInt()
    }

    fun clearSignature() {
        mPath.reset()
        mCirclePath.reset()
        // The size comes from the last layout, so calling this before the first layout gives zero
        // width and height, which bitmap creation rejects.
        bitmap = Bitmap.createBitmap(layoutRight - layoutLeft,
                layoutBottom - layoutTop, Bitmap.Config.ARGB_8888)
        canvasBitmap = Canvas(bitmap!!)
        canvasBitmap!!.drawColor(resources.getColor(R.color.signatureBackground))
        invalidate()
    }

    fun loadSavedBitmap(savedBitmap: Bitmap) {
        this.savedBitmap = savedBitmap
        mPath.reset()
        mCirclePath.reset()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Assumes onLayout already created the bitmap; drawing before layout fails on the null
        // check.
        canvas.drawBitmap(bitmap!!, 0f, 0f, paintBm)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        layoutLeft = left
        layoutTop = top
        layoutRight = right
        layoutBottom = bottom

        // The bitmap is created only once, so later layouts with a new size keep the first size
        // and the strokes drawn so far.
        if (bitmap == null) {
            // Used to store all the drawing before showing it.
            bitmap = Bitmap.createBitmap(right - left,
                    bottom - top, Bitmap.Config.ARGB_8888)
            canvasBitmap = Canvas(bitmap!!)
            canvasBitmap!!.drawColor(resources.getColor(R.color.signatureBackground))
        }

        // A loaded signature is painted onto the backing bitmap at the next layout and then
        // dropped, so it is applied only once.
        savedBitmap?.let {
            canvasBitmap!!.drawBitmap(it, 0f, 0f, paintBm)
            savedBitmap = null
        }

        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {

        // Paths are never reset between strokes, so each event redraws the whole accumulated path
        // onto the bitmap.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // set the callback to true, since the user signed
                isSignedCallback?.invoke(true)

                // draw a small circle at the first point
                // where the user presses the view
                mCirclePath.moveTo(event.x, event.y)
                // A tap without movement would leave no visible mark in the line path, so a filled
                // dot of radius 2 marks the touch point.
                mCirclePath.addCircle(event.x, event.y, 2f, Path.Direction.CW)
                mPath.moveTo(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                // finish the line at the release position
                mPath.lineTo(event.x, event.y)
                invalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                // move the pen to the new position of the cursor and draw a line
                // to this new position
                mPath.lineTo(event.x, event.y)
                invalidate()
            }
            else -> {
            }
        }

        mPaint.strokeWidth = 4f
        mPaint.style = Paint.Style.STROKE
        canvasBitmap!!.drawPath(mPath, mPaint)
        // Width 0 with FILL draws the circles as solid dots instead of outlined rings.
        mPaint.strokeWidth = 0f
        mPaint.style = Paint.Style.FILL
        canvasBitmap!!.drawPath(mCirclePath, mPaint)
        invalidate()

        return true
    }
}
