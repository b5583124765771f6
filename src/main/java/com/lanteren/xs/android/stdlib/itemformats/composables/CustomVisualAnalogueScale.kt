/*
 * Draws a horizontal slider over an integer range. Tapping the track or dragging the round thumb
 * moves it and reports the rounded value through onValueChange. The thumb's position is kept as a
 * pixel offset from the track centre. One setValue lambda clamps that offset, turns it into a
 * range value, and updates both the local value and the caller. A tooltip above the thumb shows
 * the current number: it fades in while touched and fades out 500 ms after release through a
 * cancellable coroutine job. The preview feeds each reported value back into its own state.
 */
package com.lanteren.xs.android.stdlib.itemformats.composables

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * The track is painted with activeTrackColor, while the thumb and tooltip use inactiveTrackColor;
 * the thumb's diameter is twice its radius.
 */
@Composable
fun CustomSlider(
    value: Int,
    range: IntRange,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    trackHeight: Dp = 12.dp,
    activeTrackColor: Color = Color(207, 216, 220),
    inactiveTrackColor: Color = MaterialTheme.colorScheme.primary,
    thumbRadius: Dp = 16.dp,
    initiallyEmpty: Boolean,
    showTooltip: Boolean,
    focusedThumbRadius: Dp = 16.dp
) {
    // Runs the fade-out job and is cancelled when this composable leaves composition.
    val coroutineScope = rememberCoroutineScope()
    // the thumb stays hidden until a value has been picked
    var isEmpty by remember { mutableStateOf(initiallyEmpty) }
    // Seeded from value once; after that, only setValue changes it.
    var currentValue by remember { mutableStateOf(value) }
    // Switched to focusedThumbRadius while a drag lasts and restored afterwards;
    // animateContentSize smooths the change.
    var thumbRadiusNew by remember { mutableStateOf(thumbRadius) }
    var isTouched by remember { mutableStateOf(false) }
    // Kept so that a new release or drag can cancel a pending hide before it fires.
    var fadeOutJob by remember { mutableStateOf<Job?>(null) }
    // Opacity of the tooltip background; a damping ratio of 1 eases it between 0 and 1 without
    // overshoot.
    val alpha by animateFloatAsState(
        targetValue = if (isTouched) 1f else 0f,
        animationSpec = spring(dampingRatio = 1f, stiffness = 200f),
        label = "showToolTip"
    )

    // Because the job restarts on every release, only the latest release's 500 ms timer can hide
    // the tooltip.
    val updateFade: suspend () -> Unit = {
        fadeOutJob?.cancel() // cancel previous hiding
        fadeOutJob = coroutineScope.launch {
            delay(500)
            isTouched = false
        }
    }

    // Leaves room for the thumb and, when shown, the tooltip: 64.dp with the default 16.dp radius,
    // or 144.dp with the tooltip.
    BoxWithConstraints(
        modifier = modifier.height(4 * thumbRadius + (if (showTooltip) 80 else 0).dp),
        contentAlignment = Alignment.Center
    ) {
        var offsetX by remember(constraints.maxWidth) {
            val percent = (currentValue.toFloat() - range.first) / (range.last - range.first)
            // This reduces to percent * width - width / 2. For range 0..10, value 2 and width 1000
            // px, percent is 0.2 and the offset is -300. setValue maps it back: (-300 + 500) /
            // 1000 * 10 = 2.
            mutableStateOf(constraints.maxWidth / 2f - (constraints.maxWidth - percent * constraints.maxWidth))
        }

        // offsetX is measured from the centre of the track; it is mapped onto the range
        val setValue: (Float) -> Unit = { newOffset ->
            val widthPx = constraints.maxWidth.toFloat()
            isEmpty = false
            offsetX = newOffset.coerceIn(-widthPx / 2, widthPx / 2)
            val newValue = Math.round((offsetX + widthPx / 2) / widthPx * (range.last - range.first) + range.first)
            currentValue = newValue
            onValueChange(newValue)
        }

        // Full-width track that receives taps; the press x, measured from the left edge, is
        // shifted by half the width into a centre-based offset.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(trackHeight)
                .background(activeTrackColor)
                .pointerInput(constraints.maxWidth) {
                    // The value jumps on press rather than on release; the fade timer starts only
                    // once the finger lifts.
                    detectTapGestures(
                        onPress = {
                            isTouched = true
                            setValue(it.x - constraints.maxWidth.toFloat() / 2)
                            tryAwaitRelease()
                            updateFade()
                        }
                    )
                }
                .testTag("Slider")
        )

        // Until the first tap, only the track is drawn, so an unanswered scale shows no thumb.
        if (!isEmpty) {
            // The parent's centre alignment places the thumb at the track centre, so its x offset
            // shares offsetX's origin.
            Box(
                modifier = Modifier
                    .size(thumbRadiusNew * 2)
                    .offset { IntOffset(offsetX.roundToInt(), 0) }
                    .clip(CircleShape)
                    .background(inactiveTrackColor)
                    .pointerInput(constraints.maxWidth) {
                        // Re-applies the current offset after release, which sends the same value
                        // through onValueChange again.
                        detectTapGestures(
                            onPress = {
                                isTouched = true
                                tryAwaitRelease()
                                updateFade()
                                setValue(offsetX)
                            }
                        )
                    }
                    .pointerInput(constraints.maxWidth) {
                        // Each drag delta is added to offsetX, and setValue clamps the result at
                        // the track ends. Cancelling fadeOutJob stops a hide left over from an
                        // earlier release from closing the tooltip mid-drag. When the drag ends,
                        // the tooltip hides at once, without the 500 ms delay.
                        detectHorizontalDragGestures(
                            onDragStart = {
                                thumbRadiusNew = focusedThumbRadius
                                isTouched = true
                            },
                            onDragEnd = {
                                thumbRadiusNew = thumbRadius
                                isTouched = false
                            },
                            onHorizontalDrag = { change, dragAmount ->
                                fadeOutJob?.cancel()
                                change.consume()
                                setValue(offsetX + dragAmount)
                            }
                        )
                    }
                    .animateContentSize()
                    .testTag("Thumb")
            )

            if (showTooltip) {
                // IntOffset values are pixels, so -150 lifts the tooltip by a fixed pixel distance
                // regardless of screen density.
                Box(
                    modifier = Modifier
                        .size(50.dp, 40.dp)
                        .offset { IntOffset(offsetX.roundToInt(), -150) }
                        .clip(RoundedCornerShape(8.dp))
                        .background(inactiveTrackColor.copy(alpha = alpha))
                        .testTag("Tooltip")
                )
                // Shares the box's offset and centre alignment, so the number sits on the tooltip.
                Text(
                    text = currentValue.toString(),
                    modifier = Modifier
                        .offset { IntOffset(offsetX.roundToInt(), -150) },
                    color = Color.White
                )
            }
        }
    }
}

@Preview
@Composable
fun PreviewCustomSlider() {
    // Holds the value the slider reports, so the preview recomposes with it.
    var value by remember { mutableStateOf(2) }
    CustomSlider(
        value = value,
        range = 0..10,
        onValueChange = {
            value = it
        },
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        initiallyEmpty = false,
        showTooltip = true,
    )
}
