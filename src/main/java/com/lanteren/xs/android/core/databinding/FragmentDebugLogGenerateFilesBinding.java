/*
 * Binds the debug log file generation layout, a ConstraintLayout root holding six
 * IndefiniteCompletableView children exposed as public fields. bind resolves them in declaration
 * order and stops at the first absent one, reporting its resource name in a NullPointerException.
 * Only when all six resolve is the binding built. The inflate overloads feed the inflated root
 * straight into bind, so a layout missing any of the six fails at inflation time.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.debuglog.customview.IndefiniteCompletableView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentDebugLogGenerateFilesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All six view fields are final and set once in the constructor. None is null after bind
   * returns, since bind throws instead.
   */
  @NonNull
  public final IndefiniteCompletableView indefiniteDeviceExitReasons;

  @NonNull
  public final IndefiniteCompletableView indefiniteDeviceInformationLog;

  @NonNull
  public final IndefiniteCompletableView indefiniteIssueLog;

  @NonNull
  public final IndefiniteCompletableView indefiniteLogcatLog;

  @NonNull
  public final IndefiniteCompletableView indefiniteLanterenLog;

  @NonNull
  public final IndefiniteCompletableView indefiniteVariablesLog;

  private FragmentDebugLogGenerateFilesBinding(@NonNull ConstraintLayout rootView,
      @NonNull IndefiniteCompletableView indefiniteDeviceExitReasons,
      @NonNull IndefiniteCompletableView indefiniteDeviceInformationLog,
      @NonNull IndefiniteCompletableView indefiniteIssueLog,
      @NonNull IndefiniteCompletableView indefiniteLogcatLog,
      @NonNull IndefiniteCompletableView indefiniteLanterenLog,
      @NonNull IndefiniteCompletableView indefiniteVariablesLog) {
    this.rootView = rootView;
    this.indefiniteDeviceExitReasons = indefiniteDeviceExitReasons;
    this.indefiniteDeviceInformationLog = indefiniteDeviceInformationLog;
    this.indefiniteIssueLog = indefiniteIssueLog;
    this.indefiniteLogcatLog = indefiniteLogcatLog;
    this.indefiniteLanterenLog = indefiniteLanterenLog;
    this.indefiniteVariablesLog = indefiniteVariablesLog;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDebugLogGenerateFilesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDebugLogGenerateFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout parameters here. When attachToParent is true the root is
    // added afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_debug_log_generate_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDebugLogGenerateFilesBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block is the single exit for every failed lookup: each break skips the
    // constructor call and falls through to the error path below.
    missingId: {
      // id is overwritten before every lookup, so on a break it holds the id of the view that was
      // not found.
      id = R.id.indefinite_device_exit_reasons;
      IndefiniteCompletableView indefiniteDeviceExitReasons = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteDeviceExitReasons == null) {
        break missingId;
      }

      id = R.id.indefinite_device_information_log;
      IndefiniteCompletableView indefiniteDeviceInformationLog = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteDeviceInformationLog == null) {
        break missingId;
      }

      id = R.id.indefinite_issue_log;
      IndefiniteCompletableView indefiniteIssueLog = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteIssueLog == null) {
        break missingId;
      }

      id = R.id.indefinite_logcat_log;
      IndefiniteCompletableView indefiniteLogcatLog = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteLogcatLog == null) {
        break missingId;
      }

      id = R.id.indefinite_lanteren_log;
      IndefiniteCompletableView indefiniteLanterenLog = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteLanterenLog == null) {
        break missingId;
      }

      id = R.id.indefinite_variables_log;
      IndefiniteCompletableView indefiniteVariablesLog = ViewBindings.findChildViewById(rootView, id);
      if (indefiniteVariablesLog == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The root cast throws ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new FragmentDebugLogGenerateFilesBinding((ConstraintLayout) rootView,
          indefiniteDeviceExitReasons, indefiniteDeviceInformationLog, indefiniteIssueLog,
          indefiniteLogcatLog, indefiniteLanterenLog, indefiniteVariablesLog);
    }
    // getResourceName turns the numeric id into its full resource name. For example, a missing
    // indefinite_logcat_log, found absent after the first three succeed, yields a message ending
    // in that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
