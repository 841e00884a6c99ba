/*
 * Binds a list of Data_event items to rows of item_event_list, showing the title, the location,
 * the date text ds and an image loaded by Picasso. The list starts empty and is replaced wholesale
 * by setDataList, which redraws every row. Tapping a row hands its Data_event to the
 * OnItemClickCallback. That callback must be set through setOnItemClickCallback before any row is
 * tapped, since reading the unset lateinit field throws.
 */
package net.beltavo.hnievent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import net.beltavo.hnievent.R
import net.beltavo.hnievent.model.Data_event

class ListeventAdapter(var context: Context) : RecyclerView.Adapter<ListeventAdapter.ViewHolder>() {

    private var dataList: List<Data_event> = emptyList()

    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_event_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.Eventtitle.text = dataList[position].title
        holder.EventLocation.text = dataList[position].location
        holder.EventDate.text = dataList[position].ds

        // Each image is scaled to 100 by 100 and center-cropped; the same grey icon shows while
        // loading and when loading fails.
        Picasso.get()
            .load(dataList[position]
            .image)
            .resize(100, 100)
            .centerCrop()
            .placeholder(R.drawable.ic_image_grey_48dp)
            .error(R.drawable.ic_image_grey_48dp)
            .into(holder.Eventimage)

        holder.itemView.setOnClickListener {
            // The position is read when the click happens, not when the row was bound, so a
            // recycled holder reports the row it currently shows.
            onItemClickCallback.onItemClick(dataList[holder.adapterPosition])
        }
    }

    /**
     * Looks up the four row views once per holder, so binding only sets their contents.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var Eventtitle: TextView
        var EventLocation: TextView
        var EventDate: TextView
        var Eventimage: ImageView

        init {
            Eventtitle = itemView.findViewById(R.id.tv_event_title)
            EventLocation = itemView.findViewById(R.id.tv_event_location)
            EventDate = itemView.findViewById(R.id.tv_event_date)
            Eventimage = itemView.findViewById(R.id.img_event)
        }
    }

    fun setDataList(dataList: List<Data_event>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    interface OnItemClickCallback {
        fun onItemClick(data: Data_event)
    }
}
