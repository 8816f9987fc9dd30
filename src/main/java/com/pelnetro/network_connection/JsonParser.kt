/*
 * Converts JSON strings into several response models with Gson, and one model back to JSON. Each
 * method builds a fresh Gson instance. Every method catches any exception, prints its stack trace
 * and returns null instead of throwing, so callers must handle a null result for bad input.
 */
package com.pelnetro.network_connection

import com.pelnetro.mapUtils.model.OpenStreetSpeedResponseModel
import com.pelnetro.model.ParentResponseModel
import com.pelnetro.model.PushNotificationModel
import com.pelnetro.model.RoadsResponseModel
import com.pelnetro.model.SpeedLimitResponseModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class JsonParser {

    fun getParentResponseModel(response: String?): ParentResponseModel? {
        try {
            // The anonymous TypeToken subclass captures the target type at runtime; Gson itself
            // returns null for a null or empty string without throwing.
            return  Gson().fromJson<ParentResponseModel>(
                response,
                object : TypeToken<ParentResponseModel>() {

                }.type
            )

        } catch (e: Exception) {
            // Reached for malformed JSON and for fields whose JSON types do not match the model.
            e.printStackTrace()
            return null
        }
    }
    /**
     * Returns null only when Gson throws while serialising; the exception is printed, not
     * rethrown.
     */
    fun ConvertParentResponseModelToJson(parentResponseModel: ParentResponseModel):String?{
        try {

            return  Gson().toJson(parentResponseModel)

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return  null
    }

    fun getPushNotificationModel(response: String?): PushNotificationModel? {
        try {
            return  Gson().fromJson<PushNotificationModel>(
                response,
                object : TypeToken<PushNotificationModel>() {

                }.type
            )

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    fun getOpenStreetSpeedResponseModel(response: String?): OpenStreetSpeedResponseModel? {
        try {
            return  Gson().fromJson<OpenStreetSpeedResponseModel>(
                response,
                object : TypeToken<OpenStreetSpeedResponseModel>() {

                }.type
            )

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    fun getRoadsResponseModel(response: String?): RoadsResponseModel? {
        try {
            return  Gson().fromJson<RoadsResponseModel>(
                response,
                object : TypeToken<RoadsResponseModel>() {

                }.type
            )

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    fun getSpeedLimitResponseModel(response: String?): SpeedLimitResponseModel? {
        try {
            return  Gson().fromJson<SpeedLimitResponseModel>(
                response,
                object : TypeToken<SpeedLimitResponseModel>() {

                }.type
            )

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }




}
