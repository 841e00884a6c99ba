/*
 * Realm row for one event category: nullable id and desc.
 */
package net.beltavo.hnievent.model

import io.realm.RealmObject

open class Data_event_category : RealmObject() {
    var id: String? = null
    var desc: String? = null
}
