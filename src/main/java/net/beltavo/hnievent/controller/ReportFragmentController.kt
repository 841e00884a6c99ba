/*
 * Base fragment that looks up the first stored Data_event whose ecode equals the given one, or
 * null when none matches.
 */
package net.beltavo.hnievent.controller

import androidx.fragment.app.Fragment

import io.realm.Realm

import net.beltavo.hnievent.model.Data_event

open class ReportFragmentController : Fragment() {

    fun getDataEvent(ecode: String?): Data_event? {
        val realm = Realm.getDefaultInstance()
        val event = realm.where(Data_event::class.java).equalTo("ecode", ecode).findFirst()
        realm.close()
        return event
    }
}
