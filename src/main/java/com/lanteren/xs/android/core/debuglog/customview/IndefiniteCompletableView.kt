/*
 * A FrameLayout that shows a label, an indeterminate progress bar, a completion image and a button
 * that opens a text file. The label comes from a styled attribute read at construction. Callers
 * set filePath, call startProgress while work runs, then call finishProgress to swap the spinner
 * for the image and reveal the button. The binding is cleared on detach, after which both progress
 * calls do nothing.
 */
package com.lanteren.xs.android.core.debuglog.customview

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.databinding.IndefiniteFinishableBinding
import java.io.File

class IndefiniteCompletableView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
  FrameLayout(context, attrs, defStyleAttr) {
  private var text: String = ""
  var filePath: String? = null
  private var binding: IndefiniteFinishableBinding? = null
  init {

    attrs?.let {
      context.theme.obtainStyledAttributes(it, R.styleable.IndefiniteCompletableView, 0, 0).apply {
        // The try/finally recycles the TypedArray even if reading fails, and a missing attribute
        // gives an empty label.
        text = try {
          getString(0) ?: ""
        } finally {
          recycle()
        }
      }
    }


      // Inflating into this view adds the layout as child 0, which the bind call below relies on.
      LayoutInflater.from(context).inflate(R.layout.indefinite_finishable, this)

      binding = IndefiniteFinishableBinding.bind(getChildAt(0)).apply {
        indefiniteCompletableText.setBackgroundColor(context.resources.getColor(R.color.background_material_light))
        indefiniteCompletableText.text = text
        indefiniteCompletableShowFile.setOnClickListener {
          // A tap does nothing while filePath is null. Otherwise the file is exposed through the
          // FileProvider authority and opened, with read permission granted, in an app that
          // handles plain text.
          filePath?.let { filePath ->
            val fileUri = FileProvider.getUriForFile(context, "com.lanteren.xs.android.core.utils.file.LanterenFileProvider", File(filePath))
            context.grantUriPermission(context.packageName, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            val shareIntent = Intent(Intent.ACTION_VIEW)
               .setDataAndType(fileUri, "text/plain")
               .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(shareIntent)
          }
        }
      }


  }

  fun startProgress() {
    binding?.indefiniteCompletableProgressBar?.start()
  }

  fun finishProgress() {
    binding?.apply {
      indefiniteCompletableProgressBar.stop()
      indefiniteCompletableProgressFinishedImage.apply {
        // Starting fully transparent makes the 500 ms fade to opacity visible, and the spinner is
        // hidden as soon as the fade begins.
        alpha = 0.0f
        visibility = View.VISIBLE
        animate()
          .alpha(1.0f)
          .setDuration(500L)
          .setListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
              indefiniteCompletableProgressBar.visibility = View.GONE
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
          }).start()
      }
      indefiniteCompletableShowFile.apply {
        alpha = 0.0f
        visibility = View.VISIBLE
        animate()
          .alpha(1.0f)
          .setDuration(500L)
          .setListener(null).start()
      }
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    binding = null
  }
}
