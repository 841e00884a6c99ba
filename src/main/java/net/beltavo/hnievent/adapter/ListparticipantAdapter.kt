/*
 * Shows Result_participant entries in a RecyclerView using the peserta_list row layout, filling
 * date, vc label, ci, cn and avatar for each, and hands the tapped entry to an
 * OnItemClickCallback. The list and the callback are lateinit, so setDataList or refreshAdapter
 * must run before the RecyclerView asks for items, and setOnItemClickCallback must run before a
 * row is tapped. setDataList triggers a full rebind, while refreshAdapter only marks the existing
 * range as changed.
 */
package net.beltavo.hnievent.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.util.ArrayList

import net.beltavo.hnievent.R
import net.beltavo.hnievent.model.Result_participant

class ListparticipantAdapter (context: Context) : RecyclerView.Adapter<ListparticipantAdapter.ViewHolder>() {
    var context: Context = context
    private lateinit var arrayList: ArrayList<Result_participant>
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ViewHolder (val view: View) : RecyclerView.ViewHolder(view)
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder { val v = LayoutInflater.from(parent.context).inflate(R.layout.peserta_list, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null rd shows "-", so a reused row never keeps an earlier participant's date.
        if(this.arrayList[position].rd == null){
            holder.view.findViewById<TextView>(R.id.tv_pesertaDate).text = "-"
        } else {
            holder.view.findViewById<TextView>(R.id.tv_pesertaDate).text = this.arrayList[position].rd
        }

        // Only the "umum" value gets the orange background. Other vc values get the label's
        // grey-blue, so a reused row never keeps the orange.
        if(this.arrayList[position].vc == "umum"){
            holder.view.findViewById<TextView>(R.id.tv_labelVoucher).text = this.arrayList[position].vc
            holder.view.findViewById<TextView>(R.id.tv_labelVoucher).setBackgroundColor(Color.parseColor("#FF5722"))
        } else {
            holder.view.findViewById<TextView>(R.id.tv_labelVoucher).text = this.arrayList[position].vc
            holder.view.findViewById<TextView>(R.id.tv_labelVoucher).setBackgroundColor(Color.parseColor("#607D8B"))
        }

        holder.view.findViewById<TextView>(R.id.tv_pesertaID).text = this.arrayList[position].ci
        holder.view.findViewById<TextView>(R.id.tv_pesertaName).text = this.arrayList[position].cn
        // Scales the avatar to 100 by 100 pixels and crops the center, so a non-square image fills
        // the view; the grey icon shows while loading and on failure.
        Picasso.get()
            .load(this.arrayList[position].avatar).resize(100, 100).centerCrop().placeholder(R.drawable.ic_image_grey_48dp)
            .error(R.drawable.ic_image_grey_48dp)
            .into(holder.view.findViewById<ImageView>(R.id.img_avatar));

        holder.itemView.setOnClickListener {
            // adapterPosition is read when the tap happens, so the entry passed follows the row's
            // current place in the list.
            onItemClickCallback.onItemClick(arrayList[holder.adapterPosition])
        }
    }

    fun refreshAdapter(arrayList: ArrayList<Result_participant>) {
        this.arrayList = arrayList
        // Marks rows 0 to size minus one as changed; e.g. a list of 5 rebinds positions 0 to 4
        // without reporting added or removed items.
        notifyItemRangeChanged(0,this.arrayList.size)
    }

    fun setDataList(arrayList: ArrayList<Result_participant>) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }
    interface OnItemClickCallback{
        fun onItemClick(data: Result_participant)
    }

}
