/*
 * Serializable category that groups a list of AlarmModel entries under one name, with _ar and _en
 * names and timestamps.
 */
package com.pelnetro.model

class CategoryAlarmModel  :java.io.Serializable{
    lateinit var id: String
    lateinit var name: String
    lateinit var created_at: String
    lateinit var updated_at: String
    lateinit var deleted_at: String
    lateinit var name_ar: String
    lateinit var name_en: String
    lateinit var alarms: ArrayList<AlarmModel>
}
