/*
 * Binds the barcode scanner screen to a typed holder of its views: the ConstraintLayout root, a
 * points overlay, the QR reader view and a snackbar. inflate builds the tree and hands it to bind.
 * bind looks up each required child in a fixed order and throws, naming the first one absent, so a
 * holder exists only with every field filled.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.ui.LanterenQRCodeReaderView;
import com.lanteren.xs.android.core.ui.PointsOverlayView;
import com.rey.material.widget.SnackBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityBarcodescannerBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * This is the same object as the root, because the layout's top view is itself the barcode
   * layout.
   */
  public final ConstraintLayout barcodeLayout;

  public final PointsOverlayView pointsOverlayView;

  public final LanterenQRCodeReaderView qrdecoderview;

  public final SnackBar snackbar;

  private ActivityBarcodescannerBinding(ConstraintLayout rootView,
      ConstraintLayout barcodeLayout, PointsOverlayView pointsOverlayView,
      LanterenQRCodeReaderView qrdecoderview, SnackBar snackbar) {
    this.rootView = rootView;
    this.barcodeLayout = barcodeLayout;
    this.pointsOverlayView = pointsOverlayView;
    this.qrdecoderview = qrdecoderview;
    this.snackbar = snackbar;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityBarcodescannerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBarcodescannerBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_barcodescanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBarcodescannerBinding bind(View rootView) {
    // leaves the block with the id of the first required view that is missing
    int id;
    missingId: {
      // Taken from the root by cast rather than looked up, so it can never be the missing view. A
      // root of another type throws ClassCastException instead.
      ConstraintLayout barcodeLayout = (ConstraintLayout) rootView;

      // id is set before each lookup, so a break reports exactly the view that failed. The
      // overlay, reader and snackbar are checked in that order.
      id = R.id.points_overlay_view;
      PointsOverlayView pointsOverlayView = (PointsOverlayView) ViewBindings.findChildViewById(rootView, id);
      if (pointsOverlayView == null) {
        break missingId;
      }

      id = R.id.qrdecoderview;
      LanterenQRCodeReaderView qrdecoderview = (LanterenQRCodeReaderView) ViewBindings.findChildViewById(rootView, id);
      if (qrdecoderview == null) {
        break missingId;
      }

      id = R.id.snackbar;
      SnackBar snackbar = (SnackBar) ViewBindings.findChildViewById(rootView, id);
      if (snackbar == null) {
        break missingId;
      }

      return new ActivityBarcodescannerBinding((ConstraintLayout) rootView, barcodeLayout,
          pointsOverlayView, qrdecoderview, snackbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
