/*
 * Gson shape of the province list; its result may be null.
 */
package net.beltavo.hnievent.model

data class M_province(val code: String?, val msg: String?, val result: ArrayList<Result_province>?)

data class Result_province(val id: String?, val desc: String?)
