/*
 * Serializable alarm record: a name and sound, each also in _ar and _en fields, plus type and
 * timestamps.
 */
package com.pelnetro.model

class AlarmModel  :java.io.Serializable{
    lateinit var id: String
    lateinit var name: String
    lateinit var type: String
    lateinit var sound: String
    lateinit var created_at: String
    lateinit var updated_at: String
    /**
     * Each field here is lateinit, so reading it before assignment throws.
     */
    lateinit var deleted_at: String
    lateinit var name_ar: String
    lateinit var name_en: String
    lateinit var sound_ar: String
    lateinit var sound_en: String

}
