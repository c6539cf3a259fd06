package ir.calrato.omidiptv.data

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import org.json.JSONObject

/**
 * A request answered by a JSON object. The params go as a form body (for the methods Volley sends
 * a body with) and the headers are sent as given. An empty answer gives an empty object.
 */
class MyJsonObjectRequest(
    method: Int,
    url: String,
    private val params: Map<String, String>?,
    private val headers: Map<String, String>,
    private val listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : Request<JSONObject>(method, url, errorListener) {

    override fun getParams(): Map<String, String>? = params

    override fun getHeaders(): Map<String, String> = headers

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        return try {
            val json = String(response.data, charset(HttpHeaderParser.parseCharset(response.headers, "utf-8")))
            Response.success(
                if (json.isBlank()) JSONObject() else JSONObject(json),
                HttpHeaderParser.parseCacheHeaders(response)
            )
        } catch (e: Exception) {
            // A bad charset or a body that isn't a JSON object
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: JSONObject) {
        listener.onResponse(response)
    }
}
