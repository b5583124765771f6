package com.lanteren.xs.android.core.utils

import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * This is part of delegate for view binding of AppCompatActivity.
 *
 * Usually used like this: val binding by viewBinding(ActivityMainBinding::inflate).
 *
 *
 * @receiver AppCompatActivity from which bindingInflater is used
 * @param bindingInflater inflate function from binding class
 * @return new lazy object which calls bindingInflater method when needed
 */
inline fun <T : ViewBinding> AppCompatActivity.viewBinding(
   noinline bindingInflater: (LayoutInflater) -> T
): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
   // Inflation runs on the first access of the delegate, so the binding must not be read before
   // the activity has a layout inflater.
   bindingInflater.invoke(layoutInflater)
}
