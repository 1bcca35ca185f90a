/*
 * Sends an HTTP request whose body is a JSON string and turns the reply into an object of a given
 * class with Gson, for use on a Volley request queue. The constructors and setters fill the body
 * and params before the request is queued. When the request succeeds, parseNetworkResponse decodes
 * the bytes and maps them with Gson, and deliverResponse passes the result to the listener. When
 * it fails, parseNetworkError wraps the failure in a GsonVolleyError that holds the reply text and
 * the status code. Caching is off, and each request gets one attempt.
 */
package com.zalterel.papati.api

import android.util.Base64
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.nio.charset.Charset

class GsonRequest<T>(method: Int, url: String, private val mClazz: Class<T>,
                     private val mListener: Response.Listener<T>?, private val mErrorListener: Response.ErrorListener?) : Request<T>(method, url, mErrorListener) {

    private val mGson: Gson = Gson()
    /**
     * Starts as the text "{}", so a request built only with the primary constructor still sends a
     * JSON object as its body.
     */
    private var mBody: String? = JSONObject().toString()
    /**
     * Returned by getParams; replaced by the params constructor or by either setParams overload.
     */
    private var params: Map<String, String> = HashMap()
    private var isStringData = false

    init {
        // Turning caching off means every send reaches the network instead of being served from
        // Volley's cache.
        setShouldCache(false)
        // 80 s timeout, no retries
        setRetryPolicy(DefaultRetryPolicy(80000, 0, 0f))
    }

    /**
     * Runs after the primary constructor and its init block, so requests built this way keep the
     * same cache and retry settings.
     */
    constructor(method: Int, url: String, clazz: Class<T>, params: Map<String, String>, listener: Response.Listener<T>,
                errorListener: Response.ErrorListener, body: String) : this(method, url, clazz, listener, errorListener) {
        this.params = params
        mBody = body
    }

    constructor(method: Int, url: String, clazz: Class<T>, listener: Response.Listener<T>, errorListener: Response.ErrorListener, body: String)
            : this(method, url, clazz, listener, errorListener) {
        mBody = body
    }

    constructor(method: Int, url: String, clazz: Class<T>, listener: Response.Listener<T>, errorListener: Response.ErrorListener, isStringData: Boolean)
            : this(method, url, clazz, listener, errorListener) {
        this.isStringData = isStringData
    }

    override fun getParams(): Map<String, String>? {
        return params
    }

    override fun getBodyContentType(): String {
        return "application/json"
    }

    override fun getBody(): ByteArray? {
        return try {
            // A null body becomes an empty string, so an empty byte array is sent instead of null.
            if (mBody == null) {
                mBody = ""
            }
            mBody!!.toByteArray(charset(PROTOCOL_CHARSET))
        } catch (uee: UnsupportedEncodingException) {
            null
        }
    }

    /**
     * Builds a new map on each call with only the Authorization header; the content type comes
     * from getBodyContentType instead.
     */
    override fun getHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()
        headers["Authorization"] = "key=" + "YOUR_FCM_SERVER_KEY"
        return headers
    }

    /**
     * Base64-encodes the credentials text with NO_WRAP, so the result has no line breaks; if
     * anything throws, it logs the error and returns an empty string.
     */
    fun encodeCredentials(): String {
        var encryptedString = ""
        try {
            val credentials = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET"
            val bytes = credentials.toByteArray(Charset.forName("UTF-8"))
            encryptedString = Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.e("Kai", "encodeCredentials: ${e.message}", e)
        }

        return encryptedString
    }

    /**
     * Volley calls this with the object made by parseNetworkResponse; if there is no listener, the
     * result is dropped.
     */
    override fun deliverResponse(response: T) {
        mListener?.onResponse(response)
    }

    /**
     * Decodes the whole body as UTF-8 and maps it onto mClazz; malformed JSON becomes a
     * ParseError, which goes to the error listener.
     */
    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        return try {
            val json = String(response.data,
                    Charsets.UTF_8)
            Response.success(mGson.fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        } catch (e: JsonSyntaxException) {
            Response.error(ParseError(e))
        }

    }

    // Defaults to 500; uses the response body and status when present, or 401 for authentication failures
    override fun parseNetworkError(volleyError: VolleyError?): VolleyError {
        // For example, a 404 with body {"e":1} gives GsonVolleyError("{\"e\":1}", 404), while a
        // timeout with no response gives empty data and 500.
        var error: GsonVolleyError = GsonVolleyError("", HttpURLConnection.HTTP_INTERNAL_ERROR)
        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
            error = GsonVolleyError(String(volleyError.networkResponse.data, Charsets.UTF_8),
                    volleyError.networkResponse.statusCode)
        } else if (volleyError != null) {
            val errorMsg = volleyError.message
            // The match is case-sensitive, so a message containing "Authentication" keeps the 500
            // default.
            if (errorMsg != null && errorMsg.contains("authentication")) {
                error = GsonVolleyError("", HttpURLConnection.HTTP_UNAUTHORIZED)
            }
        }
        return error
    }

    /**
     * Both fields are mutable, so error handlers can read or change the reply text and the status
     * code.
     */
    class GsonVolleyError(var data: String, var statusCode: Int) : VolleyError() {
        companion object {
            private val serialVersionUID = -2796744972636583137L
        }
    }

    fun setParams(params: HashMap<String, String>) {
        this.params = params
    }

    fun setParams(params: Map<String, String>) {
        this.params = params
    }

    fun setJsonBody(body: JSONObject) {
        // The JSON is turned into text here, so later changes to the JSONObject do not reach the
        // body.
        mBody = body.toString()
    }

    fun setBody(body: String) {
        mBody = body
    }

    private fun handleError(error: VolleyError) {
        mErrorListener?.onErrorResponse(error)
    }

    companion object {
        private val PROTOCOL_CHARSET = "UTF-8"
        val STATUS_CODE_TAG = "StatusCode"
    }

}
