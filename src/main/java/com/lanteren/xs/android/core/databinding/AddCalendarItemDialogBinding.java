/*
 * Binds the add-calendar-item dialog layout to a holder with its LinearLayout root, a title field,
 * three spinners for date, start and end time, and the layouts around them. inflate builds the
 * view tree and passes it to bind. bind looks up seven children in a fixed order and throws,
 * naming the first one missing, so a returned holder has every field set.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AddCalendarItemDialogBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final LinearLayout calendarDateLayout;

  /**
   * Same object as the root, because bind takes it from the root by cast, not by lookup.
   */
  public final LinearLayout calendarDialog;

  public final Spinner calendarItemDate;

  public final Spinner calendarItemEndTime;

  public final LinearLayout calendarItemEndTimeLayout;

  public final Spinner calendarItemStartTime;

  public final EditText calendarItemTitle;

  public final LinearLayout calendarStartTimeLayout;

  private AddCalendarItemDialogBinding(LinearLayout rootView,
      LinearLayout calendarDateLayout, LinearLayout calendarDialog,
      Spinner calendarItemDate, Spinner calendarItemEndTime,
      LinearLayout calendarItemEndTimeLayout, Spinner calendarItemStartTime,
      EditText calendarItemTitle, LinearLayout calendarStartTimeLayout) {
    this.rootView = rootView;
    this.calendarDateLayout = calendarDateLayout;
    this.calendarDialog = calendarDialog;
    this.calendarItemDate = calendarItemDate;
    this.calendarItemEndTime = calendarItemEndTime;
    this.calendarItemEndTimeLayout = calendarItemEndTimeLayout;
    this.calendarItemStartTime = calendarItemStartTime;
    this.calendarItemTitle = calendarItemTitle;
    this.calendarStartTimeLayout = calendarStartTimeLayout;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static AddCalendarItemDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AddCalendarItemDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent, when given, supplies layout params only. It must be non-null if attachToParent is
    // true, because addView is then called on it.
    View root = inflater.inflate(R.layout.add_calendar_item_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AddCalendarItemDialogBinding bind(View rootView) {
    // leaves the block with the id of the first required view that is missing
    int id;
    missingId: {
      // The order of the checks decides the message. If both the date layout and the title are
      // missing, the exception names calendar_date_layout because it is tested first.
      LinearLayout calendarDateLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.calendar_date_layout);
      if (calendarDateLayout == null) {
        id = R.id.calendar_date_layout;
        break missingId;
      }

      // Cast from the root between lookups, so it never triggers the missing-view path. A root
      // that is not a LinearLayout throws ClassCastException here.
      LinearLayout calendarDialog = (LinearLayout) rootView;

      Spinner calendarItemDate = (Spinner) ViewBindings.findChildViewById(rootView, R.id.calendar_item_date);
      if (calendarItemDate == null) {
        id = R.id.calendar_item_date;
        break missingId;
      }

      Spinner calendarItemEndTime = (Spinner) ViewBindings.findChildViewById(rootView, R.id.calendar_item_end_time);
      if (calendarItemEndTime == null) {
        id = R.id.calendar_item_end_time;
        break missingId;
      }

      // The wrapper layouts are required in their own right, so a layout lacking
      // calendar_item_end_time_layout fails even when the end-time spinner was found.
      LinearLayout calendarItemEndTimeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.calendar_item_end_time_layout);
      if (calendarItemEndTimeLayout == null) {
        id = R.id.calendar_item_end_time_layout;
        break missingId;
      }

      Spinner calendarItemStartTime = (Spinner) ViewBindings.findChildViewById(rootView, R.id.calendar_item_start_time);
      if (calendarItemStartTime == null) {
        id = R.id.calendar_item_start_time;
        break missingId;
      }

      EditText calendarItemTitle = (EditText) ViewBindings.findChildViewById(rootView, R.id.calendar_item_title);
      if (calendarItemTitle == null) {
        id = R.id.calendar_item_title;
        break missingId;
      }

      LinearLayout calendarStartTimeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.calendar_start_time_layout);
      if (calendarStartTimeLayout == null) {
        id = R.id.calendar_start_time_layout;
        break missingId;
      }

      // The root is passed twice, as rootView and as calendarDialog, so getRoot and calendarDialog
      // return the same view.
      return new AddCalendarItemDialogBinding((LinearLayout) rootView, calendarDateLayout,
          calendarDialog, calendarItemDate, calendarItemEndTime, calendarItemEndTimeLayout,
          calendarItemStartTime, calendarItemTitle, calendarStartTimeLayout);
    }
    // id still holds the value set just before the break, and getResourceName expands it to its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
