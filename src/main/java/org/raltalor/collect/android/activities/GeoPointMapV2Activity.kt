package org.raltalor.collect.android.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.lanteren.xs.android.core.R
import com.lanteren.xs.android.core.application.lanterenXS
import com.lanteren.xs.android.core.compose.XSFragmentHolderM2
import com.lanteren.xs.android.core.databinding.Geopointmapv2LayoutBinding
import com.lanteren.xs.android.core.informedconsent.views.helper.LanterenComposeTheme
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatAppBar
import com.lanteren.xs.android.core.informedconsent.views.helper.XSAppCompatHelper
import com.lanteren.xs.android.core.utils.GingerbreadUtil
import java.text.DecimalFormat

/**
 * Activity that shows a map to capture the current location or to display
 * a previously recorded one.
 *
 * Can return with:
 * 1. Location values as answer
 * 2. no location -> geopoint answer will not be set.
 */
class GeoPointMapV2Activity() : FragmentActivity() {

  private var mLocation: Location? = null
  private var mCaptureLocation = true
  private var mLatLng: LatLng? = null

  companion object{
    private const val LOCATION = "gp"

  }

  /**
   * Moves the camera to the specified location and zooms in.
   *
   * @param map    the map whose camera should be moved
   * @param latLng the location to move the camera to
   */
  private fun moveCameraAndZoomIn(map: GoogleMap, latLng: LatLng) {
    // Zoom is applied first, then the center, as two separate camera moves; level 16 shows roughly
    // street detail.
    val zoom = CameraUpdateFactory.zoomTo(16f)
    map.moveCamera(zoom)
    val center = CameraUpdateFactory.newLatLng(latLng)
    map.moveCamera(center)
  }

  /**
   * Returns the location.
   */
  private fun returnLocation() {
    if (mLocation != null) {
      val returnIntent = Intent()
      // Result is one space-separated string: latitude, longitude, altitude, accuracy, e.g. "52.5
      // 13.4 34.0 12.0".
      returnIntent
        .putExtra("LOCATION_RESULT",
          (mLocation!!.latitude.toString() + " " + mLocation!!.longitude + " " + mLocation!!.altitude
            + " " + mLocation!!.accuracy))
      setResult(RESULT_OK, returnIntent)
    }
    // Without any fix no result is set, so the caller sees a cancel and the geopoint answer stays
    // unset.
    finish()
  }

  private fun truncateFloat(number: Float): String {
    // "#.##" keeps at most two decimals and drops trailing zeros, e.g. 12.3456 gives "12.35" and
    // 5.0 gives "5".
    val form = DecimalFormat("#.##")
    return form.format(number.toDouble())
  }

  /**
   * Creates the action bar and initializes its different modes: show and capture location.
   */
  @SuppressLint("UnusedMaterialScaffoldPaddingParameter", "UnrememberedMutableState")
  override fun onCreate(savedInstanceState: Bundle?) {
    // Window features must be requested before content is set, and here before super.onCreate, so
    // the no-title feature applies to this window.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    lanterenXS.getInstance().setWindowFlags(window)
    super.onCreate(savedInstanceState)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    val intent = intent
    if (intent.extras != null) {
      // The extra "gp" holds a double array read as latitude at index 0 and longitude at index 1;
      // any further entries are ignored.
      val gp = intent.getDoubleArrayExtra(LOCATION)
      if (gp != null) {
        mLatLng = LatLng(gp[0], gp[1])
        // A passed location switches the activity to display mode, so the map shows a marker
        // instead of tracking the device.
        mCaptureLocation = false
      }
    }

    setContent {
      LanterenComposeTheme {
        XSAppCompatHelper(){
          Scaffold (
            topBar = {XSAppCompatAppBar(title = "")},
            content = { contentPadding -> XSFragmentHolderM2(){ AndroidViewBinding(factory = {inflater, parent, attachToParent -> Geopointmapv2LayoutBinding.inflate(inflater,parent, attachToParent) }, modifier = Modifier.padding(contentPadding), update = {
              onBindingCreated(this)} )}}
          )
        }
      }
    }
  }

  /**
   * Runs from the AndroidViewBinding update block, so it can run again on recomposition; listeners
   * are replaced and getMapAsync is requested again.
   */
  private fun onBindingCreated (binding: Geopointmapv2LayoutBinding) {
    val callback = OnMapReadyCallback {
      onMapReady(binding, it)
    }
    binding.cancelLocation.setOnClickListener {
      finish()
    }
    val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
    mapFragment.getMapAsync(callback)

    GingerbreadUtil.forceLowerCaseTitleOnButton(
      binding.locationAccept,
      binding.cancelLocation,
      binding.locationShow
    )
  }


  private fun onMapReady(binding: Geopointmapv2LayoutBinding, map: GoogleMap) {
    // disable the map toolbar: when user clicks on a marker, it will not offer native Google maps navigation
    // with this toolbar, the user can get back to native Google maps
    map.uiSettings.isMapToolbarEnabled = false

    // if launching this activity because the user wants to record a new location
    // then set up buttons and callbacks
    if (mCaptureLocation) {
      // Enables the blue my-location dot; location updates reach the listener below only while
      // this is on.
      map.isMyLocationEnabled = true

      binding.locationAccept.setOnClickListener {
        returnLocation()
      }

      // Each fix replaces mLocation and recenters the camera, so the returned answer is always the
      // latest fix seen before accept is pressed.
      map.setOnMyLocationChangeListener {
        binding.locationStatus.text = getString(R.string.location_accuracy_desc,
          truncateFloat(it.accuracy))

        val latLng = LatLng(it.latitude, it.longitude)
        moveCameraAndZoomIn(map, latLng)
        mLocation = it
      }
    } else {
      // if launching this activity because the user wants to display a previous location
      // then change the look and add a marker
      map.isMyLocationEnabled = false

      val opts = MarkerOptions()
        .title(getString(R.string.mapactivity_marker_title))

      // mLatLng is set whenever mCaptureLocation is false, so the non-null assertion holds in this
      // branch.
      map.addMarker(opts.position(mLatLng!!))

      moveCameraAndZoomIn(map, mLatLng!!)

      // In display mode there is nothing to accept, so only the button that recenters on the
      // stored point stays visible.
      binding.locationAccept.visibility = View.GONE
      binding.locationStatus.visibility = View.GONE
      binding.locationShow.visibility = View.VISIBLE

      binding.locationShow.setOnClickListener {
        moveCameraAndZoomIn(map, mLatLng!!)
      }
    }
  }

}
