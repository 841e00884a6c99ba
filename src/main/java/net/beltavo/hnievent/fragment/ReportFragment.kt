/*
 * Lets the logged-in user file a report for the current event and manage the images attached to
 * it. When the view is created, setListener binds the views, fills the event title from
 * getDataEvent, wires the submit and add-image buttons, then starts checkEvent and loadGallery.
 * Each server call goes through ApiService.create() and Retrofit's enqueue, and its callback
 * updates the shared view fields; every callback that calls requireActivity checks isAdded first.
 * A picked image comes back through onActivityResult, which stores the multipart part in file
 * before upload sends it, and a successful upload or delete reloads the gallery. The event code
 * and customer id are read again from GlobalUtils in each method rather than cached.
 */
package net.beltavo.hnievent.fragment

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vincent.filepicker.activity.ImagePickActivity
import com.vincent.filepicker.filter.entity.ImageFile

import java.io.File

import net.beltavo.hnievent.R
import net.beltavo.hnievent.adapter.GalleryAdapter
import net.beltavo.hnievent.controller.ReportFragmentController
import net.beltavo.hnievent.model.M_gallery
import net.beltavo.hnievent.model.M_report
import net.beltavo.hnievent.model.M_response
import net.beltavo.hnievent.model.Result_gallery
import net.beltavo.hnievent.utils.ApiService
import net.beltavo.hnievent.utils.GlobalUtils

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.alert

