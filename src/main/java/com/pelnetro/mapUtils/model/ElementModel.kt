/*
 * Serializable record of one element: its id, type and TagModel tags.
 */
package com.pelnetro.mapUtils.model

import java.io.Serializable

class ElementModel : Serializable{
    lateinit var id: String
    lateinit var type:String
    lateinit var tags:TagModel
}
