/*
 * Holds a user's id, name, email and API token as text.
 */
package com.pelnetro.model

import java.io.Serializable

class UserModel : Serializable
{
    lateinit var id:String
    lateinit var name:String
    lateinit var email:String
    lateinit var api_token:String
}
