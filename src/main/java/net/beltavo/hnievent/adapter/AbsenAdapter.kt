/*
 * Shows a list of Result_scan entries in list_detail_participant rows, each with its date and its
 * number followed by a period. Rows appear only after setDataList supplies the list and redraws
 * every row.
 */
package net.beltavo.hnievent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.beltavo.hnievent.R
import net.beltavo.hnievent.model.Result_scan

class AbsenAdapter
    (private val context: Context) : RecyclerView.Adapter<AbsenAdapter.Holder>() {

    // Left unset until setDataList runs; getItemCount throws if the RecyclerView asks for it
    // before that.
    private lateinit var arrayList: ArrayList<Result_scan>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_detail_participant, parent, false)
        return Holder(view)

    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.view.findViewById<TextView>(R.id.tv_date_Detailparticipant).text = arrayList[position].date
        // For example, no = 3 is shown as "3.".
        holder.view.findViewById<TextView>(R.id.tv_no_Detailparticipant).text = "${arrayList[position].no}."

    }

    class Holder(val view: View): RecyclerView.ViewHolder(view)
    fun setDataList(arrayList: ArrayList<Result_scan>){
        /**
         * Keeps the caller's list itself, not a copy, so later edits to it show only after another
         * notify.
         */
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

}
