/*
 * Sets up the app-wide default Realm database at startup and registers Stetho so that database can
 * be browsed from its inspector.
 */
package net.beltavo.hnievent

import android.app.Application

import com.facebook.stetho.Stetho
import com.uphyca.stetho_realm.RealmInspectorModulesProvider

import io.realm.Realm
import io.realm.RealmConfiguration

class App : Application() {
    private val TAG = App::class.java.simpleName

    override fun onCreate() {
        super.onCreate()
        // Realm.init has to run before any RealmConfiguration is built or any Realm is opened.
        Realm.init(this)

        // With deleteRealmIfMigrationNeeded, a schema change wipes the stored data instead of
        // migrating it; the schema version stays at 0.
        val realmConfiguration = RealmConfiguration.Builder()
            .name("hnievent.realm")
            .schemaVersion(0)
            .deleteRealmIfMigrationNeeded()
            .build()

        Realm.setDefaultConfiguration(realmConfiguration)

        Stetho.initialize(
            Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(
                    RealmInspectorModulesProvider.builder(this)
                        .withDeleteIfMigrationNeeded(true)
                        .withMetaTables()
                        .withLimit(10000)
                        .build()
                )
                .build()
        )
    }
}
