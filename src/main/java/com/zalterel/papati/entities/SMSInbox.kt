package com.zalterel.papati.entities

import java.io.Serializable

/**
 * Serializable so an instance can be passed whole in a Bundle or Intent extra; every field is a
 * nullable string.
 */
class SMSInbox : Serializable {
    var id: String? = null
    var address: String? = null
    /**
     * msg data
     *
     * @return String
     */
    var msg: String? = null
    /**
     * readState data
     *
     * @return String
     */
    var readState: String? = null
    /**
     * time data
     *
     * @return String
     */
    var time: String? = null

    companion object {
        /**
         * Fixed version id keeps serialized copies readable after fields change.
         */
        private const val serialVersionUID = 3202749165349635087L
    }
}
