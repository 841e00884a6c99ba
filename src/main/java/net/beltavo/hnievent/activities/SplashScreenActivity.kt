/*
 * Shows a splash layout, then after a fixed delay starts fetching event categories and provinces
 * and moves on to ListeventmemberActivity, closing itself. Both fetches go through ApiService with
 * Retrofit callbacks that treat a response code of "000" as success. On success each returned item
 * is copied into a Data_event_category or Data_province and passed to insert methods inherited
 * from SplashscreenActivityController. A separate path asks for fine location through
 * EasyPermissions; when the permission is already held, or the user has permanently denied it,
 * that path ends in the same delayed move to the list screen via handlerTime.
 */
package net.beltavo.hnievent.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import net.beltavo.hnievent.R
import net.beltavo.hnievent.controller.SplashscreenActivityController
import net.beltavo.hnievent.model.Data_event_category
import net.beltavo.hnievent.model.Data_province
import net.beltavo.hnievent.model.M_event_category
import net.beltavo.hnievent.model.M_province
import net.beltavo.hnievent.utils.ApiService
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashScreenActivity : SplashscreenActivityController(), EasyPermissions.PermissionCallbacks {

    /**
     * Request code given to EasyPermissions so its callbacks can be matched to the location
     * request.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1
    /**
     * Delay in milliseconds shared by onCreate and handlerTime; 5000 gives five seconds before
     * navigation.
     */
    private val SPLASH_TIME_OUT = 5000 // 5 detik
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        // The Handler is created on the main thread here, so the block runs there. Because enqueue
        // is asynchronous, both fetches are only started before the next screen launches, and
        // their callbacks arrive afterwards.
        Handler().postDelayed({
            getEventCategory()
            getProvince()
            startActivity(Intent(this, ListeventmemberActivity::class.java))
            finish()
        }, SPLASH_TIME_OUT.toLong())
    }

    fun checkPermissions(){
        // When the permission is already held, the request step is skipped and the delayed
        // navigation starts at once.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            EasyPermissions.requestPermissions(this, getString(R.string.request_permissions_location),
                LOCATION_PERMISSION_REQUEST_CODE,  Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            Log.e("permissions", "permissions")
            handlerTime()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the raw result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        Log.e("permissions", "onPermissionsDenied:" + requestCode + ":" + perms.size)
        // Only a permanent denial leads anywhere: the delayed navigation is scheduled and the user
        // is offered the system settings screen. A plain denial does nothing here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this@SplashScreenActivity, perms)) {
            handlerTime()
            AppSettingsDialog.Builder(this@SplashScreenActivity)
                .build()
                .show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        Log.e("permissions", "onPermissionsGranted2:" + requestCode + ":" + perms.size)
    }

    @SuppressLint("StringFormatMatches")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            // Matches the request code the settings dialog returns with.
            AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE -> {
                val yes = getString(R.string.yes)
                val no = getString(R.string.no)
            }

            else->{}
        }
    }


    /**
     * Schedules the same five-second jump to ListeventmemberActivity as onCreate, but without
     * starting the data fetches.
     */
    fun handlerTime(){
        Handler().postDelayed({
            startActivity(Intent(this, ListeventmemberActivity::class.java))
            finish()
        }, SPLASH_TIME_OUT.toLong())
    }

    fun getEventCategory(){
        // Stored categories are replaced only when the server sends new ones, so a failed call
        // keeps them.
        val service = ApiService.create()
        service.getCategoryEvent().enqueue(object :
            Callback<M_event_category> {
            override fun onFailure(call: Call<M_event_category>, t: Throwable) {

                Log.e("ERROR", t.toString())
                Toast.makeText(this@SplashScreenActivity,"Gagal mengambil data!", Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<M_event_category>, response: Response<M_event_category>) {
                // A non-2xx response is ignored without any message. For a successful one, the
                // body, its code and its result are all forced non-null with !!.
                if(response.isSuccessful){

                    val data = response.body()!!
                    val status = data.code!!
                    val result = data.result!!
                    // On "000", deleteAllDataeventCategory runs before the loop, so every insert
                    // follows the clear. Any other code only shows a toast.
                    if(status=="000"){
                        deleteAllDataeventCategory()
                        for(category in result){
                            val data_event_category = Data_event_category()
                            data_event_category.id=category.id
                            data_event_category.desc=category.desc
                            insertEventCategory(data_event_category)
                        }

                    }else{
                        Toast.makeText(this@SplashScreenActivity,"Gagal mengambil data!",Toast.LENGTH_SHORT).show()
                    }
                }

            }
        })
    }

    fun getProvince(){
        val service = ApiService.create()
        service.getProvince().enqueue(object :
            Callback<M_province> {
            override fun onFailure(call: Call<M_province>, t: Throwable) {

                Log.e("ERROR", t.toString())
                Toast.makeText(this@SplashScreenActivity,"Gagal mengambil data!", Toast.LENGTH_SHORT).show()
            }
            override fun onResponse(call: Call<M_province>, response: Response<M_province>) {
                if(response.isSuccessful){

                    val data = response.body()!!
                    val status = data.code!!
                    val result = data.result!!
                    // Unlike getEventCategory, no delete runs before these inserts; each province
                    // is copied field by field and inserted.
                    if(status=="000"){
                        for(province in result){
                            val data_province = Data_province()
                            data_province.id=province.id
                            data_province.desc=province.desc
                            insertProvince(data_province)
                        }

                    }else{
                        Toast.makeText(this@SplashScreenActivity,"Gagal mengambil data!",Toast.LENGTH_SHORT).show()
                    }
                }

            }
        })
    }
}
