/*
 * Describes a type with localized names, timestamps and its places.
 */
package com.pelnetro.model

import java.io.Serializable

class TypeModel : Serializable
{
    lateinit var id:String
    lateinit var name:String
    lateinit var name_en:String
    lateinit var name_ar:String
    lateinit var updated_at:String
    lateinit var created_at:String
    lateinit var deleted_at:String
    // Lateinit, so reading it before assignment throws.
    lateinit var places:ArrayList<PlaceModel>
}
