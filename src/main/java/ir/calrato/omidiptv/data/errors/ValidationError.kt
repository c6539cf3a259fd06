package ir.calrato.omidiptv.data.errors

import org.json.JSONObject

/**
 * The body of a 422 answer: {"message": "...", "errors": {"field": ["...", ...], ...}}.
 */
class ValidationError(val body: String) : Exception(body) {

    /**
     * One line per field message; the general message when there are none.
     */
    fun toHumanReadableString(): String {
        val json = try { JSONObject(body) } catch (e: Exception) { return body }
        val errors = json.optJSONObject("errors")
        val lines = mutableListOf<String>()
        errors?.keys()?.forEach { key ->
            val messages = errors.optJSONArray(key)
            if (messages != null) {
                for (i in 0 until messages.length()) lines.add(messages.getString(i))
            } else {
                lines.add(errors.getString(key))
            }
        }
        if (lines.isEmpty()) lines.add(json.optString("message", body))
        return lines.joinToString("\n")
    }
}
