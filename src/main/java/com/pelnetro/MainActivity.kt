/*
 * Runs a driving screen that shows a map following the user, the current speed compared with the
 * street's limit, and markers for nearby places, and plays sound alarms. Data arrives from
 * UpdateLocationService as local broadcasts; each receiver parses its extras and updates the map,
 * the speed badge or the street labels. Receivers are registered in onResume and removed in
 * onPause, and a "running" notification is shown only while the screen is paused. The map exists
 * only after the init broadcast arrives and getMapAsync calls back, so handlers that use it depend
 * on their try/catch until then. The shared isUpdateMap flag decides whether the camera follows
 * fixes and whether the speed number is shown.
 */
package com.pelnetro

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnetro.databinding.ActivityMainBinding
import com.pelnetro.mapUtils.LocationHelper
import com.pelnetro.model.PlaceModel
import com.pelnetro.services.UpdateLocationService
import com.pelnetro.util.Constants
import com.pelnetro.util.Preferences
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil

class MainActivity : BaseActivity(R.string.home, true, false, true, true, false, true) {

    lateinit var binding: ActivityMainBinding
    /**
     * Request code matched in onRequestPermissionsResult to tell the location permission reply
     * apart from other requests.
     */
    var PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: Int = 500
    /**
     * True while the camera follows the user. A map drag gesture clears it, and the my-location
     * controls set it again. It also switches the speed badge between the number and the
     * my-location icon.
     */
    internal var isUpdateMap: Boolean = true
    /**
     * Null until getMapAsync delivers the map after the init broadcast. Code that dereferences it
     * with !! throws before then.
     */
    internal var map: GoogleMap? = null
    /**
     * Used for every camera move here, converted to Float for CameraPosition.
     */
    private val DEFAULT_ZOOM = 19
    /**
     * Passed to LocationHelper.turnGPSOn so a second status broadcast can tell that the settings
     * dialog is already up. It is set after each call and cleared when request 1000 returns.
     */
    internal var isPopupGPSShown = false
    /**
     * Kept only so updateUserMarker can remove the previous user marker before adding a new one.
     */
    internal var myLocationMarker: Marker? = null
    /**
     * Latest fix from the service, or null after a "no location" broadcast. Read by the camera
     * buttons and marker code.
     */
    internal var myLocation: Location? = null
    /**
     * Assigned by the near-places broadcast. getPlaceNearBy reads it, so a geofence event arriving
     * before the first list throws and is swallowed by that receiver's catch.
     */
    lateinit var nearByPlaces: ArrayList<PlaceModel>
    /**
     * Previous fix. Heading is computed from it to the new fix, and it is replaced after each fix.
     */
    internal var preLocation: Location? = null
    /**
     * Limit in km/h for the current street. It starts at 40 and is overwritten by each street
     * broadcast, and setCurrentSpeed compares against it.
     */
    var speedLimit: Int = 40

    override fun doOnCreate(savedInstanceState: Bundle?) {
        // The layout binding is returned by the base class helper and must be set before
        // initializeViews touches any view.
        binding = putContentView(R.layout.activity_main) as ActivityMainBinding
        setTitleGravity(Gravity.START)
        // set the screen to always turned on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initializeViews()

        setListener()
    }

    /**
     * Puts the screen into its empty state (no speed, unknown street), plays the seat-belt alarm,
     * and starts location tracking, which in turn drives all later updates.
     */
    override fun initializeViews() {

        // The mute icon stays hidden until playAlarmSound starts a clip.
        binding.ivMuteMainActivity.visibility = View.GONE

        setCurrentSpeed("0")
        setPlaceDetails(getString(R.string.unknown), "0")

        showSeatBeltHint()

        startUpdateLocationService()
    }

