/*
 * Base activity for the login screen: each call adds one Data_login row to the default Realm in
 * its own transaction.
 */
package net.beltavo.hnievent.controller

import androidx.appcompat.app.AppCompatActivity

import io.realm.Realm

import net.beltavo.hnievent.model.Data_login

open class LoginActivityController : AppCompatActivity() {

    fun insertLoginData(data_login: Data_login) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction { it.insert(data_login) }
        realm.close()
    }
}
