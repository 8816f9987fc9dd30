/*
 * Runs as a sticky started service that, once Google Play services connect, takes high-accuracy
 * fused location fixes and republishes each one as local broadcasts: the position for the map
 * marker, a street name with a speed limit, and the current speed. Control flows from
 * onStartCommand through startForeground, which loads the saved places from Preferences, registers
 * the GPS status receiver and calls initializeGoogleApi, to onConnected, which calls
 * updateLocationUI. updateLocationUI reads the last known location, starts continuous updates and,
 * on a non-null first fix, registers a geofence for each saved place. The fields myLocation,
 * lastLocation, lastStreetName and speedLimit carry state between fixes. onDestroy disconnects the
 * client, unregisters the receiver and removes the updates.
 */
package com.pelnetro.services

import android.Manifest
import android.annotation.SuppressLint
import android.app.IntentService
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.pelnetro.R
import com.pelnetro.mapUtils.LocationHelper
import com.pelnetro.mapUtils.RoadSpeedHelper
import com.pelnetro.mapUtils.geofencing.GeofenceBroadcastReceiver
import com.pelnetro.model.ParentResponseModel
import com.pelnetro.model.PlaceModel
import com.pelnetro.network_connection.JsonParser
import com.pelnetro.util.Constants
import com.pelnetro.util.Preferences
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task

import java.util.Locale
import java.util.Timer

import org.json.JSONException

class UpdateLocationService : IntentService {
    // variables
    @SuppressLint("MissingPermission")
    internal lateinit var locationManager: LocationManager
    /**
     * Assigned in updateLocationUI together with locationManager. The GPS status receiver reads it
     * only after checking that locationManager is initialized.
     */
    internal lateinit var mLocationRequest: LocationRequest
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * The fix before myLocation. calculateCurrentSpeed derives the speed from this pair, so
     * lastLocation must be updated only after the speed is computed.
     */
    internal var lastLocation: Location? = null
    internal var myLocation: Location? = null
    /**
     * The value sent with each street name broadcast. It stays at 40 until RoadSpeedHelper returns
     * a string that parses as an Int, and a later unparsable reply keeps the previous value.
     */
    var speedLimit: Int = 40
    /**
     * Holds the last street text sent for a speed-limit lookup, so a new lookup starts only when
     * the street changes. A geocoder failure sets it to the unknown string.
     */
    var lastStreetName = ""
    var plcesNearbyHandler = Handler()
    var timerPlacesNearby: Timer? = Timer()
    var plcesNearbyStartAfter = 10000
    var plcesNearbyPeriod = 300000
    /**
     * Rebuilt from scratch on each showPlacesNearbyOnMap call and sent whole in the nearby places
     * broadcast.
     */
    lateinit var nearByPlaces: ArrayList<PlaceModel>
    /**
     * Parsed from Preferences in startForeground. It stays null if that parse throws
     * JSONException.
     */
    internal var parentResponseModel: ParentResponseModel? = null
    lateinit var geofencingClient: GeofencingClient
    /**
     * Reset in initializeGoogleApi, appended to by populateGeofenceList and read by
     * geofencingRequest, so it keeps every place added since the last initialization.
     */
    lateinit var mGeofenceList: ArrayList<Geofence>
    lateinit var mGeofencePendingIntent: PendingIntent
    // Location updates callback, removed in onDestroy
    internal val locationCallback = object : LocationCallback() {
        // Each fix is broadcast first for the marker, then for the street and speed limit, and
        // then the speed is computed. lastLocation moves forward only after that, so the speed is
        // measured between this fix and the one before it.
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)

            myLocation = locationResult!!.getLastLocation()
            val intentBC = Intent(Constants().LOCAL_PRODCAST_RECIEVER_UpdateMapAndMyMarker)
            intentBC.putExtra("isMyLocationNull", false)
            intentBC.putExtra("myLocation", myLocation)
            LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(intentBC)

            // Geocoding runs on every fix. When the street changes, a speed-limit lookup starts,
            // and its answer arrives later as a second street broadcast. The broadcast below
            // carries the speedLimit held so far.
            val streetName = getAddressTextUsingLocation(myLocation!!.getLatitude(), myLocation!!.getLongitude())
            with(Intent(Constants().LOCAL_PRODCAST_RECIEVER_UpdatePlaceNameSpeed))
            {
                putExtra("streetName", streetName)
                putExtra("speedLimit", speedLimit)
                LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(this)
            }

