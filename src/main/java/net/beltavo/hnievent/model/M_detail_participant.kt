/*
 * Gson shape of one participant's detail answer: its scan entries and its room.
 */
package net.beltavo.hnievent.model

data class M_detail_participant(val code: String?, val msg: String?, val scan: ArrayList<Result_scan>, val room: Result_room)

data class Result_scan(val date: String?, val no: String?)

data class Result_room(val room_number: String)
