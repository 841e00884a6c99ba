/*
 * Realm row holding a login result's four nullable string fields.
 */
package net.beltavo.hnievent.model

import io.realm.RealmObject

open class Data_login : RealmObject() {
    var ci: String? = null
    var cn: String? = null
    var token: String? = null
    var sessions: String? = null
}
