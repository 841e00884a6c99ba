/*
 * Gson shape of the category list; its result may be null.
 */
package net.beltavo.hnievent.model

data class M_event_category(val code: String?, val msg: String?, val result: ArrayList<Result_event_category>?)

data class Result_event_category(val id: String?, val desc: String?)
