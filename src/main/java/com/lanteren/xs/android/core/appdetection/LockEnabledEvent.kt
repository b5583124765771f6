package com.lanteren.xs.android.core.appdetection

/** Posted on the event bus to turn the locking of other apps on or off while a study runs. */
class LockEnabledEvent(val isLockEnabled: Boolean)
