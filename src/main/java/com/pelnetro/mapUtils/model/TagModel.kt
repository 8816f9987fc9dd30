/*
 * Serializable set of string tags for one element, such as highway, maxspeed and lanes.
 */
package com.pelnetro.mapUtils.model

import java.io.Serializable

class TagModel : Serializable{
    lateinit var highway: String
    /**
     * Held as a String, so a reader must parse any number itself.
     */
    lateinit var maxspeed:String
    lateinit var layer:String
    lateinit var oneway:String
    lateinit var lanes:String
    lateinit var ref:String
}
