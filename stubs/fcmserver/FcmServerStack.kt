// Stand-in for the FCM send endpoint (a server, not rebuilt): a Volley BaseHttpStack that a run or
// test installs as the stack of the app's request queue. It checks the posted JSON as the endpoint
// does, answers 200 {"message_id": n} or 400 {"error": ...}, and keeps each accepted message
// (topic, data) as the child's phone would receive it.
package fcmserver

import com.android.volley.Header
import com.android.volley.Request
import com.android.volley.toolbox.BaseHttpStack
import com.android.volley.toolbox.HttpResponse
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject

class FcmServerStack : BaseHttpStack() {
    class Message(val topic: String, val data: Map<String, String>)

    val messages: MutableList<Message> = java.util.Collections.synchronizedList(ArrayList())

    override fun executeRequest(request: Request<*>, additionalHeaders: Map<String, String>): HttpResponse {
        val error = try {
            accept(request)
        } catch (e: Exception) {
            "InvalidRequest: ${e.message}"
        }
        val body = if (error == null) JSONObject().put("message_id", messages.size.toLong()) else JSONObject().put("error", error)
        val headers = listOf(Header("Content-Type", "application/json"))
        return HttpResponse(if (error == null) 200 else 400, headers, body.toString().toByteArray())
    }

    private fun accept(request: Request<*>): String? {
        val key = request.headers["Authorization"]
        if (key == null || !key.startsWith("key=") || key.length == 4) return "MissingAuthorization"
        val json = JSONObject(String(request.body ?: ByteArray(0)))
        val topic = json.optString("to").removePrefix("/topics/")
        if (!json.optString("to").startsWith("/topics/") || !FirebaseMessaging.TOPIC.matches(topic)) return "InvalidTopic"
        val data = json.optJSONObject("data") ?: return "MissingData"
        messages.add(Message(topic, data.keys().asSequence().associateWith { data.get(it).toString() }))
        return null
    }
}
