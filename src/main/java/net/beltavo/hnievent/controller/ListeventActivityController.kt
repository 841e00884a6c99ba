/*
 * Base activity that gives ListeventActivity a Realm write: the delete and the insert run in one
 * transaction on the default Realm, so readers never see the table half replaced.
 */
package net.beltavo.hnievent.controller

import androidx.appcompat.app.AppCompatActivity

import io.realm.Realm

import net.beltavo.hnievent.model.Data_event

open class ListeventActivityController : AppCompatActivity() {

    /**
     * Replaces the stored events with the organiser's current ones.
     */
    fun insertDataEvent(data_event: List<Data_event>) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.delete(Data_event::class.java)
            it.insert(data_event)
        }
        realm.close()
    }
}
