/*
 * Realm row for one province: nullable id and desc.
 */
package net.beltavo.hnievent.model

import io.realm.RealmObject

open class Data_province : RealmObject() {
    var id: String? = null
    var desc: String? = null
}
