/*
 * Shows a list of Result_event items in a RecyclerView, one item_event_member_list row per event,
 * and passes the tapped event to an OnItemClickCallback. The list and the callback are lateinit,
 * so setDataList or refreshAdapter must run before the RecyclerView asks for items, and
 * setOnItemClickCallback must run before any row is tapped. onBindViewHolder fills each row's text
 * fields and loads its image with Picasso.
 */
package net.beltavo.hnievent.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.util.ArrayList

import net.beltavo.hnievent.R
import net.beltavo.hnievent.model.Result_event

class ListeventmemberAdapter (context: Context) : RecyclerView.Adapter<ListeventmemberAdapter.ViewHolder>() {
    var context: Context = context
    /**
     * Assigned by reference in setDataList and refreshAdapter; reading it before either call
     * throws.
     */
    private lateinit var arrayList: ArrayList<Result_event>
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ViewHolder (val view: View) : RecyclerView.ViewHolder(view)
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder { val v = LayoutInflater.from(parent.context).inflate(R.layout.item_event_member_list, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val medium: Typeface? = context?.let { Typeface.createFromAsset(it.assets,"fonts/mm.ttf") }
        val mrs: Typeface? = context?.let { Typeface.createFromAsset(it.assets,"fonts/mr.ttf") }
        holder.view.findViewById<TextView>(R.id.tv_event_title_member).text = this.arrayList[position].title
        holder.view.findViewById<TextView>(R.id.tv_event_date_member).text = this.arrayList[position].ds
        // Joins three fields, e.g. "Hall A", "CityX" and "ProvinceY" give "Hall A, CityX -
        // ProvinceY".
        holder.view.findViewById<TextView>(R.id.tv_event_location_member).text = this.arrayList[position].location + ", " + this.arrayList[position].location_city + " - " + this.arrayList[position].location_province
        Picasso.get()
            .load(this.arrayList[position].image).placeholder(R.drawable.ic_image_grey_48dp)
            .error(R.drawable.ic_image_grey_48dp)
            .into(holder.view.findViewById<ImageView>(R.id.img_event_member));

        holder.view.findViewById<TextView>(R.id.tv_event_category_member).text = this.arrayList[position].category
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time rather than captured at bind time, so the event
            // passed matches the row's current place even after the list shifts.
            onItemClickCallback.onItemClick(arrayList[holder.adapterPosition])
        }
    }

    fun refreshAdapter(arrayList: ArrayList<Result_event>) {
        this.arrayList = arrayList
        // Marks rows 0 to size minus one as changed without reporting inserted or removed rows,
        // whereas setDataList asks for a full rebind.
        notifyItemRangeChanged(0,this.arrayList.size)
    }

    fun setDataList(arrayList: ArrayList<Result_event>) {
        this.arrayList = arrayList
        notifyDataSetChanged()
    }
    interface OnItemClickCallback{
        fun onItemClick(data: Result_event)
    }

}
