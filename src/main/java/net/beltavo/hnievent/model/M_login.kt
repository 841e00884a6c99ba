/*
 * Gson shape of a login answer; its result is nullable.
 */
package net.beltavo.hnievent.model

data class M_login(val code: String?, val msg: String?, val result: Result_login?)

data class Result_login(val ci: String?, val cn: String?, val token: String?, val sessions: String?)
