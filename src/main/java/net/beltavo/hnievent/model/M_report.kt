/*
 * Gson shape of an event's report: guest and note strings.
 */
package net.beltavo.hnievent.model

data class M_report(val code: String?, val msg: String?, val result: Result_report)

data class Result_report(val guest: String?, val note: String?)