    /**
     * Starts the service only when fine location is granted. Otherwise it asks for the permission,
     * and the grant comes back through onRequestPermissionsResult, which calls this again.
     */
    fun startUpdateLocationService() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
        } else {
            startService(Intent(this, UpdateLocationService::class.java))
        }
    }


    /**
     * The speed string must parse as an integer. A non-numeric value throws NumberFormatException,
     * which the calling receiver catches, leaving the badge unchanged.
     */
    fun setCurrentSpeed(speed: String) {
        if (isUpdateMap) {
            binding.tvSpeedMainActivity.visibility = View.VISIBLE
            binding.tvSpeedUnitMainActivity.visibility = View.VISIBLE
            binding.ivMyLocationMainActivity.visibility = View.GONE

            binding.tvSpeedMainActivity.text = speed

            // Three bands, worked with speedLimit 40 (8% margin is 3.2): speed 41 exceeds the
            // limit, speed 37 gives 37 + 3.2 = 40.2 >= 40 and is the warning band, and speed 36
            // gives 39.2 and shows normal.
            val currentSpeed: Int = speed.toInt()
            if (currentSpeed > speedLimit) {
                binding.layoutSpeedMainActivity.setBackgroundResource(R.drawable.circle_view_yellow_red_stroke)
                binding.tvSpeedMainActivity.setTextColor(ContextCompat.getColor(this, R.color.red))
                binding.tvSpeedUnitMainActivity.setTextColor(ContextCompat.getColor(this, R.color.red))

                if (Preferences.getInstance().getSpeedAlarmsVoice()) {
                    playAlarmBasedOnType(Constants().AlarmTypeSpeed)
                }
            } else if (currentSpeed + speedLimit.toDouble() * 0.08 >= speedLimit) {
                binding.layoutSpeedMainActivity.setBackgroundResource(R.drawable.circle_view_yellow_red_stroke)
                binding.tvSpeedMainActivity.setTextColor(ContextCompat.getColor(this, R.color.red))
                binding.tvSpeedUnitMainActivity.setTextColor(ContextCompat.getColor(this, R.color.red))

                if (Preferences.getInstance().getSpeedAlarmsVoice()) {
                    playAlarmBasedOnType(Constants().AlarmTypeBeforeSpeed)
                }
            } else {
                binding.layoutSpeedMainActivity.setBackgroundResource(R.drawable.circle_green_normal_speed)
                binding.tvSpeedMainActivity.setTextColor(ContextCompat.getColor(this, R.color.white))
                binding.tvSpeedUnitMainActivity.setTextColor(ContextCompat.getColor(this, R.color.white))
            }
        } else {
            binding.layoutSpeedMainActivity.setBackgroundResource(R.drawable.circle_green_normal_speed)
            binding.tvSpeedMainActivity.visibility = View.GONE
            binding.tvSpeedUnitMainActivity.visibility = View.GONE
            binding.ivMyLocationMainActivity.visibility = View.VISIBLE
        }
    }

    /**
     * Plays the first sound of the first alarm group whose id equals alarmType. Groups with no
     * sounds play nothing, and the loop stops at the first match either way.
     */
    fun playAlarmBasedOnType(alarmType: String) {
        // Dereferences parentResponseModel with !!, so it must already be loaded when any alarm is
        // requested.
        if (parentResponseModel!!.alarms != null)
            for (model in parentResponseModel!!.alarms)
                if (model.id.compareTo(alarmType) == 0) {
                    if (model.alarms != null && !model.alarms.isEmpty()) {
                        playAlarmSound(model.alarms.get(0).sound)
                    }
                    break
                }
    }

    /**
     * Street name is prefixed with a localized label, and the limit gets a km/h unit. The limit
     * string is shown as given.
     */
    fun setPlaceDetails(streetName: String, speed: String) {
        binding.tvStreetNameMainActivity.text = getString(R.string.st) + " " + streetName
        binding.tvStreetSpeedLimitMainActivity.text = speed + " " + getString(R.string.km_h)
    }

    /**
     * Unlike playAlarmBasedOnType there is no break, so every group with the seat-belt id tries to
     * play. playAlarmSound ignores calls while a clip is playing.
     */
    fun showSeatBeltHint() {
        if (parentResponseModel!!.alarms != null)
            for (model in parentResponseModel!!.alarms) {
                if (model.id.compareTo(Constants().AlarmTypeSeatBelt) == 0) {
                    if (model.alarms != null && !model.alarms.isEmpty()) {
                        playAlarmSound(model.alarms.get(0).sound)
                    }
                }
            }
    }

    override fun setListener() {
        baseBinding.tvAddPlaceActionBar.setOnClickListener {
            // The add-place feature needs a logged-in user. A null, empty or "0" user id is
            // treated as logged out.
            if (Preferences.getInstance().getUserID() == null || Preferences.getInstance().getUserID().compareTo("") == 0 || Preferences.getInstance().getUserID().compareTo("0") == 0) {
                Toast.makeText(this@MainActivity, R.string.this_feature_required_login, Toast.LENGTH_LONG).show()
            } else {
                val intent = Intent(this@MainActivity, ChoosePlaceLocationOnMapActivity::class.java)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_from_right_to_left, R.anim.slide_in_left)
            }
        }

        // Re-enables camera following and animates straight to the last fix, using the fix's
        // bearing when it has one. It does nothing before the first fix.
        binding.ivMyLocationMainActivity.setOnClickListener {
            if (myLocation != null) {
                isUpdateMap = true

                val builder = CameraPosition.builder()
                        .target(LatLng(myLocation!!.latitude, myLocation!!.longitude)).zoom(DEFAULT_ZOOM.toFloat()).tilt(90f)
                if (myLocation!!.hasBearing()) {
                    builder.bearing(myLocation!!.bearing)
                }
                // map is dereferenced with !!, so a tap after a fix but before the map is ready
                // throws.
                map!!.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
            }
        }
    }

    /**
     * Called from the init broadcast. It replaces whatever is in the map container with a fresh
     * SupportMapFragment, so a repeated broadcast creates a new map and drops the old markers.
     */
    internal fun initializeMap() {

        val mapFragment = SupportMapFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.Map_MainActivity, mapFragment, "map").commit()

        mapFragment.getMapAsync { googleMap ->
            map = googleMap
            mapSettings()

            // Same recentering as the custom my-location icon. Returning false lets the map also
            // run its default button behaviour.
            map!!.setOnMyLocationButtonClickListener(object : GoogleMap.OnMyLocationButtonClickListener {
                override fun onMyLocationButtonClick(): Boolean {
                    if (myLocation != null) {
                        isUpdateMap = true

                        val builder = CameraPosition.builder()
                                .target(LatLng(myLocation!!.latitude, myLocation!!.longitude)).zoom(DEFAULT_ZOOM.toFloat()).tilt(90f)
                        if (myLocation!!.hasBearing()) {
                            builder.bearing(myLocation!!.bearing)
                        }
                        map!!.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()))
                    }
                    return false
                }
            })
        }
    }

    /**
     * Applies fixed UI options to the map and installs the camera listeners that turn following
     * off when the user drags.
     */
    @SuppressLint("MissingPermission")
    private fun mapSettings() {
        if (map != null) {
            if (map != null) {
                // The 200 px top inset keeps map controls and the centre clear of the overlaid
                // action bar area.
                map!!.setPadding(0, 200, 0, 0)
            }
            if (map != null) {
                map!!.mapType = GoogleMap.MAP_TYPE_NORMAL
            }

            if (map != null) {
                if (map!!.uiSettings != null) {
                    map!!.uiSettings.isScrollGesturesEnabled = true
                }
            }
            if (map != null) {
                if (map!!.uiSettings != null) {
                    map!!.uiSettings.isCompassEnabled = false
                }
            }
            if (map != null) {
                if (map!!.uiSettings != null) {
                    map!!.uiSettings.isAllGesturesEnabled = true
                }
            }
            if (map != null) {
                if (map!!.uiSettings != null) {
                    map!!.uiSettings.isRotateGesturesEnabled = true
                }
            }
            if (map != null) {
                if (map!!.uiSettings != null) {
                    map!!.uiSettings.setMyLocationButtonEnabled(true)
                }
            }
            if (map != null) {
                if (map!!.uiSettings != null) {
                    map!!.uiSettings.isIndoorLevelPickerEnabled = true
                }
            }
            if (map != null) {
                map!!.isBuildingsEnabled = true
            }
            if (map != null) {
                map!!.isIndoorEnabled = true
            }
            if (map != null) {
                map!!.isTrafficEnabled = false
            }
            if (map != null) {
                // The built-in location layer is off. The user is drawn instead by
                // updateUserMarker with a custom triangle icon.
                map!!.isMyLocationEnabled = false
            }

            // Only gestures end following. Camera moves started by this code's own animateCamera
            // calls have a different reason and leave isUpdateMap alone.
            map!!.setOnCameraMoveStartedListener { reason ->
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    isUpdateMap = false
                    binding.layoutSpeedMainActivity.setBackgroundResource(R.drawable.circle_green_normal_speed)
                    binding.tvSpeedMainActivity.visibility = View.GONE
                    binding.tvSpeedUnitMainActivity.visibility = View.GONE
                    binding.ivMyLocationMainActivity.visibility = View.VISIBLE
                }
            }

            map!!.setOnCameraIdleListener(object : GoogleMap.OnCameraIdleListener {
                override fun onCameraIdle() {

                }
            })

        }
    }

    /**
     * Replaces the user marker at myLocation. Both map and myLocation are dereferenced with !!, so
     * callers must have a map and a non-null fix.
     */
    fun updateUserMarker() {
        if (myLocationMarker != null) {
            myLocationMarker!!.remove()
        }
        myLocationMarker = map!!.addMarker(MarkerOptions().position(LatLng(myLocation!!.latitude, myLocation!!.longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_user_triangle))
                .zIndex(0.000001f))
    }

    /**
     * Animates to the given fix with a fixed zoom and 90° tilt, rotated to the supplied heading so
     * the map faces the direction of travel.
     */
    fun updateCameraBearing(myLocation: Location, bearing: Float) {
        val camPos = CameraPosition
                .builder()
                .target(LatLng(myLocation.latitude, myLocation.longitude))
                .bearing(bearing)
                .zoom(DEFAULT_ZOOM.toFloat()).tilt(90f).build()
        map!!.animateCamera(CameraUpdateFactory.newCameraPosition(camPos))
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        // Only the fine-location request is handled. An empty result array means the dialog was
        // cancelled and counts as a denial.
        when (requestCode) {
            PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startUpdateLocationService()

                } else {
                    Toast.makeText(this, getString(R.string.decline_permision_location_messsage), Toast.LENGTH_LONG)
                            .show()
                }
                return
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the GPS settings dialog. Clearing the flag allows the dialog to be shown
        // again, and an OK result retries the service start.
        if (requestCode == 1000) {// gps setting result
            isPopupGPSShown = false
            if (resultCode == Activity.RESULT_OK) {
                startUpdateLocationService()
            }
        }
    }


    /**
     * Receivers are live only while the screen is in front, and the background notification is
     * removed as soon as the screen returns.
     */
    override fun onResume() {
        registerReceivers()
        cancelPushNotification()
        super.onResume()
    }

    /**
     * Broadcasts sent while paused are not delivered here. The notification lets the user reopen
     * the screen.
     */
    override fun onPause() {
        unRegisterReceivers()
        generatePushNotification()
        super.onPause()
    }

    /**
     * Stops the location service and releases the alarm player. Setting the player to null makes
     * any later playAlarmSound build a new one.
     */
    override fun onDestroy() {
        unRegisterReceivers()
        cancelPushNotification()
        stopService(Intent(this, UpdateLocationService::class.java))
        mMediaPlayer?.release()
        mMediaPlayer = null
        super.onDestroy()
    }

    /**
     * Each receiver is tied to one action from Constants, and unRegisterReceivers must remove the
     * same seven receivers.
     */
    fun registerReceivers() {
        // init google map
        LocalBroadcastManager.getInstance(this).registerReceiver(
                initGoogleMapBroadCastReceiver, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_InitGoogleMap))

        // update My Location and Google map
        LocalBroadcastManager.getInstance(this).registerReceiver(
                UpdateMapAndMyMarkerBroadCastReceiver, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_UpdateMapAndMyMarker))

        // near places
        LocalBroadcastManager.getInstance(this).registerReceiver(
                updateNearPlacesMarkersBroadCastReceiver, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_UpdateNearPlacesMarkers))

        // street name and speed limit
        LocalBroadcastManager.getInstance(this).registerReceiver(
                updatePlaceNameAndSpeedBroadCastReceiver, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_UpdatePlaceNameSpeed))

        // current speed
        LocalBroadcastManager.getInstance(this).registerReceiver(
                updateCurrentSpeedBroadCastReceiver, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_UpdateCurrentSpeed))

        // Gps setting
        LocalBroadcastManager.getInstance(this).registerReceiver(
                GPSStatusChangedBroadCastReceiver, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_GPSStatus_ChangedActivity))

        // places close enter alarms
        LocalBroadcastManager.getInstance(this).registerReceiver(
                NearPlaceAlarmBroadCastReceiver, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_NearPlace))
    }

    /**
     * Mirrors registerReceivers. The order of removal has no effect.
     */
    fun unRegisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initGoogleMapBroadCastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(UpdateMapAndMyMarkerBroadCastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateNearPlacesMarkersBroadCastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePlaceNameAndSpeedBroadCastReceiver)

        LocalBroadcastManager.getInstance(this).unregisterReceiver(GPSStatusChangedBroadCastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(NearPlaceAlarmBroadCastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateCurrentSpeedBroadCastReceiver)
    }

    /**
     * Acts only when the GPSStatus extra is "2" and the intent carries the service's
     * LocationRequest. The request is handed to LocationHelper to ask the user to enable location.
     */
    internal var GPSStatusChangedBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val gpsStatus = intent.extras!!.getString("GPSStatus")
            if (gpsStatus == "2") {
                val mLocationRequest = intent.extras!!.get("mLocationRequest") as LocationRequest
                if (mLocationRequest != null) {
                    val locationHelper = LocationHelper()
                    locationHelper.turnGPSOn(mLocationRequest, this@MainActivity, isPopupGPSShown)
                    // It is set after the call, so the first broadcast passes false and later ones
                    // pass true until onActivityResult clears it.
                    isPopupGPSShown = true
                }

            }
        }
    }

    // Location service broadcast receivers
    internal var initGoogleMapBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                initializeMap()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * Stores the new limit before updating the labels, so the next speed broadcast is judged
     * against this street. A missing streetName throws at !! after speedLimit has already changed.
     */
    internal var updatePlaceNameAndSpeedBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val streetName = intent.extras!!.getString("streetName")
                // getInt returns 0 when the extra is absent, which makes any positive speed count
                // as over the limit.
                speedLimit = intent.extras!!.getInt("speedLimit")

                setPlaceDetails(streetName!!, speedLimit.toString())
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * Passes the speed string through unchanged. Parsing and banding happen in setCurrentSpeed.
     */
    internal var updateCurrentSpeedBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val currentSpeed = intent.extras!!.getString("currentSpeed")

                setCurrentSpeed(currentSpeed!!)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * Handles each position update: it moves the user marker, works out a heading, and moves the
     * camera if following is on. A missing isMyLocationNull extra defaults to true and is treated
     * as no fix.
     */
    internal var UpdateMapAndMyMarkerBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val isMyLocationNull = intent.extras!!.getBoolean("isMyLocationNull", true)

                if (isMyLocationNull) {
                    myLocation = null
                    if (map != null) {
                        // With no fix, the camera jumps without animation to latitude/longitude
                        // 0,0 at the default zoom. preLocation is kept.
                        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), DEFAULT_ZOOM.toFloat()))
                    }
                } else {
                    myLocation = intent.extras!!.get("myLocation") as Location?
                    // The marker goes to the fix received. While map is still null it throws, and
                    // the catch skips the rest of this broadcast.
                    updateUserMarker()

                    // Heading falls back in order: the direction from the previous fix, then the
                    // fix's own bearing, then 0 (north).
                    var bearing: Float = 0f

                    if (preLocation != null) {
                        // computeHeading returns degrees clockwise from north in the range -180 to
                        // 180. For example, a fix due east of the previous one gives 90.
                        bearing = SphericalUtil.computeHeading(LatLng(preLocation!!.latitude, preLocation!!.longitude), LatLng(myLocation!!.latitude, myLocation!!.longitude)).toFloat()
                    } else if (myLocation!!.hasBearing()) {
                        bearing = myLocation!!.bearing
                    }

                    if (isUpdateMap) {
                        updateCameraBearing(myLocation!!, bearing)
                    }

                    // The previous fix is updated even when following is off, so the heading stays
                    // correct once following resumes.
                    preLocation = myLocation
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * Rebuilds every marker from the broadcast list. map.clear also removes the user marker, so
     * the stale reference is dropped before drawing it again.
     */
    internal var updateNearPlacesMarkersBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                myLocation = intent.extras!!.get("myLocation") as Location?

                map!!.clear()
                myLocationMarker = null
                updateUserMarker()

                // The list also becomes the lookup table for geofence alarms in getPlaceNearBy.
                nearByPlaces = intent.extras!!.get("nearByPlaces") as ArrayList<PlaceModel>
                var lat: Double
                var lng: Double
                for (place in nearByPlaces) {

                    try {
                        // Coordinates arrive as strings. A place whose lat or long does not parse
                        // is placed at 0,0 instead of being skipped.
                        lat = java.lang.Double.parseDouble(place.lat)
                        lng = java.lang.Double.parseDouble(place.long)
                    } catch (e: Exception) {
                        lat = 0.0
                        lng = 0.0
                    }

                    val latLng = LatLng(lat, lng)
                    val locationHelper = LocationHelper()
                    locationHelper.calculateDistanceBetweenTwoPoints(myLocation!!.latitude, myLocation!!.longitude, lat, lng)

                    // The left-to-right mark prefix keeps mixed-direction names and type labels
                    // laid out in that direction in the info window.
                    val onePlaceMarker = map!!.addMarker(MarkerOptions().position(latLng).snippet("\u200E" + place.type_name).title("\u200E" + place.name))
                    // The place id is stored on the marker so it can be matched back to its
                    // PlaceModel.
                    onePlaceMarker.tag = place.id

                    // Picks the pin image by place type, with a generic green pin for other types.
                    // A null type throws at !!, which ends the loop and leaves the remaining
                    // places undrawn.
                    when {
                        place.type!!.compareTo(Constants().PlaceTypeSaher) == 0 -> onePlaceMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mousqe_pin))
                        place.type!!.compareTo(Constants().PlaceTypeMarket) == 0 -> onePlaceMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.parking_pin))
                        place.type!!.compareTo(Constants().PlaceTypeTaxi) == 0 -> onePlaceMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.bus_pin))
                        else -> onePlaceMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.pin_rounded_circle_green_icon))
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * Linear search by id in the last near-places list. When nothing matches it throws
     * NullPointerException, which the geofence receiver catches, so no alarm plays.
     */
    fun getPlaceNearBy(place_id: String): PlaceModel {
        for (model in nearByPlaces) {
            if (place_id.compareTo(model.id) == 0) {
                return model
            }
        }
        throw NullPointerException()
    }

    /**
     * Plays a place alarm only on geofence entry, only for places found in the current list with
     * an initialized, non-null type, and only when place voice alarms are enabled in Preferences.
     */
    internal var NearPlaceAlarmBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val place_id = intent.extras!!.getString("place_id")
                val transitionType = intent.extras!!.getInt("transitionType")
                var model: PlaceModel

                when (transitionType) {
                    Geofence.GEOFENCE_TRANSITION_ENTER -> {
                        model = getPlaceNearBy(place_id!!)

                        if (model.isTypeInitialized) {
                            if (model.type != null) {
                                if (Preferences.getInstance().getPlacesAlarmsVoice()) {
                                    // Place types map to alarm types one to one. Types not listed
                                    // here play nothing.
                                    when {
                                        model.type!!.compareTo(Constants().PlaceTypeSaher) == 0 -> playAlarmBasedOnType(Constants().AlarmTypeSaher)
                                        model.type!!.compareTo(Constants().PlaceTypeHospital) == 0 -> playAlarmBasedOnType(Constants().AlarmTypeHospital)
                                        model.type!!.compareTo(Constants().PlaceTypeMarket) == 0 -> playAlarmBasedOnType(Constants().AlarmTypeMarket)
                                        model.type!!.compareTo(Constants().PlaceTypeTaxi) == 0 -> playAlarmBasedOnType(Constants().AlarmTypeTaxiLocation)
                                    }
                                }
                            }

                        }
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    /**
     * Streams one alarm clip through a single shared player that is created on first use. While a
     * clip is playing, new requests are dropped rather than queued.
     */
    fun playAlarmSound(alarmUrl: String) {

        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer()
            // AudioAttributes needs API 21 or later. Older versions set the legacy music stream
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mMediaPlayer!!.setAudioAttributes(AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build())
            } else {
                mMediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
            }

        }

        if (mMediaPlayer!!.isPlaying) {
            return
        }

        // reset returns the player to its idle state, which setDataSource requires after an
        // earlier clip.
        mMediaPlayer!!.reset()

        // The player reads from the URL returned by the application's proxy rather than from
        // alarmUrl directly.
        val proxy = (application as MyApplication).getProxy(this)
        val proxyUrl = proxy.getProxyUrl(alarmUrl)

        mMediaPlayer!!.setDataSource(proxyUrl)
        // Preparation runs in the background. Playback starts in the prepared listener, so the
        // call returns before any sound plays.
        mMediaPlayer!!.prepareAsync()

        // The mute icon appears as soon as loading begins, letting the user stop the clip before
        // it starts.
        binding.ivMuteMainActivity.visibility = View.VISIBLE

        // Times are converted to whole seconds. The icon is hidden when the end position is within
        // 30 s of the duration, for example 12 ≥ 12 − 30 for a 12 s clip, and clips with an
        // unknown (zero) duration keep it.
        mMediaPlayer!!.setOnCompletionListener { player ->
            val position = player.currentPosition / 1000
            val duration = player.duration / 1000
            if (position >= duration - 30 && duration > 0) {
                binding.ivMuteMainActivity.visibility = View.GONE
            }
        }

        mMediaPlayer!!.setOnPreparedListener { player ->
            mMediaPlayer!!.start()
            player.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                override fun onInfo(player: MediaPlayer, what: Int, extra: Int): Boolean {
                    return false
                }
            })
        }


        // Mute resets the player, which stops playback and makes isPlaying false, so the next
        // alarm can play.
        binding.ivMuteMainActivity.setOnClickListener {
            if (mMediaPlayer != null) {
                mMediaPlayer!!.reset()
                binding.ivMuteMainActivity.visibility = View.GONE
            }
        }
    }


    /** Generates Push notification  */
    fun generatePushNotification() {
        // The action is the current time, so each call builds an intent that differs from the last
        // one when PendingIntent matches intents.
        val myIntent = Intent(this, MainActivity::class.java)
        // The flags are assigned twice. Only the second assignment, which clears the task and
        // starts a fresh one, is used.
        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
        myIntent.action = System.currentTimeMillis().toString()
        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

        // FLAG_UPDATE_CURRENT with request code 0 updates an existing matching PendingIntent
        // rather than creating a second one. Newer Android versions also require an explicit
        // mutability flag here.
        val pendingIntent = PendingIntent.getActivity(this, 0,
                myIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val mBuilder = NotificationCompat.Builder(this,
                getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.app_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.running_tap_to_open_))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)


        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only on API 26 and later. Creating a channel that already
        // exists does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(getString(R.string.default_notification_channel_id), getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH)
            // Configure the notification channel.
            channel.enableLights(true)
            channel.lightColor = ContextCompat.getColor(this, R.color.colorPrimary)

            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()

            notificationManager.createNotificationChannel(channel)
        }

        // The fixed notificationId makes each pause replace the previous notification, and lets
        // cancelPushNotification remove it.
        notificationManager.notify(notificationId, mBuilder.build())
    }

    /** Cancel Push notification  */
    internal fun cancelPushNotification() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)
    }


    /**
     * One player shared by all alarms. It is created lazily in playAlarmSound and released in
     * onDestroy.
     */
    var mMediaPlayer: MediaPlayer? = null
    var notificationId: Int = 52525
}
