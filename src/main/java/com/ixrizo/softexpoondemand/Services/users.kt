package com.ixrizo.softexpoondemand.Services

/**
 * One record under "users", as signup_fragment writes it; MainActivity fills it from a snapshot
 * with getValue(users::class.java). Every field is kept as the string stored.
 */
class users {
    /**
     * Latitudes and longitudes stay strings because a record that isn't sharing holds "No" in them
     * instead of a number.
     */
    private var uid: String? = null
    private var phone: String? = null
    private var share: String? = null
    private var type: String? = null
    private var latitudes: String? = null
    private var longitudes: String? = null

    fun getuid(): String? = uid
    fun getphone(): String? = phone
    fun getshare(): String? = share
    fun gettype(): String? = type
    fun getlatitudes(): String? = latitudes
    fun getlongitudes(): String? = longitudes
}
