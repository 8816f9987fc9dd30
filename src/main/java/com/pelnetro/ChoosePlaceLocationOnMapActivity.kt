/*
 * Shows a map on which the user picks a point, while keeping the map camera and a marker on the
 * user's current position. doOnCreate checks Play Services and builds a GoogleApiClient, and its
 * onConnected callback creates the map fragment. The map callback applies settings and calls
 * updateLocationUI, which checks the permission, places the camera from the last known location,
 * starts fused updates and asks for location settings when GPS is off. map, myLocation,
 * myLocationMarker and the two flags are shared by these callbacks, the GPS broadcast receiver and
 * the lifecycle methods. onStop removes the updates and disconnects, and onStart reconnects so
 * that onConnected starts them again.
 */
package com.pelnetro

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.Gravity
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnetro.databinding.ActivityChoosePlaceLocationBinding
import com.pelnetro.util.Constants
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener

class ChoosePlaceLocationOnMapActivity : BaseActivity(R.string.add_new_place, true, true, true, false,false,true) {

    //----------------------------------------------------------- Members Section --------------------------------------------------------------------------//
    lateinit var binding: ActivityChoosePlaceLocationBinding
    /**
     * Assigned only inside updateLocationUI and read only there, to check whether the GPS provider
     * is on.
     */
    internal lateinit var locationManager: LocationManager
    /**
     * Stays null when Play Services is missing or building the client throws, which is why onStart
     * and onStop check it first.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Set only in updateLocationUI once permission is held; the broadcast receiver checks
     * isInitialized so GPS broadcasts before that point are ignored.
     */
    internal lateinit var mLocationRequest: LocationRequest
    /**
     * Null until the getMapAsync callback runs; the select tap and MapSettings check it.
     */
    internal var map: GoogleMap?=null
    /**
     * Latest fix from either the last known location or an update; set back to null when the last
     * known location is unknown.
     */
    internal var myLocation: Location? =null
    /**
     * Holds the one user marker, so updateUserMarker can remove it before adding the next.
     */
    internal var myLocationMarker: Marker? = null
    private val DEFAULT_ZOOM = 15
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's permission
     * request.
     */
    private val PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1
    /**
     * True until a fix has centred the camera; later fixes only move the marker, so a user who
     * panned away is not pulled back.
     */
    internal var isCamraFirstMove = true
    /**
     * Keeps a second location-settings dialog from opening while one is up; cleared in
     * onActivityResult for code 1000 and in onResume.
     */
    internal var isPopupGPSShown  = false

    /* Location Updates Callback, removed in onStop */
    internal val locationCallback = object: LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            // The newest fix in the delivered batch replaces the stored one.
            myLocation = locationResult!!.getLastLocation()

