/*
 * Bare code and msg answer returned by the report and gallery write calls.
 */
package net.beltavo.hnievent.model

data class M_response(val code: String?, val msg: String?)
