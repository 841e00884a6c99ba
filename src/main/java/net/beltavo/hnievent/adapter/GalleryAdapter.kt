package net.beltavo.hnievent.adapter

import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import android.widget.Toast
import net.beltavo.hnievent.fragment.ReportFragment
import net.beltavo.hnievent.model.M_response
import net.beltavo.hnievent.utils.ApiService
import net.beltavo.hnievent.utils.GlobalUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Deletes a gallery item by storageId for the stored event code and customer id. Both must be
 * stored, because the !! throws after the progress dialog is already shown.
 */
private fun deleteImage(context: Context, storageId:String){
    Toast.makeText(context,"sid = "+storageId, Toast.LENGTH_SHORT).show()
    val loading = ProgressDialog(context)
    loading.setMessage("Please wait...")
    loading.show()

    val codeEvent = GlobalUtils.getCodeEvent(context)
    val customerId = GlobalUtils.getLoginCustomeridByContext(context)

    val service = ApiService.create()
    service.deleteGallery(codeEvent!!,customerId!!,storageId).enqueue(object :
        Callback<M_response> {
        override fun onFailure(call: Call<M_response>, t: Throwable) {
            loading.dismiss()
            Log.e("ERROR", t.toString())

        }

        override fun onResponse(call: Call<M_response>, response: Response<M_response>) {
            if(response.isSuccessful){
                loading.dismiss()
                val data = response.body()!!
                val status = data.code!!
                val msg = data.msg!!
                // The server's msg is shown on success and on error codes alike.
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
