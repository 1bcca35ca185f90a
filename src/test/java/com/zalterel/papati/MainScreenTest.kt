package com.zalterel.papati

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.telephony.TelephonyManager
import android.util.Base64
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.sa90.materialarcmenu.ArcMenu
import com.makeramen.roundedimageview.RoundedDrawable
import com.zalterel.papati.activity.MainActivity
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.database.Child
import com.zalterel.papati.dialog.HelperDialog
import com.zalterel.papati.dialog.InformationDialog
import com.zalterel.papati.dialog.QRCodeDialog
import com.zalterel.papati.fragment.CreatePersonFragment
import com.zalterel.papati.fragment.MainFragment
import com.zalterel.papati.fragment.ManagerFragment
import com.zalterel.papati.pagerindicator.CirclePageIndicator
import com.zalterel.papati.utils.QRCodeUtils
import io.realm.Realm
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UncheckedIOException

/** The main screen's jobs from the start, as a new user does them: help, create, row, QR code, delete, open. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainScreenTest {
    private val imei = "356938035643809"
    private lateinit var a: MainActivity

    @Before
    fun phone() {
        val app = PaPaApplication.getInstance()!!
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDeviceId(imei)
        FirebaseMessaging.getInstance().topics.clear()
    }

    private fun s(id: Int) = a.getString(id)
    private fun click(id: Int, root: View = a.window.decorView) { root.findViewById<View>(id).performClick(); TestSupport.idle() }
    private fun screen() = a.supportFragmentManager.findFragmentById(R.id.content)
    private fun stored() = Realm.getDefaultInstance().where(Child::class.java).findAll().associateBy { it.name }
    private fun rows() = a.findViewById<RecyclerView>(R.id.fr_main_rv_main).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun names() = rows().map { it.findViewById<TextView>(R.id.item_main_tv_name).text.toString() }
    private fun row(name: String) = rows()[names().indexOf(name)]
    private fun emptyShown() = a.findViewById<View>(R.id.view_empty_main).visibility == View.VISIBLE

    /** The note dialog's message, then closes it as the user does. */
    private fun note(): String? = TestSupport.dialog<InformationDialog>(a)?.dialog?.run {
        findViewById<TextView>(R.id.dg_information_tv_message).text.toString()
            .also { findViewById<View>(R.id.dg_information_btn_close).performClick(); TestSupport.idle() }
    }

    private fun qrText(b: Bitmap): String {
        val px = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(b.width, b.height, px)))).text
    }

    /** Opens the arc menu by its toggle, then taps the item. */
    private fun menu(id: Int) {
        val arc = a.findViewById<ArcMenu>(R.id.arcMenu)
        (0 until arc.childCount).map { arc.getChildAt(it) }.first { it is Button }.performClick()
        assertTrue(arc.findViewById<View>(id).isShown)
        click(id)
    }

    private fun fill(name: String, gender: Int?) {
        a.findViewById<EditText>(R.id.view_input_ed_text).setText(name)
        gender?.let { click(it) }
        click(R.id.fr_create_btn_create)
    }

    /** Arc menu, add user; a red photo picked through the gallery chooser when [photo]; name, gender, Create. */
    private fun create(name: String, gender: Int, photo: Boolean = false) {
        menu(R.id.fr_main_add_user)
        if (photo) {
            click(R.id.view_upload_btn_create)
            val png = ByteArrayOutputStream().also {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
            }.toByteArray()
            val uri = Uri.parse("content://media/external/images/media/77")
            shadowOf(a.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
            val chooser = shadowOf(a).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_GET_CONTENT, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
            shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, Intent().setData(uri)); TestSupport.idle()
        }
        fill(name, gender)
    }

    /** An Nhi, a girl with a photo, and Binh, a boy without. */
    private fun twoChildren() {
        a = TestSupport.startMain()
        create("An Nhi", R.id.fr_create_rb_girl, photo = true)
        create("Binh", R.id.fr_create_rb_boy)
    }

    private fun link(name: String, online: Boolean = false) {
        Realm.getDefaultInstance().executeTransaction { stored()[name]!!.imei = "990000862471854" }
        a = TestSupport.startMain()
        // The start clears the online marks; a child's STATUS answer sets its mark again.
        if (online) (a.supportFragmentManager.findFragmentById(R.id.content) as MainFragment).updateOnlineLayout(name)
        TestSupport.idle()
    }

    @Test
    fun helpGuideOnFirstLaunchFollowsPagesAndReopensFromMenu() {
        a = TestSupport.startMain(firstLaunch = true)
        val help = TestSupport.dialog<HelperDialog>(a)!!.view!!
        val pager = help.findViewById<ViewPager>(R.id.dialog_help_view_guide)
        val title = help.findViewById<TextView>(R.id.dialog_help_tv_title)
        assertEquals(4, pager.adapter!!.count)
        val steps = listOf(R.string.step_1 to R.string.step_1_text, R.string.step_2 to R.string.step_2_text,
            R.string.step_3 to R.string.step_3_text, R.string.step_4 to R.string.step_4_text)
        for (page in listOf(0, 1, 2, 3, 0)) {
            pager.currentItem = page; TestSupport.idle()
            assertEquals(s(steps[page].first), title.text.toString())
            assertEquals(page, help.findViewById<CirclePageIndicator>(R.id.dialog_help_indicator).currentPage)
            val shown = ArrayList<View>().also {
                (pager.adapter!!.instantiateItem(pager, page) as Fragment).view!!.findViewsWithText(it, s(steps[page].second), View.FIND_VIEWS_WITH_TEXT)
            }
            assertEquals(1, shown.size)
        }
        click(R.id.dialog_help_btn_go, help)
        assertNull(TestSupport.dialog<HelperDialog>(a))
        a = TestSupport.startMain(firstLaunch = true) // the second launch
        assertNull(TestSupport.dialog<HelperDialog>(a))
        menu(R.id.fr_main_add_help)
        assertNotNull(TestSupport.dialog<HelperDialog>(a))
    }

    @Test
    fun createChildStoresPhotoSubscribesAndLists() {
        twoChildren()
        assertTrue(screen() is MainFragment)
        assertEquals(listOf("An Nhi", "Binh"), names())
        val kids = stored()
        assertEquals(false, kids["An Nhi"]!!.isMan)
        assertEquals(true, kids["Binh"]!!.isMan)
        assertNull(kids["Binh"]!!.base64)
        val jpeg = Base64.decode(kids["An Nhi"]!!.base64, Base64.DEFAULT)
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.take(2))
        val photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        assertTrue(photo.width == 8 && Color.red(photo.getPixel(4, 4)) > 200 && Color.green(photo.getPixel(4, 4)) < 60)
        assertEquals(setOf("${imei}_AnNhi_server", "${imei}_Binh_server"), FirebaseMessaging.getInstance().topics)
    }

    @Test
    fun createChildRejectsMistakes() {
        twoChildren()
        menu(R.id.fr_main_add_user)
        fill("Chi", null)
        assertEquals(s(R.string.error_validation), note())
        fill("", R.id.fr_create_rb_girl)
        assertEquals(s(R.string.error_validation), note())
        fill("Chi!", null)
        assertEquals(s(R.string.validation), note())
        fill("Binh", null)
        assertTrue(note()!!.contains("Binh"))
        assertTrue(screen() is CreatePersonFragment)
        assertEquals(setOf("An Nhi", "Binh"), stored().keys)
        assertEquals(true, stored()["Binh"]!!.isMan)
        assertEquals(2, FirebaseMessaging.getInstance().topics.size)
    }

    @Test
    fun rowShowsPhotoOrIconQrOnlineAndRemove() {
        twoChildren()
        create("Chi", R.id.fr_create_rb_girl)
        fun avatar(name: String) = (row(name).findViewById<ImageView>(R.id.item_main_iv_avarta).drawable as RoundedDrawable).sourceBitmap
        assertTrue(Color.red(avatar("An Nhi").getPixel(4, 4)) > 200)
        assertTrue(avatar("Binh").sameAs(BitmapFactory.decodeResource(a.resources, R.mipmap.icon_boy)))
        assertTrue(avatar("Chi").sameAs(BitmapFactory.decodeResource(a.resources, R.mipmap.girl)))
        val qr = (row("Binh").findViewById<ImageView>(R.id.item_main_iv_qrcode).drawable as BitmapDrawable).bitmap
        assertEquals(QRCodeUtils.getQRString(imei, "Binh"), qrText(qr))
        link("Binh", online = true)
        fun shown(name: String, id: Int) = row(name).findViewById<View>(id).visibility == View.VISIBLE
        assertEquals(listOf(false, true, false), names().map { shown(it, R.id.item_main_iv_online) })
        assertEquals(listOf(true, false, true), names().map { shown(it, R.id.item_main_iv_remove) })
    }

    @Test
    fun qrDialogShowsSavesAndSendsTheCode() {
        twoChildren()
        val code = QRCodeUtils.getQRString(imei, "An Nhi")
        fun open() = click(R.id.item_main_iv_qrcode, row("An Nhi")).let { TestSupport.dialog<QRCodeDialog>(a)!!.dialog!!.window!!.decorView }
        val shown = open()
        assertEquals(code, qrText((shown.findViewById<ImageView>(R.id.dg_qrcode_iv).drawable as BitmapDrawable).bitmap))
        // The media store refuses the first image (no room), then takes the next ones.
        shadowOf(a.contentResolver).registerOutputStreamSupplier(Uri.parse("content://media/external/images/media/1")) {
            throw UncheckedIOException(IOException("No space left on device"))
        }
        click(R.id.dg_qrcode_save_image, shown)
        assertEquals(s(R.string.error_save_image), note())
        click(R.id.dg_qrcode_save_image, open())
        assertEquals(s(R.string.save_success), note())
        fun read(uri: Uri) = qrText(BitmapFactory.decodeStream(a.contentResolver.openInputStream(uri)))
        assertEquals(code, read(Uri.parse("content://media/external/images/media/2")))
        click(R.id.dg_qrcode_send, open())
        val share = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(code, read(share.getParcelableExtra(Intent.EXTRA_STREAM)!!))
    }

    @Test
    fun deleteUnlinkedChildrenUntilEmpty() {
        twoChildren()
        assertFalse(emptyShown())
        click(R.id.item_main_iv_remove, row("Binh"))
        assertEquals(listOf("An Nhi"), names())
        assertEquals(setOf("An Nhi"), stored().keys)
        assertFalse(emptyShown())
        click(R.id.item_main_iv_remove, row("An Nhi"))
        assertTrue(stored().isEmpty())
        assertTrue(emptyShown())
    }

    @Test
    fun openChildNeedsItLinked() {
        twoChildren()
        row("Binh").performClick(); TestSupport.idle()
        assertEquals(s(R.string.error_linked), note())
        assertTrue(screen() is MainFragment)
        link("Binh")
        row("Binh").performClick(); TestSupport.idle()
        assertTrue(screen() is ManagerFragment)
    }
}
