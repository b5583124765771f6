// Replacement for androidx.compose.ui:ui-viewbinding's AndroidViewBinding (no registry serves it): shows a
// view binding's layout in Compose through the served AndroidView, running update on recomposition and
// removing the fragments of its FragmentContainerViews when it leaves the composition.
package androidx.compose.ui.viewinterop

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.viewbinding.ViewBinding

@Composable
fun <T : ViewBinding> AndroidViewBinding(
    factory: (inflater: LayoutInflater, parent: ViewGroup, attachToParent: Boolean) -> T,
    modifier: Modifier = Modifier,
    update: T.() -> Unit = {}
) {
    val context = LocalContext.current
    val holder = remember { arrayOfNulls<ViewBinding>(1) }
    AndroidView(
        factory = {
            val binding = factory(LayoutInflater.from(context), FrameLayout(it), false)
            holder[0] = binding
            binding.root
        },
        modifier = modifier,
        update = {
            @Suppress("UNCHECKED_CAST")
            (holder[0] as T).update()
        },
        onRelease = { removeFragments(it) }
    )
}

private fun removeFragments(view: View) {
    if (view is FragmentContainerView) {
        val fragment = runCatching { view.getFragment<Fragment?>() }.getOrNull()
        if (fragment != null && !fragment.parentFragmentManager.isStateSaved) {
            fragment.parentFragmentManager.beginTransaction().remove(fragment).commitNow()
        }
    }
    if (view is ViewGroup) for (i in 0 until view.childCount) removeFragments(view.getChildAt(i))
}
