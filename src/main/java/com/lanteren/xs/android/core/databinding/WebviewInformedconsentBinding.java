/*
 * Binds the informed-consent layout's views to typed fields so callers can reach them without
 * doing their own lookups. Either inflate overload builds the view tree and hands it to bind. bind
 * resolves every required child by id, wraps the nested web view section in its own
 * WebviewBinding, and returns one holder. If any required child is absent, bind throws with that
 * child's resource name instead of returning a partial binding. All fields are final and set only
 * in the private constructor, so a binding stays tied to one view tree.
 */
package com.lanteren.xs.android.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanteren.xs.android.core.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WebviewInformedconsentBinding implements ViewBinding {
  /**
   * Root of the bound tree, returned by getRoot; bind also passes it as
   * informedConsentPermissions, so both fields refer to the same view.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final CheckBox disableBatteryOptimizations;

  @NonNull
  public final CheckBox disableHibernation;

  @NonNull
  public final CheckBox enableBluetoothButton;

  @NonNull
  public final CheckBox enableLocationButton;

  @NonNull
  public final LinearLayout grantButtonLayout;

  @NonNull
  public final CheckBox grantExactAlarmPermission;

  @NonNull
  public final CheckBox grantLockAppsOverlayButton;

  @NonNull
  public final CheckBox grantNotificationAccess;

  @NonNull
  public final CheckBox grantNotificationPolicyAccess;

  @NonNull
  public final CheckBox grantPermissionButton;

  @NonNull
  public final CheckBox grantPushNotificationAccess;

  @NonNull
  public final CheckBox grantRemovableStorage;

  /**
   * Not filled by a child lookup: bind passes the root view here, so moving this id off the root
   * would also mean changing bind.
   */
  @NonNull
  public final View informedConsentPermissions;

  /**
   * Nested binding for the included web view section, built from the view found under the
   * webViewLayout id; that section's children are reached through this object rather than through
   * fields of this class.
   */
  @NonNull
  public final WebviewBinding webViewLayout;

  /**
   * Private so that every instance comes from bind, which has already checked that each looked-up
   * view is non-null.
   */
  private WebviewInformedconsentBinding(@NonNull View rootView,
      @NonNull CheckBox disableBatteryOptimizations, @NonNull CheckBox disableHibernation,
      @NonNull CheckBox enableBluetoothButton, @NonNull CheckBox enableLocationButton,
      @NonNull LinearLayout grantButtonLayout, @NonNull CheckBox grantExactAlarmPermission,
      @NonNull CheckBox grantLockAppsOverlayButton, @NonNull CheckBox grantNotificationAccess,
      @NonNull CheckBox grantNotificationPolicyAccess, @NonNull CheckBox grantPermissionButton,
      @NonNull CheckBox grantPushNotificationAccess, @NonNull CheckBox grantRemovableStorage,
      @NonNull View informedConsentPermissions, @NonNull WebviewBinding webViewLayout) {
    this.rootView = rootView;
    this.disableBatteryOptimizations = disableBatteryOptimizations;
    this.disableHibernation = disableHibernation;
    this.enableBluetoothButton = enableBluetoothButton;
    this.enableLocationButton = enableLocationButton;
    this.grantButtonLayout = grantButtonLayout;
    this.grantExactAlarmPermission = grantExactAlarmPermission;
    this.grantLockAppsOverlayButton = grantLockAppsOverlayButton;
    this.grantNotificationAccess = grantNotificationAccess;
    this.grantNotificationPolicyAccess = grantNotificationPolicyAccess;
    this.grantPermissionButton = grantPermissionButton;
    this.grantPushNotificationAccess = grantPushNotificationAccess;
    this.grantRemovableStorage = grantRemovableStorage;
    this.informedConsentPermissions = informedConsentPermissions;
    this.webViewLayout = webViewLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WebviewInformedconsentBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; after a break it still names the view that was
    // missing, which the error message after the block relies on.
    int id;
    // Each failed lookup breaks out of this labeled block straight to the single error path; only
    // a run where all thirteen lookups succeed reaches the return. Lookups go in a fixed order, so
    // the error names the first missing view. For example, with the four checkboxes before it
    // present and grantButtonLayout absent, the message names grantButtonLayout and the later ids
    // are never tried.
    missingId: {
      id = R.id.disableBatteryOptimizations;
      CheckBox disableBatteryOptimizations = ViewBindings.findChildViewById(rootView, id);
      if (disableBatteryOptimizations == null) {
        break missingId;
      }

      id = R.id.disableHibernation;
      CheckBox disableHibernation = ViewBindings.findChildViewById(rootView, id);
      if (disableHibernation == null) {
        break missingId;
      }

      id = R.id.enableBluetoothButton;
      CheckBox enableBluetoothButton = ViewBindings.findChildViewById(rootView, id);
      if (enableBluetoothButton == null) {
        break missingId;
      }

      id = R.id.enableLocationButton;
      CheckBox enableLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (enableLocationButton == null) {
        break missingId;
      }

      id = R.id.grantButtonLayout;
      LinearLayout grantButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (grantButtonLayout == null) {
        break missingId;
      }

      id = R.id.grantExactAlarmPermission;
      CheckBox grantExactAlarmPermission = ViewBindings.findChildViewById(rootView, id);
      if (grantExactAlarmPermission == null) {
        break missingId;
      }

      id = R.id.grantLockAppsOverlayButton;
      CheckBox grantLockAppsOverlayButton = ViewBindings.findChildViewById(rootView, id);
      if (grantLockAppsOverlayButton == null) {
        break missingId;
      }

      id = R.id.grantNotificationAccess;
      CheckBox grantNotificationAccess = ViewBindings.findChildViewById(rootView, id);
      if (grantNotificationAccess == null) {
        break missingId;
      }

      id = R.id.grantNotificationPolicyAccess;
      CheckBox grantNotificationPolicyAccess = ViewBindings.findChildViewById(rootView, id);
      if (grantNotificationPolicyAccess == null) {
        break missingId;
      }

      id = R.id.grantPermissionButton;
      CheckBox grantPermissionButton = ViewBindings.findChildViewById(rootView, id);
      if (grantPermissionButton == null) {
        break missingId;
      }

      id = R.id.grantPushNotificationAccess;
      CheckBox grantPushNotificationAccess = ViewBindings.findChildViewById(rootView, id);
      if (grantPushNotificationAccess == null) {
        break missingId;
      }

      id = R.id.grantRemovableStorage;
      CheckBox grantRemovableStorage = ViewBindings.findChildViewById(rootView, id);
      if (grantRemovableStorage == null) {
        break missingId;
      }

      id = R.id.webViewLayout;
      // Looked up as a plain View because this id marks a separate nested layout; the lookups for
      // its own children happen inside WebviewBinding.bind.
      View webViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (webViewLayout == null) {
        break missingId;
      }
      WebviewBinding binding_webViewLayout = WebviewBinding.bind(webViewLayout);

      // The root view itself carries the informedConsentPermissions id
      return new WebviewInformedconsentBinding(rootView, disableBatteryOptimizations,
          disableHibernation, enableBluetoothButton, enableLocationButton, grantButtonLayout,
          grantExactAlarmPermission, grantLockAppsOverlayButton, grantNotificationAccess,
          grantNotificationPolicyAccess, grantPermissionButton, grantPushNotificationAccess,
          grantRemovableStorage, rootView, binding_webViewLayout);
    }
    // Turns the numeric id into its full resource name, so the message reads like "Missing
    // required view with ID: <package>:id/grantButtonLayout" rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static WebviewInformedconsentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebviewInformedconsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the parent only supplies layout params. Attaching is done separately below,
    // so bind always receives the inflated layout itself and not the parent, which inflate would
    // return if it attached the view.
    View root = inflater.inflate(R.layout.webview_informedconsent, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
