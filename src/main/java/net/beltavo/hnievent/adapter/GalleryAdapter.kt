/*
 * Loads each gallery item's image into item_gallery rows with Picasso and hands a tapped row's
 * item to a callback set by the host. The private top-level deleteImage sends one delete request
 * for a storage id. It uses the event code and customer id that GlobalUtils reads from the
 * context, and keeps a progress dialog on screen until the call succeeds or fails.
 */
package net.beltavo.hnievent.adapter

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import net.beltavo.hnievent.R
import net.beltavo.hnievent.fragment.ReportFragment
import net.beltavo.hnievent.model.M_response
import net.beltavo.hnievent.model.Result_gallery
import net.beltavo.hnievent.utils.ApiService
import net.beltavo.hnievent.utils.GlobalUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private fun deleteImage(context: Context, storageId:String){
    // Shows the storage id in a toast before anything is sent.
    Toast.makeText(context,"sid = "+storageId, Toast.LENGTH_SHORT).show()
    val loading = ProgressDialog(context)
    loading.setMessage("Please wait...")
    loading.show()

    val codeEvent = GlobalUtils.getCodeEvent(context)
    val customerId = GlobalUtils.getLoginCustomeridByContext(context)

    val service = ApiService.create()
    // Throws before the request is sent if GlobalUtils returns null for the event code or the
    // customer id.
    service.deleteGallery(codeEvent!!,customerId!!,storageId).enqueue(object :
        Callback<M_response> {
        override fun onFailure(call: Call<M_response>, t: Throwable) {
            // The dialog is dismissed first on both the failure path and the response path, so it
            // closes whatever the outcome.
            loading.dismiss()
            Log.e("ERROR", t.toString())

        }

        override fun onResponse(call: Call<M_response>, response: Response<M_response>) {
            loading.dismiss()
            if(response.isSuccessful){
                val data = response.body()!!
                val status = data.code!!
                val msg = data.msg!!
                // Both branches show the server's msg; only status "000" counts as success.
                if(status=="000"){

                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    ReportFragment.newInstance()

                }else{
                    Toast.makeText(context,msg, Toast.LENGTH_SHORT).show()
                }
            }

        }
    })
}

/**
 * Shows the event's photos. setDataList must run before the RecyclerView lays out, and
 * setOnItemClickCallback before any photo is tapped.
 */
class GalleryAdapter (context: Context) : RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {
    var context: Context = context
    private lateinit var arrayList: ArrayList<Result_gallery>
    private lateinit var onItemClickCallback: OnItemClickCallback

    fun setOnItemClickCallback(onItemClickCallback: OnItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback
    }

    class ViewHolder (val view: View) : RecyclerView.ViewHolder(view)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_gallery, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The same grey image stands in while loading and when loading fails.
        Picasso.get()
            .load(this.arrayList[position].image).placeholder(R.drawable.ic_image_grey_48dp)
            .error(R.drawable.ic_image_grey_48dp)
            .into(holder.view.findViewById<ImageView>(R.id.img_gallery))

        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time, so a row that moved after binding reports its
            // current item.
            onItemClickCallback.onItemClick(arrayList[holder.adapterPosition])
        }
    }

    fun setDataList(arrayList: ArrayList<Result_gallery>) {
        // Stores the caller's list by reference and redraws all rows.
        this.arrayList = arrayList
        notifyDataSetChanged()
    }

    interface OnItemClickCallback {
        fun onItemClick(data: Result_gallery)
    }
}
