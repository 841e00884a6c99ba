/*
 * Shows one event's details: the activity reads the "ecode" and "title" extras, puts the title in
 * the action bar and requests the event through ApiService. The Retrofit callback runs after
 * onCreate returns. When the response body's code is "000", it hides the progress bar, reveals the
 * detail layout, fills the views and stores the event's coordinates in latlong. The location
 * text's click listener reads latlong to open a maps search, so it depends on that response having
 * been handled first. Any other code sends the user to ListeventmemberActivity and closes this
 * screen.
 */
package net.beltavo.hnievent.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.squareup.picasso.Picasso

import kotlin.properties.Delegates

import net.beltavo.hnievent.R
import net.beltavo.hnievent.model.M_event_detail
import net.beltavo.hnievent.utils.ApiService

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetaileventmemberActivity : AppCompatActivity() {
    /**
     * Set only from result.koordinat in a "000" response. Delegates.notNull throws
     * IllegalStateException if the field is read before that, for example by a tap on the location
     * text while the request is still pending.
     */
    private var latlong by Delegates.notNull<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_member_detail)

        // A launch without an extras bundle fails here with a NullPointerException through the !!
        // operator.
        supportActionBar!!.title = intent.extras!!.getString("title")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setListener()
    }

    /**
     * Starts the asynchronous detail request before wiring the location click. The listener reads
     * latlong only when the text is tapped, not when the listener is registered.
     */
    fun setListener(){
        getDetail()

        val location = findViewById<TextView>(R.id.tv_event_location_member)
        location.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The coordinate string is appended without URL encoding, so a latlong of
                // "-6.2,106.8" yields a query of exactly "-6.2,106.8".
                val url = "https://www.google.com/maps/search/?api=1&query=" + latlong
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }
        })
    }

    /**
     * Treats the action bar's up arrow as a back press and returns true to mark the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    fun getDetail(){
        // A missing "ecode" extra throws here, before any request is made.
        val ecode = intent.extras!!.getString("ecode")!!
        val service = ApiService.create()
        service.getDetailEvent(ecode)
            .enqueue(object : Callback<M_event_detail>{
                // On a network failure the progress bar is hidden and a message is shown. The detail
                // layout stays hidden.
                override fun onFailure(call: Call<M_event_detail>, t: Throwable) {

                    val progress_event_member = findViewById<ProgressBar>(R.id.progress_bar_member)
                    progress_event_member.visibility = View.GONE
                    Toast.makeText(this@DetaileventmemberActivity, "Gagal mengambil data!", Toast.LENGTH_SHORT).show()

                    Log.e("ERROR", t.toString())
                }

                override fun onResponse(
                    call: Call<M_event_detail>,
                    response: Response<M_event_detail>
                ) {
                    if (response.isSuccessful) {
                        val res = response.body()
                        // A successful HTTP status with no body, or with no code or msg, throws
                        // through these !! operators.
                        val code = res?.code!!
                        val msg = res?.msg!!
                        val result = res!!.result

                        if (code == "000") {
                            val progress_event_member = findViewById<ProgressBar>(R.id.progress_bar_member)
                            progress_event_member.visibility = View.GONE

                            val rl = findViewById<RelativeLayout>(R.id.rl_event_member_detail)
                            rl.visibility = View.VISIBLE

                            // Joins location and province with a comma, so "A" and "B" become "A,
                            // B". The underline then spans the whole text, from 0 to its length,
                            // so the line reads as tappable.
                            var location: SpannableString = SpannableString(result.location+", "+result.location_province)
                            location.setSpan(UnderlineSpan(), 0, location.length, 0)
                            findViewById<TextView>(R.id.tv_event_detail_title_member).text = result.title
                            Picasso.get().load(result.image)
                                .placeholder(R.drawable.ic_image_grey_48dp)
                                .error(R.drawable.ic_image_grey_48dp)
                                .into(findViewById<ImageView>(R.id.img_event_detail_member))
                            findViewById<TextView>(R.id.tv_event_date_member).text = result.ds
                            findViewById<TextView>(R.id.tv_event_location_member).text = location
                            findViewById<TextView>(R.id.tv_event_detail_desc_member).text = result.description
                            findViewById<TextView>(R.id.tv_event_detai_category_member).text = result.category
                            // Assigned only now, which makes the location tap usable from this
                            // point on.
                            latlong = result.koordinat

                        } else {
                            val progress_event_member = findViewById<ProgressBar>(R.id.progress_bar_member)
                            progress_event_member.visibility = View.GONE

                            // Any code other than "000" opens ListeventmemberActivity, finishes
                            // this activity and shows the server's msg in a toast.
                            val intent = Intent(this@DetaileventmemberActivity, ListeventmemberActivity::class.java)
                            startActivity(intent)
                            finish()

                            Toast.makeText(
                                this@DetaileventmemberActivity,
                                msg,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

            } )
    }

}
