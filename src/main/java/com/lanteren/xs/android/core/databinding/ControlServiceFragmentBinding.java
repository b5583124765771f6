/*
 * Holds typed references to the control_service_fragment layout: a ConstraintLayout root with six
 * text fields, five buttons, a bottom LinearLayout and three views that can be null. Either
 * inflate overload inflates the layout and hands the root to bind. bind looks up every child; each
 * of the twelve required ones breaks to the throw when missing. constraintLayout3, guideline5 and
 * guideline9 are stored as found, null included. Callers must null-check those three fields before
 * use but can use every other field directly.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanteren.xs.android.core.R;

public final class ControlServiceFragmentBinding implements ViewBinding {
@NonNull
private final ConstraintLayout rootView;

/**
 * Null when the inflated layout has no constraintLayout3 view.
 */
@Nullable
public final ConstraintLayout constraintLayout3;

@NonNull
public final TextView controlAppVersionCode;

@NonNull
public final TextView controlAppVersionName;

@NonNull
public final TextView controlProbandId;

@NonNull
public final TextView controlSamplingDay;

@NonNull
public final TextView controlStudyId;

@NonNull
public final TextView controlStudyVersionId;

/**
 * guideline5 and guideline9 are null when absent; the constructor accepts null for both.
 */
@Nullable
public final Guideline guideline5;

@Nullable
public final Guideline guideline9;

@NonNull
public final Button homeBtnFinish;

@NonNull
public final Button homeBtnRecouple;

@NonNull
public final Button homeBtnStartpause;

@NonNull
public final Button homeBtnSync;

@NonNull
public final Button homeBtnUpload;

@NonNull
public final LinearLayout llBottom;

private ControlServiceFragmentBinding(@NonNull ConstraintLayout rootView,
                                      @Nullable ConstraintLayout constraintLayout3,
                                      @NonNull TextView controlAppVersionCode,
                                      @NonNull TextView controlAppVersionName,
                                      @NonNull TextView controlProbandId,
                                      @NonNull TextView controlSamplingDay, @NonNull TextView controlStudyId,
                                      @NonNull TextView controlStudyVersionId, @Nullable Guideline guideline5,
                                      @Nullable Guideline guideline9, @NonNull Button homeBtnFinish,
                                      @NonNull Button homeBtnRecouple, @NonNull Button homeBtnStartpause,
                                      @NonNull Button homeBtnSync, @NonNull Button homeBtnUpload,
                                      @NonNull LinearLayout llBottom) {
    this.rootView = rootView;
    this.constraintLayout3 = constraintLayout3;
    this.controlAppVersionCode = controlAppVersionCode;
    this.controlAppVersionName = controlAppVersionName;
    this.controlProbandId = controlProbandId;
    this.controlSamplingDay = controlSamplingDay;
    this.controlStudyId = controlStudyId;
    this.controlStudyVersionId = controlStudyVersionId;
    this.guideline5 = guideline5;
    this.guideline9 = guideline9;
    this.homeBtnFinish = homeBtnFinish;
    this.homeBtnRecouple = homeBtnRecouple;
    this.homeBtnStartpause = homeBtnStartpause;
    this.homeBtnSync = homeBtnSync;
    this.homeBtnUpload = homeBtnUpload;
    this.llBottom = llBottom;
}

@Override
@NonNull
public ConstraintLayout getRoot() {
    return rootView;
}

@NonNull
public static ControlServiceFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
}

@NonNull
public static ControlServiceFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the ConstraintLayout root rather than parent,
    // which bind needs; parent still provides layout params.
    View root = inflater.inflate(R.layout.control_service_fragment, parent, false);
    // addView needs a non-null parent when this is true.
    if (attachToParent) {
        parent.addView(root);
    }
    return bind(root);
}

@NonNull
public static ControlServiceFragmentBinding bind(@NonNull View rootView) {
    // Holds the id of the required view being looked up; optional lookups do not set it, so an
    // error never names an optional view.
    int id;
    missingId: {
        // Optional view, may be absent in some layout variants
        ConstraintLayout constraintLayout3 = ViewBindings.findChildViewById(rootView, R.id.constraintLayout3);

        // Required lookups start here; from this point a null result breaks out to the throw.
        id = R.id.control_appVersionCode;
        TextView controlAppVersionCode = ViewBindings.findChildViewById(rootView, id);
        if (controlAppVersionCode == null) {
            break missingId;
        }

        id = R.id.control_appVersionName;
        TextView controlAppVersionName = ViewBindings.findChildViewById(rootView, id);
        if (controlAppVersionName == null) {
            break missingId;
        }

        id = R.id.control_probandId;
        TextView controlProbandId = ViewBindings.findChildViewById(rootView, id);
        if (controlProbandId == null) {
            break missingId;
        }

        id = R.id.control_samplingDay;
        TextView controlSamplingDay = ViewBindings.findChildViewById(rootView, id);
        if (controlSamplingDay == null) {
            break missingId;
        }

        id = R.id.control_studyId;
        TextView controlStudyId = ViewBindings.findChildViewById(rootView, id);
        if (controlStudyId == null) {
            break missingId;
        }

        id = R.id.control_study_versionId;
        TextView controlStudyVersionId = ViewBindings.findChildViewById(rootView, id);
        if (controlStudyVersionId == null) {
            break missingId;
        }

        // Optional views, may be absent in some layout variants
        Guideline guideline5 = ViewBindings.findChildViewById(rootView, R.id.guideline5);

        // As with guideline5, there is no null check, so a missing guideline9 is stored as null
        // and does not stop binding.
        Guideline guideline9 = ViewBindings.findChildViewById(rootView, R.id.guideline9);

        // Required lookups resume, and their order decides the error: with all text views present
        // but home_btn_finish and llBottom missing, id is R.id.home_btn_finish at the throw.
        id = R.id.home_btn_finish;
        Button homeBtnFinish = ViewBindings.findChildViewById(rootView, id);
        if (homeBtnFinish == null) {
            break missingId;
        }

        id = R.id.home_btn_recouple;
        Button homeBtnRecouple = ViewBindings.findChildViewById(rootView, id);
        if (homeBtnRecouple == null) {
            break missingId;
        }

        id = R.id.home_btn_startpause;
        Button homeBtnStartpause = ViewBindings.findChildViewById(rootView, id);
        if (homeBtnStartpause == null) {
            break missingId;
        }

        id = R.id.home_btn_sync;
        Button homeBtnSync = ViewBindings.findChildViewById(rootView, id);
        if (homeBtnSync == null) {
            break missingId;
        }

        id = R.id.home_btn_upload;
        Button homeBtnUpload = ViewBindings.findChildViewById(rootView, id);
        if (homeBtnUpload == null) {
            break missingId;
        }

        id = R.id.llBottom;
        LinearLayout llBottom = ViewBindings.findChildViewById(rootView, id);
        if (llBottom == null) {
            break missingId;
        }

        // The cast throws ClassCastException if the root is not a ConstraintLayout; the optional
        // values pass through and may be null.
        return new ControlServiceFragmentBinding((ConstraintLayout) rootView, constraintLayout3,
                controlAppVersionCode, controlAppVersionName, controlProbandId, controlSamplingDay,
                controlStudyId, controlStudyVersionId, guideline5, guideline9, homeBtnFinish,
                homeBtnRecouple, homeBtnStartpause, homeBtnSync, homeBtnUpload, llBottom);
    }
    // getResourceName throws Resources.NotFoundException instead if the id is unknown to the
    // root's Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
}
}
