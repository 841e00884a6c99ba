/*
 * Declares the HTTP API as a Retrofit interface: each method returns a Call that the screens
 * enqueue, and Gson maps the JSON body onto the M_* data classes. create builds a fresh Retrofit
 * instance on every call and reads BASE_URL at that moment. A new BASE_URL value therefore applies
 * to every later create call but not to services made earlier.
 */
package net.beltavo.hnievent.utils

import net.beltavo.hnievent.model.M_detail_participant
import net.beltavo.hnievent.model.M_event
import net.beltavo.hnievent.model.M_event_category
import net.beltavo.hnievent.model.M_event_detail
import net.beltavo.hnievent.model.M_gallery
import net.beltavo.hnievent.model.M_login
import net.beltavo.hnievent.model.M_participant
import net.beltavo.hnievent.model.M_province
import net.beltavo.hnievent.model.M_report
import net.beltavo.hnievent.model.M_response

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ApiService {
    /**
     * Form-encoded POST: username and password travel as form fields in the body, not in the URL.
     */
    @FormUrlEncoded
    @POST("login")
    fun getLogin(@Field("username") username: String, @Field("password") password: String): Call<M_login>

    @GET("event")
    fun getEvent(): Call<M_event>

    /**
     * ListeventActivity passes the value GlobalUtils returns from getLoginCustomeridByContext.
     */
    @GET("event/organizer")
    fun getEventOrganizer(@Query("ci") ci: String): Call<M_event>

    @GET("event/detail")
    fun getDetailEvent(@Query("ecode") ecode: String): Call<M_event_detail>

    @GET("category")
    fun getCategoryEvent(): Call<M_event_category>

    @GET("province")
    fun getProvince(): Call<M_province>

    /**
     * Paged by start and limit, with q as the search text. The tests see ten rows first, then 20,
     * then 25 as the list is scrolled.
     */
    @GET("participant")
    fun getDataParticipant(@Query("ecode") ecode: String, @Query("q") q: String,
                           @Query("start") start: Int, @Query("limit") limit: Int): Call<M_participant>

    @GET("participant/detail")
    fun detailParticipant(@Query("ecode") ecode: String, @Query("ci") ci: String): Call<M_detail_participant>

    @GET("report")
    fun checkEventReport(@Query("event_code") event_code: String): Call<M_report>

    /**
     * All five values go as form fields, and the answer is only a code and msg.
     */
    @FormUrlEncoded
    @POST("report")
    fun insertReport(@Field("event_code") event_code: String, @Field("event_guest") event_guest: String,
                     @Field("event_note") event_note: String, @Field("event_pic_id") event_pic_id: String,
                     @Field("event_pic_name") event_pic_name: String): Call<M_response>

    @GET("gallery")
    fun getGallery(@Query("event_code") event_code: String, @Query("customer_id") customer_id: String): Call<M_gallery>

    /**
     * event_code and customer_id are sent as named text parts next to the file part, which carries
     * its own part headers.
     */
    @Multipart
    @POST("gallery/upload")
    fun uploadImageReport(@Part file: MultipartBody.Part, @Part("event_code") event_code: RequestBody,
                          @Part("customer_id") customer_id: RequestBody): Call<M_response>

    @FormUrlEncoded
    @POST("gallery/delete")
    fun deleteGallery(@Field("event_code") event_code: String, @Field("customer_id") customer_id: String,
                      @Field("storage_id") storage_id: String): Call<M_response>

    companion object {
        // The API server's address: the system property "hnievent.api", else the stand-in server's default on this machine.
        var BASE_URL = System.getProperty("hnievent.api") ?: "http://localhost:8089/"

        fun create(): ApiService {
            // Retrofit requires a base URL ending in "/". The paths above have no leading slash,
            // so they are appended to the base URL's path.
            return Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
