/*
 * A mutable user record whose fields start as zero and empty strings until set.
 */
package ir.calrato.omidiptv.models

class User {
    var id: Long = 0
    var type: String = ""
    var name: String = ""
    var username: String = ""
    var email: String = ""
    var phone: String = ""
}
