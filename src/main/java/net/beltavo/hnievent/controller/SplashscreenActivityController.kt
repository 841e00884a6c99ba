/*
 * Base activity with Realm writes on the default instance. deleteAllDataeventCategory empties the
 * category table. Each insert method adds exactly one row per call in its own transaction, so
 * storing a list costs one transaction per item.
 */
package net.beltavo.hnievent.controller

import androidx.appcompat.app.AppCompatActivity

import io.realm.Realm

import net.beltavo.hnievent.model.Data_event_category
import net.beltavo.hnievent.model.Data_province

open class SplashscreenActivityController : AppCompatActivity() {

    fun deleteAllDataeventCategory() {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.delete(Data_event_category::class.java) }
        realm.close()
    }

    fun insertEventCategory(data_event_category: Data_event_category) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.insert(data_event_category) }
        realm.close()
    }

    fun insertProvince(data_province: Data_province) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.insert(data_province) }
        realm.close()
    }
}
