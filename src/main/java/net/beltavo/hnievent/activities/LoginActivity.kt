/*
 * Handles sign-in. On creation the activity checks GlobalUtils for a stored login token; if one
 * exists, it goes straight to ListeventActivity and finishes, otherwise it wires the login button.
 * A tap sends the entered username and password through ApiService and shows a non-cancelable
 * progress dialog until the callback runs. A "000" response is stored through insertLoginData,
 * which LoginActivity inherits from LoginActivityController, and through
 * GlobalUtils.setLoginToken, after which the event list opens and this screen closes. ShowHidePass
 * switches the password field between masked and plain text and swaps the eye icon to match.
 */
package net.beltavo.hnievent.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import net.beltavo.hnievent.R
import net.beltavo.hnievent.controller.LoginActivityController
import net.beltavo.hnievent.model.Data_login
import net.beltavo.hnievent.model.M_login
import net.beltavo.hnievent.utils.ApiService
import net.beltavo.hnievent.utils.GlobalUtils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : LoginActivityController() {
    /**
     * DisplayProgressDialog creates a new dialog for each login attempt, and the callback
     * dismisses it. The field stays uninitialized until the first attempt.
     */
    lateinit var pDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        supportActionBar!!.title = "Login"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val loginToken = GlobalUtils.getLoginToken(this)
        // Both null and empty count as logged out, so only a non-empty token skips the login form.
        if (loginToken.isNullOrEmpty()){
            listener()
        }else{
            val intent = Intent(this, ListeventActivity::class.java)
            // With FLAG_ACTIVITY_SINGLE_TOP, an existing ListeventActivity at the top of the task
            // is reused instead of a second instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            finish()
        }

    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    fun listener(){
        val btn_login = findViewById<Button>(R.id.btn_login)
        btn_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                login()
            }
        })
    }

    fun login(){
        val username_edit = findViewById<EditText>(R.id.edit_text_username)
        val username = username_edit.text
        val password_edit = findViewById<EditText>(R.id.edit_text_password)
        val password = password_edit.text
        GlobalUtils.getUniqId(this)

        // The Editable values are turned into strings only here, so the request carries what the
        // fields held at the moment of the tap.
        val login = ApiService.create().getLogin(username.toString(), password.toString())
        // The dialog is shown before enqueue, so pDialog is already initialized when either
        // callback dismisses it.
        DisplayProgressDialog()
        login.enqueue(object: Callback<M_login> {
            override fun onFailure(call: Call<M_login>, t: Throwable) {

                pDialog.dismiss()
                Toast.makeText(this@LoginActivity, "Gagal mengambil data!", Toast.LENGTH_SHORT).show()

                Log.e("ERROR", t.toString())
            }

            override fun onResponse(call: Call<M_login>, response: Response<M_login>) {
                if (response.isSuccessful) {
                    val login = response.body()
                    val code = login?.code
                    val result = login?.result

                    // code is a nullable string, so a missing body or code falls through to the
                    // wrong-credentials toast instead of throwing.
                    if (code == "000") {
                        val data_login = Data_login()
                        // In a "000" response each of result, ci, cn, token and sessions is
                        // required; a missing one throws here before anything is stored.
                        val ci = result?.ci!!
                        val cn = result?.cn!!
                        val token = result?.token!!
                        val sessions = result?.sessions!!

                        data_login.ci = ci
                        data_login.cn = cn
                        data_login.token = token
                        data_login.sessions = sessions
                        // The controller receives the full record, including sessions, while
                        // GlobalUtils keeps only token, ci and cn. That token is what onCreate
                        // checks on the next launch.
                        insertLoginData(data_login);

                        GlobalUtils.setLoginToken(this@LoginActivity, token, ci, cn)
                        val intent = Intent(this@LoginActivity, ListeventActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        startActivity(intent)

                        finish()

                    } else {

                        Toast.makeText(this@LoginActivity, "Username & Password Salah", Toast.LENGTH_SHORT).show();
                    }
                }

                // Runs after both code branches and for non-successful HTTP statuses alike, so the
                // dialog closes on every reply that reaches this point.
                pDialog.dismiss()
            }
        })
    }

    /**
     * Replaces pDialog with a new dialog on each call. setCancelable(false) stops the user from
     * dismissing it with back, so only the callbacks close it.
     */
    fun DisplayProgressDialog() {
        pDialog = ProgressDialog(this)
        pDialog.setMessage("Loading...")
        pDialog.setCancelable(false)
        pDialog.setIndeterminate(false)
        pDialog.show()
    }

    fun ShowHidePass(view: View){
        // Acts only when the given view is the eye icon.
        if(view.id==R.id.icon_show_password){
            val edit_text_password = findViewById<EditText>(R.id.edit_text_password)
            // The field counts as masked only while it uses the shared
            // PasswordTransformationMethod instance. Any other method takes the else branch, and
            // the field becomes masked.
            if(edit_text_password.transformationMethod.equals(PasswordTransformationMethod.getInstance())){
                (view as ImageView).setImageResource(R.drawable.ic_visibility_off_black_24dp);

                //Show Password
                edit_text_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            else{
                (view as ImageView).setImageResource(R.drawable.ic_visibility_black_24dp);

                //Hide Password
                edit_text_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        }
    }

}
