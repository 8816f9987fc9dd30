/*
 * Groups fixed codes: integer request codes for activity results, and string codes for push
 * notification types, local broadcast names, login types, place types and alarm types. Every entry
 * is a mutable instance property, so callers read them through an instance of the class, and each
 * instance holds its own copy that can be reassigned.
 */
package com.pelnetro.util

class Constants {

    var RequestCodeLoginActivity = 101
    var RequestCodeSignUpActivity = 102
    var requestCodeLoginGoogleActivity = 103
    var RequestCodeOrderDetailsActivity = 104
    var RequestCodeMyOrdersActivity = 120
    var RequestCodeCartNextActivity = 106
    var RequestCodeProfileActivity = 107
    var requestCodeAddNewPlace = 108
    var RequestCodeACCEPT_PAYMENT = 109

    /**
     * These are compared as strings, so a payload type of "5" selects order status, and no entry
     * here uses "4".
     */
    var PUSH_NOTIFICATION_TYPE_Parayer_Time = "1"
    var PUSH_NOTIFICATION_TYPE_AD_CATEGORY = "2"
    var PUSH_NOTIFICATION_TYPE_AD_URL = "3"
    var PUSH_NOTIFICATION_TYPE_ORDER_STATUS = "5"
    var PUSH_NOTIFICATION_TYPE_Ticket = "6"

    var LOCAL_PRODCAST_RECIEVER_GPSStatus_Changed = "GPSStatusChanged"
    var LOCAL_PRODCAST_RECIEVER_GPSStatus_ChangedActivity = "GPSStatusChangedActivity"
    var LOCAL_PRODCAST_RECIEVER_UpdateMapAndMyMarker = "UpdateMapAndMyMarker"
    var LOCAL_PRODCAST_RECIEVER_UpdateNearPlacesMarkers = "UpdateNearPlacesMarkers"
    var LOCAL_PRODCAST_RECIEVER_UpdatePlaceNameSpeed = "UpdatePlaceNameSpeed"
    var LOCAL_PRODCAST_RECIEVER_UpdateCurrentSpeed = "UpdateCurrentSpeed"
    var LOCAL_PRODCAST_RECIEVER_InitGoogleMap = "InitGoogleMap"
    var LOCAL_PRODCAST_RECIEVER_NearPlace = "NearPlace"

    var loginTypeSocial = "Social"
    var loginTypeEmail = "Email"

    /**
     * Place and alarm codes overlap, so a value only means something within its own group: "3" is
     * PlaceTypeMarket here but AlarmTypeSaher below.
     */
    var PlaceTypeSaher = "1"
    var PlaceTypeTaxi = "2"
    var PlaceTypeMarket = "3"
    var PlaceTypeHospital = "4"

    var AlarmTypeSpeed = "1"
    var AlarmTypeBeforeSpeed = "2"
    var AlarmTypeSaher = "3"
    var AlarmTypeHospital = "4"
    var AlarmTypeMarket = "5"
    var AlarmTypeSeatBelt = "8"
    var AlarmTypeTaxiLocation = "9"
}