            calculateCurrentSpeed()
            lastLocation = myLocation

        }
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    constructor(name: String) : super(name) {}

    /**
     * A constructor is required, and must call the super [android.app.IntentService.IntentService]
     * constructor with a name for the worker thread.
     */
    constructor() : super("UpdateLocationService.")

    override fun onCreate() {
        super.onCreate()

    }

    /**
     * Performs the same setup as startForeground's last step. Repeated setup is handled in
     * initializeGoogleApi, which disconnects the earlier client.
     */
    override fun onHandleIntent(intent: Intent?) {
        initializeGoogleApi()
    }

    /**
     * The startForeground called here is the no-argument member below, not
     * Service.startForeground. START_STICKY asks the system to recreate the service after it is
     * killed.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground()
        return Service.START_STICKY
    }

    /**
     * When parsing the saved places throws JSONException, the catch skips both the receiver
     * registration and initializeGoogleApi, so no location updates start.
     */
    fun startForeground() {
        try {
            // load the saved places
            parentResponseModel = JsonParser().getParentResponseModel(Preferences.getInstance().getParentResponseModel())
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    GPSStatusChangedBroadCastReceiver, IntentFilter(Constants().LOCAL_PRODCAST_RECIEVER_GPSStatus_Changed))
            initializeGoogleApi()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Each call starts a new, empty geofence list. If Play services do not report SUCCESS, the
     * method returns with no client and no updates. Any exception while building or connecting the
     * client is swallowed.
     */
    internal fun initializeGoogleApi() {
        mGeofenceList = ArrayList<Geofence>()
        geofencingClient = LocationServices.getGeofencingClient(this)

        val mGoogleAPIAvailibility = GoogleApiAvailability.getInstance()
        val result = mGoogleAPIAvailibility.isGooglePlayServicesAvailable(this)
        if (result != ConnectionResult.SUCCESS)
            return
        try {
            // A repeated start replaces the client, so the earlier one is disconnected first.
            mGoogleApiClient?.disconnect()
            mGoogleApiClient = GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                        override fun onConnected(bundle: Bundle?) {
                            try {

                                // The map-init broadcast goes out before updateLocationUI, so
                                // listeners can prepare the map before the first marker broadcast
                                // arrives.
                                val intentBC = Intent(Constants().LOCAL_PRODCAST_RECIEVER_InitGoogleMap)
                                LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(intentBC)

                                updateLocationUI()
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                        }

                        override fun onConnectionSuspended(i: Int) {

                        }
                    })
                    .addApi(LocationServices.API)
                    .build()
            mGoogleApiClient!!.connect()
        } catch (ex: Exception) {
        }

    }

    /**
     * Registered in startForeground for the GPS status action and unregistered in onDestroy.
     */
    var GPSStatusChangedBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing intent or "GPSStatus" extra throws. Status "1" restarts the location
            // requests. Status "2" is forwarded only while the GPS provider is off, and only once
            // updateLocationUI has set locationManager and mLocationRequest. Other values are
            // ignored.
            with(intent!!)
            {
                val GPSStatus = extras!!.getString("GPSStatus")
                if (GPSStatus!!.compareTo("1") == 0)
                    updateLocationUI()
                else if (GPSStatus.compareTo("2") == 0) {
                    if (this@UpdateLocationService::locationManager.isInitialized && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        // update Activity
                        val intentBC1 = Intent(Constants().LOCAL_PRODCAST_RECIEVER_GPSStatus_ChangedActivity)
                        intentBC1.putExtra("GPSStatus", GPSStatus)
                        intentBC1.putExtra("mLocationRequest", mLocationRequest)
                        LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(intentBC1)
                    }

                }


            }
        }
    }


    /**
     * Built again on each read from the current mGeofenceList. INITIAL_TRIGGER_ENTER makes the
     * geofencing API report an enter event for any fence that the device is already inside when
     * the fence is added.
     */
    val geofencingRequest: GeofencingRequest
        get() {
            val builder = GeofencingRequest.Builder()
            builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            builder.addGeofences(mGeofenceList)
            return builder.build()
        }


    /**
     * With request code 0 and the same explicit receiver component, repeated calls resolve to the
     * same broadcast PendingIntent, so re-adding geofences keeps one delivery target.
     */
    val geofencePendingIntent: PendingIntent
        get() {
            // Reuse the PendingIntent if we already have it.
            if (this::mGeofencePendingIntent.isInitialized && mGeofencePendingIntent != null) {
                return mGeofencePendingIntent
            }
            // Request code 0 and the same target component give the same PendingIntent on every
            // call. FLAG_UPDATE_CURRENT only refreshes its extras.
            // The receiver enqueues the work for GeofenceTransitionsIntentService.
            val intent = Intent(this, GeofenceBroadcastReceiver::class.java)
            // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back on later calls
            return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)

        }

    /**
     * Each place becomes a 300 m circle that never expires and reports both enter and exit. The id
     * is the place id, so the transition events can be matched back to the place.
     */
    fun populateGeofenceList(lat: Double, lng: Double,id:String) {
        mGeofenceList.add(Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(lat, lng, 300f)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                .build())
    }


    /**
     * The speed is "0" whenever either fix is null or the helper throws. On the very first
     * callback lastLocation is still null, so the !! throws, the exception is caught and "0" is
     * broadcast.
     */
    fun calculateCurrentSpeed() {
        var speed = "0"
        try {
            speed = LocationHelper().calculateSpeed(myLocation!!, lastLocation!!)
        } catch (ex: Exception) {
        }

        val intentBC = Intent(Constants().LOCAL_PRODCAST_RECIEVER_UpdateCurrentSpeed)
        intentBC.putExtra("currentSpeed", speed)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentBC)

    }

    /**
     * Does nothing at all without ACCESS_FINE_LOCATION. In that case there are no updates and no
     * broadcasts, and locationManager stays uninitialized.
     */
    @SuppressLint("MissingPermission")
    private fun updateLocationUI() {
        if (ContextCompat.checkSelfPermission(this@UpdateLocationService, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            //locationManager
            locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

            //location request
            mLocationRequest = LocationRequest()
            // Intervals of 0 and a displacement of 0 ask for fixes as often as the provider can
            // deliver them, at high-accuracy priority.
            mLocationRequest.setInterval(0)
            mLocationRequest.setFastestInterval(0)
            mLocationRequest.setSmallestDisplacement(0f)
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            // request for first time
            LocationServices.getFusedLocationProviderClient(this@UpdateLocationService)
                    .lastLocation
                    .addOnSuccessListener(object : OnSuccessListener<Location> {
                        // A null last location only tells listeners that there is no position yet.
                        // Only the non-null path fills lastLocation and registers the nearby-place
                        // geofences, so a service that starts with no cached fix never adds
                        // geofences on this path.
                        override fun onSuccess(currentLocation: Location?) {
                            if (currentLocation != null) {
                                myLocation = currentLocation
                                val intentBC = Intent(Constants().LOCAL_PRODCAST_RECIEVER_UpdateMapAndMyMarker)
                                intentBC.putExtra("isMyLocationNull", false)
                                intentBC.putExtra("myLocation", myLocation)
                                LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(intentBC)

                                val streetName = getAddressTextUsingLocation(myLocation!!.getLatitude(), myLocation!!.getLongitude())
                                with(Intent(Constants().LOCAL_PRODCAST_RECIEVER_UpdatePlaceNameSpeed))
                                {
                                    putExtra("streetName", streetName)
                                    putExtra("speedLimit", speedLimit)
                                    LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(this)
                                }

                                calculateCurrentSpeed()
                                lastLocation = currentLocation
                                startHandlerForPlacesNearby()

                            } else {
                                // location is null
                                myLocation = null
                                val intentBC = Intent(Constants().LOCAL_PRODCAST_RECIEVER_UpdateMapAndMyMarker)
                                intentBC.putExtra("isMyLocationNull", true)
                                LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(intentBC)
                            }

                        }
                    })
            // request location updates, with the same callback each time so that a repeated call
            // replaces the earlier request
            LocationServices.getFusedLocationProviderClient(this@UpdateLocationService).requestLocationUpdates(mLocationRequest, locationCallback, null)

            // Checked right after updates are requested. If the GPS provider is off, the activity
            // receives status "2" with the request so that it can act on it, the same message the
            // receiver forwards.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                // update Activity
                val intentBC1 = Intent(Constants().LOCAL_PRODCAST_RECIEVER_GPSStatus_ChangedActivity)
                intentBC1.putExtra("GPSStatus", "2")
                intentBC1.putExtra("mLocationRequest", mLocationRequest)
                LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(intentBC1)

            }
        }

    }

    /**
     * Takes the first geocoder result's thoroughfare, falling back to its first address line. Any
     * failure, including an empty result list that makes index 0 throw, gives the unknown string.
     * For example, two fixes on the same street start one lookup, but an unknown between them
     * resets lastStreetName, so the next street starts a new lookup.
     */
    fun getAddressTextUsingLocation(lat: Double, lng: Double): String {
        try {
            val geocoder = Geocoder(this, Locale.getDefault())
            var addresses: List<Address> = geocoder.getFromLocation(lat, lng, 1)!!

            var address: String = if (addresses[0].getThoroughfare() != null) addresses[0].getThoroughfare() else addresses[0].getAddressLine(0)

            var finalString = StringBuilder()
            finalString.append("$address")

            if (finalString.toString().compareTo(lastStreetName) != 0) {
                lastStreetName = finalString.toString()
                RoadSpeedHelper(object : RoadSpeedHelper.OnGetSpeed {
                    override fun onGetSpeed(speed: String, streetname: String) {
                        try {
                            // A non-numeric reply leaves speedLimit unchanged, yet the broadcast
                            // below is still sent with the street name that the helper returned.
                            speedLimit = speed.toInt()
                        } catch (ex: Exception) {
                        }
                        with(Intent(Constants().LOCAL_PRODCAST_RECIEVER_UpdatePlaceNameSpeed))
                        {
                            putExtra("streetName", streetname)
                            putExtra("speedLimit", speedLimit)
                            LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(this)
                        }
                    }
                }).getSpeedUsingOpenStreetMap(lat, lng, lastStreetName)
            }
            return finalString.toString()
        } catch (ex: Exception) {
            lastStreetName = getString(R.string.unknown)
            return getString(R.string.unknown)
        }
    }

    /**
     * Runs showPlacesNearbyOnMap once, directly and without delay.
     */
    fun startHandlerForPlacesNearby() {
        showPlacesNearbyOnMap()
    }

    /**
     * Does nothing while myLocation is null or when there are no place types. Otherwise every
     * place of every type is stamped with its type name, added as a geofence and collected for the
     * markers broadcast.
     */
    fun showPlacesNearbyOnMap() {
        if (myLocation != null) {
            if (parentResponseModel!!.types != null && !parentResponseModel!!.types.isEmpty()) {
                nearByPlaces = ArrayList<PlaceModel>()

                for (typeModell in parentResponseModel!!.types) {

                    if (typeModell.places != null && !typeModell.places.isEmpty()) {

                        for (placeModell in typeModell.places) {
                            var lat = 0.0
                            var lng = 0.0
                            // Any parse failure gives the coordinates (0.0, 0.0). If lat parses
                            // but long throws, the catch resets lat, and lng was never assigned,
                            // so it keeps its initial 0.0.
                            try {
                                lat = placeModell.lat.toDouble()
                                lng = placeModell.`long`.toDouble()
                            } catch (ex: Exception) {
                                lat = 0.0
                            }

                            placeModell.type_name = typeModell.name
                            populateGeofenceList(lat, lng,placeModell.id!!)
                            nearByPlaces.add(placeModell)

                        }

                    }
                }
                // Geofences are added only while the fine-location permission is held. The
                // listeners do not act on the result, and the markers broadcast below is sent
                // either way.
                if (ContextCompat.checkSelfPermission(this@UpdateLocationService, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    geofencingClient.addGeofences(geofencingRequest, geofencePendingIntent)
                        .addOnCompleteListener(object : OnCompleteListener<Void?> {
                            override fun onComplete(task: Task<Void?>) {
                                task.isSuccessful()
                            }
                        })
                        .addOnSuccessListener(object  :OnSuccessListener<Void?>{
                            override fun onSuccess(p0: Void?) {
                            }
                        })
                        .addOnFailureListener(object :OnFailureListener{
                            override fun onFailure(p0: Exception) {
                            }
                        })

                val intentBC = Intent(Constants().LOCAL_PRODCAST_RECIEVER_UpdateNearPlacesMarkers)
                intentBC.putExtra("myLocation", myLocation)
                intentBC.putExtra("nearByPlaces", nearByPlaces)
                LocalBroadcastManager.getInstance(this@UpdateLocationService).sendBroadcast(intentBC)
            }

        }

    }


    /**
     * The client is disconnected only if it is connected. The timer is cancelled through a safe
     * call because the field is nullable.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient!!.isConnected())
                mGoogleApiClient!!.disconnect()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(GPSStatusChangedBroadCastReceiver)
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback)
        timerPlacesNearby?.cancel()
    }

}
