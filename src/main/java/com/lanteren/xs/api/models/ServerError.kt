/*
 * Holds an error returned by the server, built from JSON with Gson in parse, which fills the type
 * and errorMessage fields by name.
 */
package com.lanteren.xs.api.models

import com.google.gson.GsonBuilder

class ServerError {

    var type: String? = null
    var errorMessage: String? = null

    /**
     * Has no backing field: reading it joins type and errorMessage with ": ", and a null part
     * prints as null, while assigning it replaces only errorMessage.
     */
    var message: String?
        get() = type + ": " + errorMessage
        set(message) {
            this.errorMessage = message
        }

    override fun toString(): String {
        return "ServerError{" +
                "type='" + type + '\''.toString() +
                ", message='" + errorMessage + '\''.toString() +
                '}'.toString()
    }

    companion object {

        fun parse(json: String): ServerError {
            return GsonBuilder().create().fromJson(json, ServerError::class.java)
        }
    }
}
