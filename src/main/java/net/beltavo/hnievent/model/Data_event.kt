/*
 * Realm row for one organiser event: five fields copied from Result_event, looked up by ecode.
 */
package net.beltavo.hnievent.model

import io.realm.RealmObject

open class Data_event : RealmObject() {
    var ecode: String? = null
    var title: String? = null
    var ds: String? = null
    var location: String? = null
    var image: String? = null
}
