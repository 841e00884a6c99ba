/*
 * Stand-in for stetho-realm's RealmInspectorModulesProvider, which no registry serves here: it
 * hands on to Stetho's default inspector modules (the Realm stand-in has no tables to show).
 */
package com.uphyca.stetho_realm

import android.content.Context

import com.facebook.stetho.InspectorModulesProvider
import com.facebook.stetho.Stetho

object RealmInspectorModulesProvider {

    fun builder(context: Context): Builder = Builder(context)

    class Builder(private val context: Context) {
        fun withDeleteIfMigrationNeeded(deleteIfMigrationNeeded: Boolean): Builder = this

        fun withMetaTables(): Builder = this

        fun withLimit(limit: Long): Builder = this

        fun build(): InspectorModulesProvider = Stetho.defaultInspectorModulesProvider(context)
    }
}
