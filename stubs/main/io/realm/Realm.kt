/*
 * Stand-in for Realm (io.realm): its core is a native library built for Android devices, which
 * can't load on the JVM. An in-memory store, one per file that a configuration names, kept for the
 * life of the process, with only the members that the app calls.
 */
package io.realm

import android.content.Context

import java.io.File

open class RealmObject

class RealmConfiguration private constructor(val name: String) {

    class Builder {
        private var name = "default.realm"

        fun name(name: String): Builder {
            this.name = name
            return this
        }

        fun schemaVersion(schemaVersion: Long): Builder = this

        fun deleteRealmIfMigrationNeeded(): Builder = this

        fun build(): RealmConfiguration = RealmConfiguration(name)
    }
}

class RealmQuery<E : RealmObject>(private val clazz: Class<E>, private var results: List<E>) {

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> {
        val field = clazz.getDeclaredField(fieldName)
        field.isAccessible = true
        results = results.filter { field.get(it) == value }
        return this
    }

    fun findFirst(): E? = results.firstOrNull()
}

class Realm private constructor(private val objects: MutableList<RealmObject>) {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    fun executeTransaction(transaction: Transaction) {
        synchronized(objects) { transaction.execute(this) }
    }

    /**
     * Unlike Realm, which throws IllegalStateException for a write outside a transaction, this
     * stub adds with no check; delete and the collection insert behave the same way.
     */
    fun insert(realmObject: RealmObject) {
        objects.add(realmObject)
    }

    fun insert(realmObjects: Collection<RealmObject>) {
        objects.addAll(realmObjects)
    }

    fun delete(clazz: Class<out RealmObject>) {
        objects.removeAll { clazz.isInstance(it) }
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        synchronized(objects) { return RealmQuery(clazz, objects.filterIsInstance(clazz)) }
    }

    /**
     * Empty here, while Realm's close releases the instance.
     */
    fun close() {}

    companion object {
        private val stores = HashMap<String, MutableList<RealmObject>>()
        private lateinit var filesDir: File
        private lateinit var defaultConfiguration: RealmConfiguration

        fun init(context: Context) {
            filesDir = context.filesDir
        }

        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        fun getDefaultInstance(): Realm {
            synchronized(stores) {
                return Realm(stores.getOrPut(File(filesDir, defaultConfiguration.name).path) { ArrayList() })
            }
        }
    }
}
