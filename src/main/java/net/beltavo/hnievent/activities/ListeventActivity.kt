/*
 * Fetches the logged-in organiser's events and copies each into a Realm Data_event. The copies go
 * first to insertDataEvent, inherited from ListeventActivityController, and then to the adapter.
 * The customer id is read from GlobalUtils. A tap writes the row's ecode into GlobalUtils before
 * DetaileventActivity starts, because the intent carries no extras.
 */
package net.beltavo.hnievent.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.beltavo.hnievent.R
import net.beltavo.hnievent.adapter.ListeventAdapter
import net.beltavo.hnievent.controller.ListeventActivityController
import net.beltavo.hnievent.model.Data_event
import net.beltavo.hnievent.model.M_event
import net.beltavo.hnievent.utils.ApiService
import net.beltavo.hnievent.utils.GlobalUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The logged-in organiser's events, kept in the local store for the report screen. A tap stores
 * the event code and opens the event's participants and report.
 */
class ListeventActivity : ListeventActivityController() {
    private lateinit var adapter_event: ListeventAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listevent)
        supportActionBar!!.title = "Event Saya"

        val recyclerView = findViewById<RecyclerView>(R.id.rv_event)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter_event = ListeventAdapter(this)
        adapter_event.setOnItemClickCallback(object : ListeventAdapter.OnItemClickCallback {
            override fun onItemClick(data: Data_event) {
                // apply updates the in-memory preferences at once, so the next screen can already
                // read the new code.
                GlobalUtils.setCodeEvent(this@ListeventActivity, data.ecode)
                startActivity(Intent(this@ListeventActivity, DetaileventActivity::class.java))
            }
        })
        recyclerView.adapter = adapter_event
        // Rows appear only after the asynchronous callback below sets the list; nothing is read
        // back from the Realm store here.
        getEvent()
    }

    fun getEvent() {
        // Needs a customer id stored by a login; without one, the !! stops here before any request
        // is sent.
        val ci = GlobalUtils.getLoginCustomeridByContext(this)
        ApiService.create().getEventOrganizer(ci!!).enqueue(object : Callback<M_event> {
            override fun onFailure(call: Call<M_event>, t: Throwable) {
                Log.e("ERROR", t.toString())
                Toast.makeText(this@ListeventActivity, "Gagal mengambil data!", Toast.LENGTH_SHORT).show()
            }

            override fun onResponse(call: Call<M_event>, response: Response<M_event>) {
                // A non-2xx status falls through with no message and leaves the list as it was.
                if (response.isSuccessful) {
                    val data = response.body()!!
                    // Only the code "000" counts as success; any other code shows the server's msg
                    // instead.
                    if (data.code == "000") {
                        // Data_event is a RealmObject, so each Result_event becomes a new
                        // unmanaged copy of five fields; location_city, location_province,
                        // category, description and koordinat are dropped. Three events from the
                        // server become three stored rows.
                        val data_event = data.result.map {
                            val event = Data_event()
                            event.ecode = it.ecode
                            event.title = it.title
                            event.ds = it.ds
                            event.location = it.location
                            event.image = it.image
                            event
                        }
                        // Replaces every stored event, so an answer with no events leaves the
                        // store empty.
                        insertDataEvent(data_event)
                        adapter_event.setDataList(data_event)
                    } else {
                        Toast.makeText(this@ListeventActivity, data.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }
}
