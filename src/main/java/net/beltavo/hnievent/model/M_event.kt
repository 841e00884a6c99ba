/*
 * Gson shape of an event list answer. Result_event also serves as the detail answer's result, and
 * ListeventActivity stores only five of its fields.
 */
package net.beltavo.hnievent.model

data class M_event(val code: String?, val msg: String?, val result: ArrayList<Result_event>)

data class Result_event(
    val ecode: String,
    val title: String?,
    val ds: String?,
    val location: String?,
    val location_city: String?,
    val location_province: String?,
    val category: String?,
    val description: String?,
    val koordinat: String,
    val image: String?
)
