/*
 * Loads the public event list once in onCreate and shows it with ListeventmemberAdapter. The rows
 * hold the Result_event objects straight from the answer, with no local storage. A tap passes the
 * row's title and ecode to DetaileventmemberActivity as intent extras. The single menu item leads
 * to LoginActivity.
 */
package net.beltavo.hnievent.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import net.beltavo.hnievent.R
import net.beltavo.hnievent.adapter.ListeventmemberAdapter
import net.beltavo.hnievent.model.M_event
import net.beltavo.hnievent.model.Result_event
import net.beltavo.hnievent.utils.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The public event list. A tap opens the event's detail; the menu opens the organiser's login.
 */
class ListeventmemberActivity : AppCompatActivity() {
    /**
     * Kept as a field, unlike in ListeventActivity, because the adapter is attached inside the
     * network callback and not in onCreate.
     */
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter_event: ListeventmemberAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_listeventmember)
        supportActionBar!!.title = "Daftar Event"

        recyclerView = findViewById(R.id.rv_event_member)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter_event = ListeventmemberAdapter(this)
        adapter_event.setOnItemClickCallback(object : ListeventmemberAdapter.OnItemClickCallback {
            override fun onItemClick(data: Result_event) {
                val intent = Intent(this@ListeventmemberActivity, DetaileventmemberActivity::class.java)
                intent.putExtra("title", data.title)
                intent.putExtra("ecode", data.ecode)
                startActivity(intent)
            }
        })
        getEvent()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add("Login").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return true
    }

    /**
     * Every selection opens the login, whatever the item. The menu has only one item, added
     * without an id, so its id is 0.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        startActivity(Intent(this, LoginActivity::class.java))
        return true
    }

    fun getEvent() {
        ApiService.create().getEvent().enqueue(object : Callback<M_event> {
            override fun onFailure(call: Call<M_event>, t: Throwable) {
                Log.e("ERROR", t.toString())
                Toast.makeText(this@ListeventmemberActivity, "Gagal mengambil data!", Toast.LENGTH_SHORT).show()
            }

            // Runs on the main thread. A non-2xx status does nothing, and the list then never gets
            // an adapter.
            override fun onResponse(call: Call<M_event>, response: Response<M_event>) {
                if (response.isSuccessful) {
                    val data = response.body()!!
                    // Only "000" is success; otherwise the server's msg is shown and the list
                    // stays without an adapter.
                    if (data.code == "000") {
                        // The adapter is attached once it has a list, as its lateinit list needs.
                        adapter_event.setDataList(data.result)
                        recyclerView.adapter = adapter_event
                    } else {
                        Toast.makeText(this@ListeventmemberActivity, data.msg, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }
}
