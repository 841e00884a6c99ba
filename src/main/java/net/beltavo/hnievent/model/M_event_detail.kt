/*
 * Gson shape of one event's detail, reusing Result_event as its result.
 */
package net.beltavo.hnievent.model

data class M_event_detail(val code: String?, val msg: String?, val result: Result_event)
