package com.zalterel.papati

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zalterel.papati.activity.MainActivity
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.common.RealmMigration
import com.zalterel.papati.database.Child
import com.zalterel.papati.database.PathFileHelper
import com.zalterel.papati.dialog.InformationDialog
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BackupRestoreTest {
    private val app get() = PaPaApplication.getInstance()!!

    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun seed(vararg names: String) = Realm.getDefaultInstance().executeTransaction { r ->
        names.forEach { r.insert(Child(it, null, true)) }
    }

    /** The names the main list shows, after a layout pass. */
    private fun rows(activity: MainActivity): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.fr_main_rv_main)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        if (rv.visibility != View.VISIBLE) return emptyList()
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.item_main_tv_name).text.toString() }
    }

    private fun click(activity: MainActivity, id: Int): String? {
        activity.findViewById<View>(id).performClick()
        TestSupport.idle()
        return TestSupport.dialog<InformationDialog>(activity)?.dialog!!
            .findViewById<TextView>(R.id.dg_information_tv_message).text.toString()
    }

    private fun storedNames() = Realm.getDefaultInstance().where(Child::class.java).findAll().map { it.name!! }.sorted()

    @Test
    fun backUpNotesNoDataThenExportsChildren() {
        var activity = TestSupport.startMain()
        assertEquals(app.getString(R.string.no_data_backup), click(activity, R.id.fr_main_add_back_up))
        seed("An", "Binh")
        activity = TestSupport.startMain()
        val message = click(activity, R.id.fr_main_add_back_up)!!
        assertTrue(message, message.startsWith("File backup is export at: /"))
        val text = File(message.substringAfter(": ")).readText()
        assertTrue(text, "\"An\"" in text && "\"Binh\"" in text)
    }

    @Test
    fun restoreAfterDeletionBringsChildrenBack() {
        seed("An", "Binh")
        val activity = TestSupport.startMain()
        val backup = click(activity, R.id.fr_main_add_back_up)!!.substringAfter(": ")
        TestSupport.dialog<InformationDialog>(activity)!!.dismiss()
        rows(activity)
        activity.findViewById<RecyclerView>(R.id.fr_main_rv_main).getChildAt(0)
            .findViewById<View>(R.id.item_main_iv_remove).performClick()
        TestSupport.idle()
        assertEquals(listOf("Binh"), rows(activity))
        // The chooser answers with a Uri that has no readable file: restore fails, nothing changes.
        activity.findViewById<View>(R.id.fr_main_add_restore).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(Uri.parse("file:///no/such.realm")))
        TestSupport.idle()
        assertEquals(listOf("Binh"), rows(activity))
        assertEquals(listOf("Binh"), storedNames())
        // A good answer makes the fragment call System.exit(0), which would end the test JVM: run
        // its steps for the chooser's content Uri of the backup, then start anew.
        val uri = Uri.parse("content://downloads/document/7")
        shadowOf(activity.contentResolver).registerInputStream(uri, File(backup).inputStream())
        assertTrue(RealmMigration(activity).restore(PathFileHelper.getPath(activity, uri)))
        assertEquals(listOf("An", "Binh"), rows(TestSupport.startMain()))
    }

    @Test
    fun oldDataFileUpgrades() {
        File(app.filesDir, "default.realm").writeText("""{"schemaVersion":0,
            "classes":{"Child":"com.zalterel.papati.database.Child"},
            "schema":{"Child":["name","base64","isMan","imei","android_version","phone_number"]},
            "objects":{"Child":[{"name":"An","isMan":true}]}}""")
        assertEquals(listOf("An"), rows(TestSupport.startMain()))
        assertEquals(false, Realm.getDefaultInstance().where(Child::class.java).findFirst()!!.isOnline)
    }
}
