/*
 * A channel group's id and name; as a data class, equality compares both.
 */
package ir.calrato.omidiptv.models

data class IPTVChannelGroup(val id: Long, val name: String)
