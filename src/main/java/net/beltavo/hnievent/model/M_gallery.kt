/*
 * Gson shape of an event's gallery: storage_id and image per entry.
 */
package net.beltavo.hnievent.model

data class M_gallery(val code: String?, val msg: String?, val result: ArrayList<Result_gallery>)

data class Result_gallery(val storage_id: String?, val image: String?)
