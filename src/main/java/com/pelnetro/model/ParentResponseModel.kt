/*
 * Open, Serializable base for responses, carrying token, action, error, user, settings, types and
 * alarm categories, which subclasses inherit.
 */
package com.pelnetro.model

open class ParentResponseModel : java.io.Serializable{
    lateinit var token: String
    lateinit var action: String
    lateinit var error: String
    lateinit var one_signal_token:String
    lateinit var user: UserModel
    lateinit var settings:SettingModel
    lateinit var types: ArrayList<TypeModel>
    lateinit var alarms: ArrayList<CategoryAlarmModel>
}