            /* Move to Location Update Camera */
            if (isCamraFirstMove) {
                if (map != null) {
                    // Only the first fix moves the camera, at zoom 15, so a fix at 30.0, 31.2
                    // centres the map there.
                    map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(locationResult.lastLocation.latitude, locationResult.lastLocation.longitude), DEFAULT_ZOOM.toFloat()))
                }
            }
            isCamraFirstMove = false

            /* Update User Marker */
            updateUserMarker()

        }
    }

    //----------------------------------------------------------- BroadCast Receiver Section --------------------------------------------------------------------------//
    /* BroadCast Receiver to trigger when GPS Status is Changed */
    internal var GPSStatusChangedBroadCastReceiver: BroadcastReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (this@ChoosePlaceLocationOnMapActivity::mLocationRequest.isInitialized && mLocationRequest != null) {
                /* BroadCast Data */
                val bundle = intent.getExtras()!!
                // "1" means GPS was enabled and "2" that it was disabled; any other value or a
                // missing key does nothing.
                val mStatus = bundle.getString("GPSStatus")

                /* Enabled */
                if (mStatus == "1") {
                    // Enabling reruns the whole setup, which builds a new request and registers
                    // the same callback again.
                    updateLocationUI()
                }
                /* Disabled */
                else if (mStatus == "2") {
                    // Disabling shows the settings dialog again unless isPopupGPSShown says one is
                    // already open.
                    turnGPSOn(mLocationRequest)
                }
            }
        }
    }


    //----------------------------------------------------------- Override Functions Section --------------------------------------------------------------------------//
    override fun doOnCreate(savedInstanceState: Bundle?) {
        /* Binding */
        binding = putContentView(R.layout.activity_choose_place_location) as ActivityChoosePlaceLocationBinding
        setTitleGravity(Gravity.START)

        /* Set Activity Logic */
        initializeViews()

        /* Set Activity  Click Listener */
        setListener()
    }

    /**
     * Only Google API setup happens here; the map fragment is created later, when the client
     * connects.
     */
    override fun initializeViews() {
        /* Initialize Google Api */
        initializeGoogleApi()
    }

    override fun setListener() {
        /* Select Location Listener */
        binding.tvSelectChoosePlaceLocationOnMapActivity.setOnClickListener{
            // Until getMapAsync has set map there is no point to choose, so a tap does nothing.
            if (map == null) return@setOnClickListener
            /* Navigate to Add Place */
            val intent = Intent(this,AddPlaceActivity::class.java)
            // The chosen point is the camera centre, not the user's marker. Both values are sent
            // as strings.
            intent.putExtra("latitude",map!!.cameraPosition.target.latitude.toString())
            intent.putExtra("longitude",map!!.cameraPosition.target.longitude.toString())
            // The result is handled in onActivityResult, where an isAdded flag closes this screen
            // as well.
            startActivityForResult(intent,Constants().requestCodeAddNewPlace)

            /* Transimition Animation */
            overridePendingTransition(R.anim.slide_from_right_to_left, R.anim.slide_in_left)
        }

    }

    //----------------------------------------------------------- My Functions Section --------------------------------------------------------------------------//
    /* Initialize Google Api */
    internal fun initializeGoogleApi() {

        // Without usable Play Services no client is built, so the map and location updates never
        // start on this screen.
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                // The error dialog is shown only when the user can fix the problem, with request
                // code 9000; otherwise nothing is shown.
                googleAPI.getErrorDialog(this, result,
                        9000).show()
            }

        } else {
            try {
                // enableAutoManage ties the client to this activity; the failure listener is
                // empty, so a failed connection shows nothing.
                mGoogleApiClient = GoogleApiClient.Builder(this)
                        .enableAutoManage(this,
                                GoogleApiClient.OnConnectionFailedListener {})
                        .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {

                            override fun onConnected(bundle: Bundle?) {
                                try {
                                    // A reconnect after onStop keeps the map, and its camera, that
                                    // is already shown and only restarts the location updates.
                                    if (map == null) initializeMap() else updateLocationUI()
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }

                            }

                            // A suspended connection is ignored; updates already requested are
                            // left as they are.
                            override fun onConnectionSuspended(i: Int) {

                            }
                        })
                        .addApi(LocationServices.API)
                        .build()
                // Everything after this point is driven by onConnected.
                mGoogleApiClient!!.connect()
            } catch (exp: Exception) {
            }

        }
    }


    internal fun initializeMap(){
        /* Initialize Map */
        val fragmentGoogle = SupportMapFragment.newInstance()
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment goes into the layout container with the tag "map"; onConnected only calls
        // this while map is still null.
        transaction.replace(R.id.Map_ChoosePlaceLocationOnMapActivity, fragmentGoogle, "map").commit()

        // Runs once the map is ready; only from here on is map non-null.
        fragmentGoogle.getMapAsync { googleMap ->
            /* Set Google Map Instance */
            map = googleMap

            /* Initiate Map Settings */
            MapSettings()


            /* Set Current Location On Map */
            updateLocationUI()

            /* Set Current Location Click Listener */
            map!!.setOnMyLocationButtonClickListener {
                /* Navigate to Specific Location Lat , Lng */
                if (myLocation != null)
                {
                    // Centres on the stored fix without zoom, then animates to zoom 15 separately.
                    map!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(myLocation!!.latitude, myLocation!!.longitude)))
                    map!!.animateCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM.toFloat()))
                }

                // Returning false lets the map's default my-location behaviour run after this
                // handler.
                false
            }
        }
    }


    /**
     * Sets terrain display and turns on all gestures; the my-location button only appears once
     * updateLocationUI enables my-location with the permission held.
     */
    private fun MapSettings() {

        if (map != null) {
            map?.setPadding(0,0,0,0)
            map?.mapType = GoogleMap.MAP_TYPE_TERRAIN
            map?.uiSettings?.isScrollGesturesEnabled = true
            map?.uiSettings?.isCompassEnabled = true
            map?.uiSettings?.isAllGesturesEnabled = true
            map?.uiSettings?.isRotateGesturesEnabled = true
            // The button's clicks are handled by the listener set in initializeMap.
            map?.uiSettings?.isMyLocationButtonEnabled = true
        }

    }


    /**
     * Needs both map and myLocation to be non-null, as both are dereferenced with !!.
     */
    fun updateUserMarker(){
        /* Clear Old Marker */
        if (myLocationMarker != null)
        {
            // Removing the old marker first keeps at most one user marker on the map.
            myLocationMarker?.remove()
        }

        /* Add Current User Location Marker */
        myLocationMarker = map!!.addMarker(MarkerOptions()
                .position(LatLng(myLocation!!.latitude, myLocation!!.longitude))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_user_triangle)))

    }

    /* Update Current Location UI */
    private fun updateLocationUI() {
        // Without fine location permission this only asks for it; onRequestPermissionsResult calls
        // back into this method once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map?.isMyLocationEnabled = true

            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            mLocationRequest = LocationRequest()
            // 150000 ms is 2.5 minutes, and with the same fastest interval updates come no more
            // often than every 2.5 minutes.
            mLocationRequest.interval = 150000
            mLocationRequest.fastestInterval = 150000
            mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // The last known location gives a position at once instead of waiting for the first
            // update.
            val mFusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this)

            /* Getting last known location */
            mFusedLocationClient.lastLocation.addOnSuccessListener(object: OnSuccessListener<Location> {
                override fun onSuccess(location: Location?) {
                    if (location != null) {
                        myLocation = location

                        // Same first-move rule as the update callback: a known fix centres the
                        // camera only if nothing has yet.
                        if (isCamraFirstMove) {
                            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(location.latitude, location.longitude), DEFAULT_ZOOM.toFloat()))
                        }
                        isCamraFirstMove = false

                        /* Update User Marker */
                        updateUserMarker()
                    } else {
                        myLocation = null
                        // Until a first fix has moved the camera, a null last location centres it
                        // at latitude 0, longitude 0, zoom 15.
                        if (isCamraFirstMove) {
                            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), DEFAULT_ZOOM.toFloat()))
                        }
                    }

                }
            })

            /* Request For Receiving Location Updates */
            // The same callback each time, so a repeated call replaces the earlier request.
            LocationServices.getFusedLocationProviderClient(this)
                    .requestLocationUpdates(mLocationRequest, locationCallback, null)

            // Updates are requested even when GPS is off; the settings dialog is then offered as
            // well.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                turnGPSOn(mLocationRequest)
            }
        } else {
            // Asks for the single fine location permission under
            // PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION.
            ActivityCompat.requestPermissions(this, Array(1) { Manifest.permission.ACCESS_FINE_LOCATION },
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION)
        }

    }


    /* Turn GPS ON */
    fun turnGPSOn(mLocationRequest: LocationRequest) {

        // The check uses the same high-accuracy request, so settings that only give coarse
        // location still fail it.
        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)

        val client = LocationServices.getSettingsClient(this)
        val task = client.checkLocationSettings(builder.build())

        task.addOnCompleteListener { task ->
            try {
                // Success means the settings already meet the request; the response itself is not
                // used.
                val response = task.getResult(ApiException::class.java)

            } catch (ex: ApiException) {
                // Only RESOLUTION_REQUIRED is acted on; any other status code is silently ignored.
                when (ex.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {

                        // The flag is set before the dialog opens, so a GPS broadcast arriving
                        // meanwhile will not open another.
                        if (isPopupGPSShown == false) {
                            isPopupGPSShown  = true
                            // Cast to a resolvable exception.
                            val resolvable = ex as ResolvableApiException
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            resolvable.startResolutionForResult(this@ChoosePlaceLocationOnMapActivity, 1000)
                        }

                    } catch (e: IntentSender.SendIntentException) {
                        // Ignore the error.
                    } catch (e: ClassCastException) {
                        // Ignore, should be an impossible error.
                    }
                }
            }
        }
    }


     /* Handle Permission Response */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {

        // Other request codes are ignored here.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            /* If request is cancelled, the result arrays are empty. */
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                /* Update Location UI */
                updateLocationUI()

            } else {
                // On denial or a cancelled request the user gets a toast; no new request is made,
                // so the map stays without location.
                Toast.makeText(this, getString(R.string.decline_permision_location_messsage),Toast.LENGTH_LONG).show()
            }
        }

    }

    /* Handle Screen Stop */
    override fun onStop() {
        super.onStop()
        // Updates stop whenever the screen is no longer visible; onStart's reconnect leads
        // onConnected to request them again.
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected) {
                // Auto-manage is stopped and the client disconnected only when it is connected.
                mGoogleApiClient!!.stopAutoManage(this)
                mGoogleApiClient!!.disconnect()
            }
        }
    }

    /* Handle Screen Start */
    override fun onStart() {
        // Skipped when Play Services was unavailable, so no client exists.
        if (mGoogleApiClient != null) {
            if (!mGoogleApiClient!!.isConnected) {
                // Reconnecting after onStop fires onConnected again, which restarts the location
                // updates.
                mGoogleApiClient!!.connect()
            }
        }
        super.onStart()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // 1000 is the code used with startResolutionForResult; the flag is cleared whether the
        // user accepted or declined.
        if (requestCode == 1000) {
            isPopupGPSShown = false

            if (resultCode == Activity.RESULT_OK) {
                // Accepting the settings change reruns the setup so updates use the new settings.
                updateLocationUI()
            }

        }
        /* Add Place Result */
        else  if (requestCode == Constants().requestCodeAddNewPlace) {

            // A cancelled result, a missing intent or isAdded false keeps this screen open so
            // another point can be chosen.
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                /* Add Place Result Returnd */
                if (data.getBooleanExtra("isAdded",false) == true)
                {
                    finish_activity()
                }
            }
        }


    }

    //----------------------------------------------------------- LifeCycle Section --------------------------------------------------------------------------//
    override fun onResume() {
        // Reset on every resume, so returning to the screen can show the settings dialog again.
        isPopupGPSShown = false

        /* Register to GPS Status Changed BroadCast Receiver */
        LocalBroadcastManager.getInstance(this).registerReceiver(GPSStatusChangedBroadCastReceiver, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_GPSStatus_Changed))

        super.onResume()
    }

    /* Handle Screen Pause  */
    override fun onPause() {
        /* Unregister to GPS Status Changed BroadCast Receiver */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(GPSStatusChangedBroadCastReceiver)

        super.onPause()
    }

    /* Handle Screen Destroy  */
    override fun onDestroy() {
        /* Unregister to GPS Status Changed BroadCast Receiver */
        LocalBroadcastManager.getInstance(this).unregisterReceiver(GPSStatusChangedBroadCastReceiver)

        super.onDestroy()
    }
    //----------------------------------------------------------------------------------------------------------------------------------------------//
}
