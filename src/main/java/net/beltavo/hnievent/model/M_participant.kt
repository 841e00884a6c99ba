/*
 * Gson shape of one page of participants. total_page arrives as a string, and each row is a
 * Result_participant.
 */
package net.beltavo.hnievent.model

data class M_participant(val code: String?, val msg: String?, val total_page: String?, val result: ArrayList<Result_participant>)

data class Result_participant(val ci: String, val cn: String?, val rd: String?, val vc: String?, val avatar: String?)
