/*
 * Shows the participant list for the event code that GlobalUtils returns, loaded from ApiService
 * with a search text, a start of 0 and a limit held in page. Scrolling to the last fully visible
 * row raises the limit by 10 while it is below totalPage, and the whole list is fetched again from
 * start 0 with the larger limit. Editing the search text or swiping to refresh also fetches again.
 * Tapping a row loads that participant's detail and shows a dialog with its scans and room number,
 * or a toast when both are empty. onCreateView must run setListener first, because every lateinit
 * view is assigned there.
 */
package net.beltavo.hnievent.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import java.util.ArrayList
import java.util.Locale

import kotlin.properties.Delegates

import net.beltavo.hnievent.R
import net.beltavo.hnievent.adapter.AbsenAdapter
import net.beltavo.hnievent.adapter.ListparticipantAdapter
import net.beltavo.hnievent.model.M_detail_participant
import net.beltavo.hnievent.model.M_participant
import net.beltavo.hnievent.model.Result_participant
import net.beltavo.hnievent.model.Result_scan
import net.beltavo.hnievent.utils.ApiService
import net.beltavo.hnievent.utils.GlobalUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ParticipantFragment : Fragment() {
    /**
     * Delegates.notNull throws IllegalStateException if read before its first assignment; page and
     * totalPage are both first set in setListener.
     */
    private var listparticipantAdapter by Delegates.notNull<ListparticipantAdapter>()
    /**
     * page is the limit sent to the server, not a page index: it starts at 10, grows by 10 per
     * load at the end of the list, and goes back to 10 on every search edit.
     */
    private var page by Delegates.notNull<Int>()
    /**
     * Holds the server's total_page as a string, updated on every successful list response; it is
     * parsed with toInt on each end-of-list check.
     */
    private var totalPage by Delegates.notNull<String>()
    private lateinit var swipeRefreshLayoutParticipant: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var tv_no_data: TextView
    /**
     * Holds the search box length after each edit; both branches that read it send the same
     * request.
     */
    internal var textlength = 0
    private lateinit var et_search: EditText
    private lateinit var adapter_participant: ListparticipantAdapter
    private lateinit var pbParticipant: ProgressBar
    private lateinit var adapter_detail: AbsenAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_participant, container, false)
        // This cast throws ClassCastException if the host activity is not an AppCompatActivity.
        val activity = activity as AppCompatActivity
        val actionBar = activity.supportActionBar
        // Set title
        actionBar?.title = "Daftar Peserta"
        setListener(view)
        return view
    }

    fun setListener(view: View) {
        recyclerView = view.findViewById(R.id.rvPeserta)
        tv_no_data = view.findViewById(R.id.tv_no_data)
        et_search = view.findViewById(R.id.et_search)
        pbParticipant = view.findViewById(R.id.pbParticipant)

        val linearLayoutManager = LinearLayoutManager(view.context)
        recyclerView.layoutManager = linearLayoutManager
        // These start values let the first scroll check run before any response has set totalPage.
        page = 10
        totalPage = "0"

        //set swipe
        swipeRefreshLayoutParticipant = view.findViewById(R.id.swipeRefreshLayoutParticipant)
        // Clears the search box and fetches again with the current page value, which is not reset
        // here.
        swipeRefreshLayoutParticipant.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                et_search.setText("")
                getParticipant("", 0, page)
                // The swipe spinner stops at once, not when the response comes back; pbParticipant
                // shows the load instead.
                swipeRefreshLayoutParticipant.isRefreshing = false
            }
        })

        searchParticipant()
        getParticipant("", 0, page)

        // Worked example: with 10 rows, the last fully visible position is 9 and isLastPosition is
        // true; if totalPage is "25", page goes 10 to 20, then 20 to 30, then 30 < 25 fails and
        // loading stops.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rw: RecyclerView, dx: Int, dy: Int) {

                super.onScrolled(rw, dx, dy)
                val layoutManager = rw.layoutManager as LinearLayoutManager

                val countItem = layoutManager.itemCount
                val visibleItemCount = layoutManager.childCount
                val lastVisibilityPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                // With no items, itemCount is 0 and the position is -1 (NO_POSITION), so this is
                // also true on an empty list.
                val isLastPosition = countItem - 1 == lastVisibilityPosition

                Log.e("scrool", "countItem: $countItem")
                Log.e("scrool", "lastVisibilityPosition: $lastVisibilityPosition")
                Log.e("scrool", "isLastPosition: $isLastPosition")
                Log.e("scrool", "visibleItemCount: $visibleItemCount")
                Log.e("scrool", "page: $page")

                if (isLastPosition) {
                    if (page < totalPage.toInt()) {
                        page = page + 10
                        // Here the query is lowercased and trimmed, while the search watcher sends
                        // the raw text.
                        val str = et_search.text.toString()
                        val str_search = str.lowercase(Locale.getDefault()).trim()
                        getParticipant(str_search, 0, page)
                        Log.e("scroll", "page $page")
                    }
                }
            }
        })


        // The adapter is created after the first request is enqueued; the Retrofit callback runs
        // later on the main thread, so adapter_participant is set by the time onResponse reads it.
        adapter_participant = ListparticipantAdapter(view.context)
        adapter_participant.setOnItemClickCallback(object :
            ListparticipantAdapter.OnItemClickCallback {
            override fun onItemClick(data: Result_participant) {
                // ci identifies the tapped participant for the detail request, paired with the
                // stored event code.
                val ci = data.ci
                val ecode = context?.let { GlobalUtils.getCodeEvent(it) }
                detailParticipant(ecode.toString(), ci)
            }
        })
    }

    /**
     * Shows the progress bar; the !! on ecode throws if the fragment has no context or GlobalUtils
     * returns null.
     */
    private fun getParticipant(q: String, start: Int, limit: Int) {
        pbParticipant.visibility = View.VISIBLE
        val ecode = context?.let { GlobalUtils.getCodeEvent(it) }
        ApiService.create().getDataParticipant(ecode!!, q, start, limit)
            .enqueue(object : Callback<M_participant> {
                override fun onResponse(call: Call<M_participant>, response: Response<M_participant>) {
                    pbParticipant.visibility = View.GONE
                    if (response.isSuccessful()) {
                        val data = response.body()!!
                        val code = data.code!!
                        val msg = data.msg!!
                        val setdata = data.result
                        // totalPage is replaced before the code check, so even a response with
                        // another code moves the paging bound.
                        totalPage = data.total_page!!
                        // Only code "000" shows the list; any other code hides it and shows the
                        // no-data text.
                        if (code == "000") {
                            tv_no_data.visibility = View.GONE
                            recyclerView.visibility = View.VISIBLE
                            // The adapter is attached to the RecyclerView only on this branch, so
                            // the first load must run with page at 10 before a longer list can
                            // replace the shown one.
                            if (page == 10) {
                                Log.e("getParticipant", "10")
                                adapter_participant.setDataList(setdata)
                                recyclerView.adapter = adapter_participant
                                adapter_participant.notifyDataSetChanged()
                            } else {
                                Log.e("getParticipant", "> 10")
                                adapter_participant.setDataList(setdata)
                            }
                        } else {
                            recyclerView.visibility = View.GONE
                            tv_no_data.visibility = View.VISIBLE
                        }
                    }
                }
                // On failure only the progress bar is hidden; the list keeps what it showed
                // before.
                override fun onFailure(call: Call<M_participant>, t: Throwable) {
                    pbParticipant.visibility = View.GONE
                    Log.e("ERROR", t.toString())
                }
            })
    }

    /**
     * Each edit resets the limit to 10 and fetches from start 0 with the new text.
     */
    private fun searchParticipant() {
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                textlength = et_search.getText().length
                page = 10
                if (textlength > 0) {
                    getParticipant(s.toString(), 0, page)
                } else {
                    getParticipant(s.toString(), 0, page)
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
    }

    /**
     * Fetches one participant's scans and room for the given event code and ci, then picks a toast
     * or the detail dialog.
     */
    fun detailParticipant(ecode: String, ci: String) {
        ApiService.create().detailParticipant(ecode, ci)
            .enqueue(object : Callback<M_detail_participant> {
                override fun onResponse(call: Call<M_detail_participant>, response: Response<M_detail_participant>) {
                    // isAdded keeps requireActivity and requireView from throwing when the reply
                    // arrives after the fragment is detached.
                    if (response.isSuccessful() && isAdded) {
                        val getDataServer = response.body()!!
                        val code = getDataServer.code!!
                        val msg = getDataServer.msg!!
                        val list_scan = getDataServer.scan
                        val list_room_data = getDataServer.room
                        if (code == "000") {
                            // The toast is shown only when there are no scans and room_number is
                            // "0"; if either is present, the dialog opens.
                            if (list_scan.size == 0 && list_room_data.room_number == "0") {
                                Toast.makeText(requireActivity(), "Data tidak ditemukan", Toast.LENGTH_SHORT).show()
                            } else {
                                dialog_detail(list_scan, list_room_data.room_number)
                            }
                        }
                    }
                }
                override fun onFailure(call: Call<M_detail_participant>, t: Throwable) {
                    Log.e("ERROR", t.toString())
                }
            })
    }

    /**
     * Builds the detail view by hand and shows it in an AlertDialog with no buttons, so it closes
     * by back or an outside tap.
     */
    fun dialog_detail(scan: ArrayList<Result_scan>, room_number: String) {
        val layoutInflater = LayoutInflater.from(requireView().context)
        val v = layoutInflater.inflate(R.layout.activity_detail_participant, null)
        val progressBar = v.findViewById<ProgressBar>(R.id.progress_Detailparticipant)
        progressBar.visibility = View.GONE
        // A room_number of "0" hides the room line; the text set after it stays hidden.
        if (room_number == "0") {
            val tv_room = v.findViewById<TextView>(R.id.tv_room_Detailparticipant)
            tv_room.visibility = View.GONE
        }
        v.findViewById<TextView>(R.id.tv_room_Detailparticipant).setText("Nomor Kamar : $room_number")
        val recyclerView = v.findViewById<RecyclerView>(R.id.rvDetailparticipant)
        // With no scans the header and list are hidden, but the adapter below is still attached,
        // with an empty list.
        if (scan.size == 0) {
            v.findViewById<TextView>(R.id.tv_list_scan_Detailparticipant).visibility = View.GONE
            recyclerView.visibility = View.GONE
        }

        val linearLayoutManager = LinearLayoutManager(requireView().context)
        recyclerView.layoutManager = linearLayoutManager

        //insert list absen to recyclerview
        Log.e("list_scan", scan.size.toString())
        // Each dialog replaces adapter_detail with a new adapter for its own scan list.
        adapter_detail = AbsenAdapter(requireView().context)
        adapter_detail.setDataList(scan)
        recyclerView.adapter = adapter_detail
        adapter_detail.notifyDataSetChanged()

        AlertDialog.Builder(requireView().context)
            .setView(v)
            .show()
    }

    companion object {
        /**
         * Returns a fragment with an empty arguments bundle; nothing in it is read.
         */
        fun newInstance(): ParticipantFragment {
            val fragment = ParticipantFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
