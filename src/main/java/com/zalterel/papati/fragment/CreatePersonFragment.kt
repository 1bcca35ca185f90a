/*
 * Collects a child's name, gender and an optional gallery photo, and stores them as a Child record
 * in Realm. The upload button opens a content chooser, and the chosen URI is written as text into
 * the path field; at create time getBase64 reads that URI back and turns the image into JPEG
 * Base64. The create button runs the checks, then, in one Realm transaction, inserts the child,
 * subscribes to a Firebase Messaging topic built from the device imei and the name, and navigates
 * back. The Realm instance is opened in onCreateView and closed in onDestroyView, so it is usable
 * only while the view exists, and listeners attach in onActivityCreated after findView has bound
 * the widgets.
 */
package com.zalterel.papati.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup

import com.google.firebase.messaging.FirebaseMessaging
import com.zalterel.child.utils.validationServerText
import com.zalterel.papati.R
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.database.Child
import com.zalterel.papati.dialog.InformationDialog
import com.zalterel.papati.utils.PapaLog
import com.zalterel.papati.utils.ValidationUtils

import io.realm.Realm

import java.io.ByteArrayOutputStream
import java.io.InputStream

class CreatePersonFragment : BaseFragment(), View.OnClickListener {
    var edName: EditText? = null
    var edPath: EditText? = null
    var edInput: EditText? = null
    var rgGender: RadioGroup? = null
    var btnUpload: Button? = null
    var btnCreate: Button? = null
    /**
     * Null until the first onCreateView, which is why every use goes through a safe call.
     */
    var realm: Realm? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_create_person, container, false)
        findView(view)
        realm = Realm.getDefaultInstance()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        realm?.close()
    }

    private fun findView(viewMain: View) {
        edName = viewMain.findViewById(R.id.view_input_ed_text)
        edPath = viewMain.findViewById(R.id.view_upload_ed_text)
        // This uses the same id as edName, so edInput and edName refer to one widget and
        // checkDataInput tests the name text.
        edInput = viewMain.findViewById(R.id.view_input_ed_text)
        rgGender = viewMain.findViewById(R.id.fr_create_rg_gender)
        btnUpload = viewMain.findViewById(R.id.view_upload_btn_create)
        btnCreate = viewMain.findViewById(R.id.fr_create_btn_create)
    }

    /**
     * The null checks let a missing widget be skipped; the editor listener consumes only the IME
     * Done action, hiding the keyboard, and returns false for any other action so default handling
     * still runs.
     */
    private fun setListener() {
        if (btnUpload != null) btnUpload!!.setOnClickListener(this)
        if (btnCreate != null) btnCreate!!.setOnClickListener(this)
        if (edInput != null) {
            edInput!!.setOnEditorActionListener { v, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE){
                    val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(v.windowToken, 0)
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }

    /**
     * This runs after onCreateView, so findView has already bound the widgets that setListener
     * uses.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListener()
    }

    private fun startGalleryChooser() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        // The request code lets onActivityResult pick this result out from any other.
        startActivityForResult(Intent.createChooser(intent, "Select a photo"), GALLERY_IMAGE_REQUEST)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.view_upload_btn_create -> startGalleryChooser()
            R.id.fr_create_btn_create -> checkValidationAndCreate()
        }
    }

    /**
     * The name check runs first, and the input and gender checks run only when it passes; each
     * failure shows its own error dialog, and no record is created.
     */
    private fun checkValidationAndCreate() {
        if (ValidationUtils.validationText(edName?.text.toString())) {
            InformationDialog.newInstance(getString(R.string.error), getString(R.string.validation))
                    .show(fragmentManager, InformationDialog::class.java.simpleName)
        } else {
            if (checkDataInput()) {
                createDataPerson()
            } else {
                PapaLog.e("Minh", "check data Error")
                InformationDialog.newInstance(getString(R.string.error), getString(R.string.error_validation))
                        .show(fragmentManager, InformationDialog::class.java.simpleName)
            }
        }
    }

    private fun createDataPerson() {
        try {
            realm?.executeTransaction {
                // This is true only when the boy button is checked; any other checked id gives
                // false.
                var gender: Boolean = (rgGender!!.checkedRadioButtonId == R.id.fr_create_rb_boy)
                // The photo is null when no path was picked or the image could not be read, so the
                // child is then stored without one.
                val child = Child(edName?.text.toString().trim(), getBase64(), gender)
                it.insert(child)
                // Topic is "<imei>_<name>_server", both parts sanitized for the server
                FirebaseMessaging.getInstance().subscribeToTopic("${PaPaApplication.getInstance()?.imei?.let { imei -> validationServerText(imei) }}_${validationServerText(edName?.text.toString())}_server")
                back()
            }
        } catch (ex: Exception) {
            PapaLog.e("Minh", "createDataPerson data Error")
            InformationDialog.newInstance(getString(R.string.error),
                    "${ex.message}").show(fragmentManager, InformationDialog::class.java.simpleName)
        }
    }

    /**
     * Opens the URI text from edPath through the content resolver, and use closes the stream after
     * decoding; an empty path or any exception, which is only logged, gives null.
     */
    private fun getBase64(): String? {
        try {
            if (edPath != null && !TextUtils.isEmpty(edPath?.text.toString())) {
                PapaLog.e("Minh", "path ed : ${edPath!!.text.toString()}")
                val imageStream: InputStream = activity!!.contentResolver.openInputStream(Uri.parse(edPath!!.text.toString()))
                val bitmap = imageStream.use { BitmapFactory.decodeStream(it) }
                return encodeImage(bitmap)
            }
        } catch (e: Exception) {
            PapaLog.e("Minh", "Error : ${e.message}")
        }
        return null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for this request that carries a URI is kept, and its string
        // form waits in the path field until create time.
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_IMAGE_REQUEST && data != null && data.data != null) {
            edPath!!.setText(data.data.toString())
        }
    }

    private fun checkDataInput(): Boolean {
        // Requires non-empty input and, when the group exists, a checked button; NO_ID means none
        // is checked.
        return (edInput?.text.toString().isNotEmpty() && (rgGender == null || rgGender!!.checkedRadioButtonId != View.NO_ID))
    }

    /**
     * Compresses at quality 100 into memory; Base64.DEFAULT wraps the output into lines of 76
     * characters.
     */
    private fun encodeImage(bm: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val b = baos.toByteArray()

        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    companion object {
        /**
         * The same code is sent with the chooser and checked in onActivityResult.
         */
        private val GALLERY_IMAGE_REQUEST = 101
    }
}
