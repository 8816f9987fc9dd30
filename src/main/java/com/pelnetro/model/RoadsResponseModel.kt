/*
 * Extends ParentResponseModel with a lateinit list of roads that must be set before it is read.
 */
package com.pelnetro.model

import java.util.ArrayList

class RoadsResponseModel : ParentResponseModel() {
    lateinit var roads: ArrayList<RoadModel>
}
