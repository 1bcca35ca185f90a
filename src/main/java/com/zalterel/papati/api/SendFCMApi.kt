/*
 * Builds topic messages and posts them to the FCM send endpoint. getJsonObject wraps a string map
 * as the "data" payload addressed to a topic, and sendFCMMessage posts that JSON through a
 * GsonRequest on the application's shared request queue, with the reply parsed into
 * SendFCMResponse.
 */
package com.zalterel.papati.api

import com.android.volley.Request
import com.android.volley.Response
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.entities.SendFCMResponse
import com.zalterel.papati.utils.PapaLog
import org.json.JSONException
import org.json.JSONObject

class SendFCMApi {
    private val pathFCM = "https://fcm.googleapis.com/fcm/send"

    fun sendFCMMessage(listener: Response.Listener<SendFCMResponse>, errorListener: Response.ErrorListener,
                       jsonObject: JSONObject) {
        val gsonRequest = GsonRequest(Request.Method.POST, pathFCM,
                SendFCMResponse::class.java, listener, errorListener)
        gsonRequest.setJsonBody(jsonObject)
        // If the application instance or its queue is null, the request is never queued and
        // neither listener is called.
        PaPaApplication.getInstance()?.requestQueue?.add(gsonRequest)

    }

    fun getJsonObject(value: HashMap<String, String>, topicName: String) : JSONObject{
        val jsonObject =  JSONObject()
        try {
            // For example, topicName "news" gives "to": "/topics/news".
            jsonObject.put("to", "/topics/" + topicName);
            jsonObject.put("data", getJSONData(value));
        } catch (je: JSONException) {
        }

        PapaLog.e("Kai", "JSon object: "+jsonObject);
        return jsonObject;
    }

    private fun getJSONData(map: HashMap<String, String>) : JSONObject {
        val jsonObject =  JSONObject()
        for (key in map.keys) {
            // Each entry becomes a string field; HashMap iteration order is not fixed, so the
            // field order can vary.
            jsonObject.put(key, map[key])
        }
        return jsonObject
    }

}