import pub.devrel.easypermissions.EasyPermissions

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ReportFragment : ReportFragmentController() {

    /**
     * The view fields stay null until setListener assigns them from the inflated layout, and the
     * network callbacks later dereference them with !!.
     */
    private var et_name_event: TextView? = null
    private var et_amount_participant_event: TextView? = null
    private var et_keterangan_event: TextView? = null
    private var btn_report_event: Button? = null
    private var btn_add_image: TextView? = null
    private var rv_image_gallery: RecyclerView? = null
    private var pbGallery: ProgressBar? = null
    private var no_data_gallery: TextView? = null

    /**
     * Created in setListener before loadGallery is started, so the callbacks can use it without a
     * null check.
     */
    private lateinit var adapter_gallery: GalleryAdapter

    /**
     * Assigned in onActivityResult just before upload reads it; reading it before any image was
     * picked throws UninitializedPropertyAccessException.
     */
    lateinit var file: MultipartBody.Part
    lateinit var imagename: MultipartBody.Part

    companion object {
        /**
         * The arguments bundle is empty, because the fragment reads its event code and user from
         * GlobalUtils instead of from arguments.
         */
        fun newInstance(): ReportFragment {
            val args = Bundle()
            val fragment = ReportFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_report, container, false)

        (activity as AppCompatActivity).supportActionBar?.title = "Laporan"

        setListener(view)

        return view
    }

    fun setListener(view: View) {

        // Each value is null when the fragment has no context; insertReport later receives these
        // values through toString().
        val code_event = context?.let { GlobalUtils.getCodeEvent(it) }
        val event_pic_id = context?.let { GlobalUtils.getLoginCustomeridByContext(it) }
        val event_pic_name = context?.let { GlobalUtils.getLoginCustomernameByContext(it) }
        val event = getDataEvent(code_event)

        et_name_event = view.findViewById(R.id.et_name_event)
        et_amount_participant_event = view.findViewById(R.id.et_amount_participant_event)
        et_keterangan_event = view.findViewById(R.id.et_keterangan_event)
        btn_report_event = view.findViewById(R.id.btn_report_event)
        btn_add_image = view.findViewById(R.id.btn_add_image)

        pbGallery = view.findViewById(R.id.pbGallery)
        no_data_gallery = view.findViewById(R.id.no_data_gallery)
        adapter_gallery = GalleryAdapter(view.context)

        // Requires getDataEvent to return an event for the stored code. The title is shown but
        // disabled on the next line, so the user cannot edit it.
        et_name_event!!.setText(event!!.title)
        et_name_event?.setEnabled(false)

        // insertReport is called only when all three fields are non-empty; otherwise the tap does
        // nothing and shows no message.
        btn_report_event!!.setOnClickListener {

            if (!et_name_event!!.text.toString().equals("")){
                if (!et_amount_participant_event!!.text.toString().equals("")){
                    if (!et_keterangan_event!!.text.toString().equals("")){
                        insertReport(
                                code_event.toString(),
                                et_amount_participant_event!!.text.toString(),
                                et_keterangan_event!!.text.toString(),
                                event_pic_id.toString(),
                                event_pic_name.toString()
                        )
                    }
                }
            }
        }

        // When storage read access is already granted, the picker opens with MaxNumber 1. Request
        // code 256 must match the check in onActivityResult. Without the permission,
        // EasyPermissions asks for it under code 991 and the picker is not opened on this tap.
        btn_add_image!!.setOnClickListener {
            if (EasyPermissions.hasPermissions(view.context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                val intent = Intent(context, ImagePickActivity::class.java)
                intent.putExtra("MaxNumber", 1)
                startActivityForResult(intent, 256)
            } else {
                EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.request_permissions_storage),
                        991,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
            }
        }

        rv_image_gallery = view.findViewById(R.id.rv_image_gallery)
        // Two columns, so a gallery of 3 images fills 2 rows with one cell left empty in the
        // second.
        rv_image_gallery!!.layoutManager = GridLayoutManager(view.context, 2)

        // Both requests run concurrently, and their answers can arrive in either order because
        // each only touches its own views.
        checkEvent()
        loadGallery()

        // A tap on a gallery item takes its storage_id, which must be non-null, and passes it to
        // deleteImage once the user confirms.
        adapter_gallery.setOnItemClickCallback(object : GalleryAdapter.OnItemClickCallback {
            override fun onItemClick(data: Result_gallery) {
                var storage_id = data.storage_id!!

                // Ask for confirmation before deleting the image
                requireActivity().alert {
                    messageResource = R.string.delete_gallery
                    positiveButton("Yes") {
                        deleteImage(storage_id)
                    }
                    negativeButton("No") {
                        it.dismiss()
                    }
                }.show()
            }
        })
    }

    /**
     * Sends the report fields as strings. The loading dialog is dismissed whatever the answer.
     */
    fun insertReport(event_code: String, event_guest:String, event_note:String, event_pic_id:String, event_pic_name:String) {
        lateinit var m_response: M_response
        // The dialog is shown before the request is queued, and each callback dismisses it before
        // doing anything else.
        val loading = ProgressDialog(context)
        loading.setMessage("Loading...")
        loading.show()

        // Only text fields go with the report; images are sent separately through upload.
        ApiService.create().insertReport(event_code, event_guest, event_note, event_pic_id, event_pic_name)
                .enqueue(object : Callback<M_response> {
                    override fun onFailure(call: Call<M_response>, t: Throwable) {
                        loading.dismiss()
                        Log.e("ERROR", t.toString())
                    }

                    override fun onResponse(call: Call<M_response>, response: Response<M_response>) {
                        loading.dismiss()
                        // The isAdded guard keeps requireActivity from throwing when the answer
                        // arrives after the fragment has been detached. The body, code and msg are
                        // then assumed non-null.
                        if (response.isSuccessful && isAdded) {
                            m_response = response.body()!!
                            val code = m_response.code!!
                            val msg = m_response.msg!!
                            if (code == "000") {
                                // Both branches show the server's msg.
                                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Answers from other request codes, a cancelled picker and a null Intent are all ignored.
        if (requestCode == 256) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val arr = data.getParcelableArrayListExtra<ImageFile>("ResultPickImage")

                // Only index 0 is read, which matches the picker being limited to one image.
                var path = arr?.get(0)?.path

                // The file part is sent with the media type "multipart/form-data" and keeps the
                // picked file's name as its filename.
                val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), File(path))
                val file = MultipartBody.Part.createFormData("file", File(path!!).name, requestBody)

                // The local val has the same name as the field, so this. is needed to store it
                // where upload reads it.
                this.file = file
                upload()

            }
        }
    }

    private fun upload() {
        lateinit var msResponse: M_response

        val loading = ProgressDialog(context)
        loading.setMessage("Loading...")
        loading.show()

        // upload needs the fragment's view to still exist, because getView()!! throws once the
        // view is destroyed.
        val code_event = GlobalUtils.getCodeEvent(getView()!!.context)
        val login_customerid = GlobalUtils.getLoginCustomeridByContext(getView()!!.context)

        // The event code and customer id go as separate multipart parts next to the image part.
        var event_code = RequestBody.create(MediaType.parse("text/plan"), code_event)
        var customer_id = RequestBody.create(MediaType.parse("text/plan"), login_customerid)

        val service = ApiService.create()
        service.uploadImageReport(file, event_code, customer_id)
                .enqueue(object : Callback<M_response> {
                    override fun onFailure(call: Call<M_response>, t: Throwable) {
                        loading.dismiss()
                        Log.e("ERROR", t.toString())
                    }

                    override fun onResponse(call: Call<M_response>, response: Response<M_response>) {
                        loading.dismiss()
                        if (response.isSuccessful && isAdded) {
                            msResponse = response.body()!!
                            val code = msResponse.code!!
                            val msg = msResponse.msg!!
                            Log.e("upload", msResponse.toString())
                            // A "000" code reloads the gallery so the new image shows. Any other
                            // code only shows the server's msg.
                            if (code == "000") {
                                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                                loadGallery()
                            } else {
                                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
    }

    /**
     * Asks for the images stored for this event and user. A failed call hides the progress bar,
     * shows the no-data view and a toast with the error.
     */
    private fun loadGallery() {

        val code_event = context?.let { GlobalUtils.getCodeEvent(it) }
        val login_customerid = context?.let { GlobalUtils.getLoginCustomeridByContext(it) }

        val service = ApiService.create()
        service.getGallery(code_event!!, login_customerid!!)
                .enqueue(object : Callback<M_gallery> {
                    override fun onFailure(call: Call<M_gallery>, t: Throwable) {
                        pbGallery!!.visibility = View.GONE
                        no_data_gallery!!.visibility = View.VISIBLE
                        if (isAdded) Toast.makeText(requireActivity(), t.toString(), Toast.LENGTH_SHORT).show()
                        Log.e("ERROR", t.toString())
                    }

                    override fun onResponse(call: Call<M_gallery>, response: Response<M_gallery>) {
                        // An unsuccessful response, or one that arrives after the fragment has
                        // been detached, changes nothing on screen.
                        if (response.isSuccessful && isAdded) {

                            pbGallery!!.visibility = View.GONE

                            val response_gallery = response.body()!!
                            val code = response_gallery.code!!
                            val msg = response_gallery.msg!!
                            val result = response_gallery.result

                            Log.e("upload", response_gallery.toString())

                            // With "000" the server's list replaces the adapter's data. Any other
                            // code clears the list, shows the no-data view and the server's msg.
                            if (code == "000") {

                                no_data_gallery!!.visibility = View.GONE
                                adapter_gallery.setDataList(result)
                                // The adapter is attached here rather than in setListener, so the
                                // grid stays empty until the first successful load.
                                rv_image_gallery!!.adapter = adapter_gallery
                                adapter_gallery.notifyDataSetChanged()

                            } else {
                                no_data_gallery!!.visibility = View.VISIBLE
                                adapter_gallery.setDataList(ArrayList())
                                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                })
    }

    /**
     * Asks whether a report already exists for the current event code; a failure is only logged.
     */
    private fun checkEvent() {

        val code_event = context?.let { GlobalUtils.getCodeEvent(it) }

        val service = ApiService.create()
        service.checkEventReport(code_event!!)
                .enqueue(object : Callback<M_report> {
                    override fun onFailure(call: Call<M_report>, t: Throwable) {
                        Log.e("ERROR", t.toString())
                    }

                    override fun onResponse(call: Call<M_report>, response: Response<M_report>) {
                        if (response.isSuccessful) {

                            val response_report = response.body()!!
                            val code = response_report.code!!
                            val msg = response_report.msg!!
                            val result = response_report.result

                            Log.e("upload", response_report.toString())

                            // An existing report locks the fields and shows its values
                            if (code == "000") {

                                // Both fields are disabled and then set from the stored report,
                                // which replaces anything the user had typed.
                                et_amount_participant_event?.setEnabled(false)
                                et_keterangan_event?.setEnabled(false)
                                et_amount_participant_event!!.text = result.guest
                                et_keterangan_event!!.text = result.note

                            }
                        }
                    }
                })
    }

    /**
     * sid is the storage_id of the tapped item. A "000" answer reloads the gallery so the removed
     * image disappears. Any other code shows the server's msg, and a failed call is only logged.
     */
    fun deleteImage(sid: String) {

        val code_event = context?.let { GlobalUtils.getCodeEvent(it) }
        val login_customerid = context?.let { GlobalUtils.getLoginCustomeridByContext(it) }

        val service = ApiService.create()
        service.deleteGallery(code_event!!, login_customerid!!, sid)
                .enqueue(object : Callback<M_response> {
                    override fun onFailure(call: Call<M_response>, t: Throwable) {
                        Log.e("ERROR", t.toString())
                    }

                    override fun onResponse(call: Call<M_response>, response: Response<M_response>) {
                        if (response.isSuccessful && isAdded) {

                            val response_delete = response.body()!!
                            val code = response_delete.code!!
                            val msg = response_delete.msg!!

                            if (code == "000") {
                                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                                loadGallery()
                            } else {
                                Toast.makeText(requireActivity(), msg, Toast.LENGTH_SHORT).show()
                            }

                        }
                    }
                })
    }

}
