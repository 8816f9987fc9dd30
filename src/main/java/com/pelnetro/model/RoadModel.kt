/*
 * A serializable road record of lateinit strings, with speed also held as text.
 */
package com.pelnetro.model

import java.io.Serializable

class RoadModel : Serializable {
    lateinit var id: String
    lateinit var name: String
    lateinit var speed: String
    lateinit var name_ar: String
    lateinit var name_en: String
}
