/*
 * Shows the children stored in the local Realm database as a list, or an empty view when there are
 * none, and runs an arc menu for adding a child, backing up, restoring and opening help. Each
 * resume reloads the list and subscribes to every child's server topic. It then clears every
 * online flag and sends a check message to each child's client topic; updateOnlineLayout marks the
 * child with a given name online. The Realm instance lives from onCreate to onDestroy, so all
 * database calls must fall between them. The adapter is built over listPerson, which is refilled
 * in place before the adapter is notified.
 */
package com.zalterel.papati.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.android.volley.Response
import com.google.firebase.messaging.FirebaseMessaging
import com.zalterel.child.utils.validationServerText
import com.zalterel.papati.R
import com.zalterel.papati.adapter.MainAdapter
import com.zalterel.papati.api.SendFCMApi
import com.zalterel.papati.common.FCMConstantKey
import com.zalterel.papati.common.FCMConstantValue
import com.zalterel.papati.common.PaPaApplication
import com.zalterel.papati.common.RealmMigration
import com.zalterel.papati.database.Child
import com.zalterel.papati.database.PathFileHelper
import com.zalterel.papati.dialog.HelperDialog
import com.zalterel.papati.dialog.InformationDialog
import com.zalterel.papati.utils.PapaLog
import com.sa90.materialarcmenu.ArcMenu
import io.realm.Realm
import io.realm.RealmResults

class MainFragment : BaseFragment(), View.OnClickListener {

    private val TAG = MainFragment::class.java.simpleName
    private lateinit var viewMain: View
    private var adapter: MainAdapter? = null
    private var rvMain: RecyclerView? = null
    private var realm: Realm? = null
    /**
     * The same list object is handed to MainAdapter, and getDataFromDataBase clears and refills it
     * in place rather than replacing it.
     */
    private var listPerson = ArrayList<Child>()
    private var emptyView: View? = null
    /**
     * Request code for the restore file chooser, matched again in onActivityResult.
     */
    private val RESTORE_PATH = 989


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewMain = inflater.inflate(R.layout.fragment_main, container, false)
        findView(viewMain)
        setListener(viewMain)
        return viewMain
    }

    private fun setListener(viewMain: View) {
        viewMain.findViewById<View>(R.id.view_empty_btn_create).setOnClickListener(this)
    }

    private fun findView(view: View) {
        emptyView = view.findViewById(R.id.view_empty_main)
        rvMain = view.findViewById(R.id.fr_main_rv_main)
        // listener handles taps, where position -1 with a null view means the list is empty, and
        // listenerDeleteItem handles deletions; both are property initializers, so they exist by
        // the time this runs.
        adapter = MainAdapter(activity!!, listPerson, listener, listenerDeleteItem)
        val mLayoutManager = LinearLayoutManager(activity)
        mLayoutManager.orientation = RecyclerView.VERTICAL
        rvMain!!.layoutManager = mLayoutManager
        rvMain!!.adapter = adapter

    }

    /**
     * The four menu buttons share this fragment as click handler, and onClick routes them by view
     * id; view!! relies on onCreateView having returned a view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ImageView>(R.id.fr_main_add_user).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.fr_main_add_back_up).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.fr_main_add_restore).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.fr_main_add_help).setOnClickListener(this)

        showHelpDialog()
    }

    private fun showHelpDialog() {
        // the help dialog is shown only on the first launch
        if (!PaPaApplication.getInstance()!!.sharePreferenceHelper!!.getBoolean("FIRST", false)) {
            val fragment = HelperDialog()
            fragment.show(activity!!.supportFragmentManager, HelperDialog::class.java.simpleName)
            PaPaApplication.getInstance()!!.sharePreferenceHelper!!.setBoolean("FIRST",true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opened before onCreateView and onResume, which query it.
        realm = Realm.getDefaultInstance()
    }

    override fun onResume() {
        super.onResume()
        // Reloading first means the online reset and the check messages below work on the current
        // children.
        getDataFromDataBase()
        checkOnline()
    }

    private fun checkOnline() {
        clearOnlineForChild()
        callAPICheckOnline()

    }

    override fun onDestroy() {
        super.onDestroy()
        realm?.close()
    }

    private fun getDataFromDataBase() {
        // data!! throws if realm is null, so this must not run before onCreate or after onDestroy.
        val data: RealmResults<Child>? = realm?.where(Child::class.java)?.findAll()
        listPerson.clear()
        data!!.forEach {
            listPerson.add(it)
            // The topic is the device imei and the child name, each passed through
            // validationServerText, joined by "_" and ended with "_server"; for imei "123" and
            // name "Ann", with the text left unchanged, that is "123_Ann_server".
            FirebaseMessaging.getInstance().subscribeToTopic(PaPaApplication.getInstance()?.imei?.validationServerText() + "_" +it.name?.validationServerText() + "_server")
        }
        PapaLog.e("Devon", "getDataFromDataBase")
        showEmptyData(listPerson.size == 0)
        adapter?.notifyDataSetChanged()
    }

    private fun showEmptyData(show: Boolean) {
        if (show) {
            emptyView!!.visibility = View.VISIBLE
            // INVISIBLE keeps the list's layout space while the empty view covers it.
            rvMain!!.visibility = View.INVISIBLE
        } else {
            emptyView!!.visibility = View.GONE
            rvMain!!.visibility = View.VISIBLE
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fr_main_add_user -> moveToCreatePerson()
            R.id.fr_main_add_restore -> restoreData()
            R.id.fr_main_add_back_up -> backUpData()
            R.id.fr_main_add_help -> {
                val fragment = HelperDialog()
                fragment.show(activity!!.supportFragmentManager, HelperDialog::class.java.simpleName)
            }
        }
        // Runs after every click, including view_empty_btn_create, which matches no branch above,
        // so that button only opens or closes the arc menu.
        getView()!!.findViewById<ArcMenu>(R.id.arcMenu).toggleMenu()
    }


    private fun startDataChooser() {
        val intent = Intent()
        // Any file type may be picked; the result returns to onActivityResult under RESTORE_PATH.
        intent.type = "*/*"
        intent.action = Intent.ACTION_GET_CONTENT

        startActivityForResult(Intent.createChooser(intent, "Select a file backup to restore"), RESTORE_PATH)
    }

    private fun restoreData() {
        startDataChooser()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled chooser, another request code or a missing URI skips the restore entirely.
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == RESTORE_PATH && data != null && data.data != null) {
            PapaLog.e("Devon", data.data.toString())
            // The content URI is turned into a file path, which RealmMigration.restore reads; it
            // returns true only on success.
            val path = PathFileHelper.getPath(activity, data.data)
            PapaLog.e("Devon", "restore path: $path")
            val restore = RealmMigration(activity!!).restore(path)
            PapaLog.e("Devon", "restore: $restore")
            if (restore) {
                // the app relaunches, then the process exits, so the next start reads the restored file
                val mStartActivity = activity!!.baseContext.packageManager.getLaunchIntentForPackage(activity!!.packageName)

                mStartActivity!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(mStartActivity)
                System.exit(0)

            }
        }
    }

    private fun backUpData() {
        // With no children the dialog shows only the no_data_backup text; otherwise backup() runs
        // and the path it returns is put into the message.
        val data = if (listPerson.size == 0) {
            getString(R.string.no_data_backup)
        } else {
            "File backup is export at: ${RealmMigration(activity!!).backup()}"
        }
        InformationDialog.newInstance(getString(R.string.note), data).show(fragmentManager, InformationDialog::class.java.simpleName)
    }

    private val listener = { position: Int, view: View? ->
        if (position == -1 && view == null) {
            showEmptyData(true)
        } else {
            PapaLog.e("Devon", "position: $position - ${listPerson[position].name}")
            moveToManager(listPerson[position])
        }
    }

    private val listenerDeleteItem = { position: Int, view: View? ->
        eventDeleteUser(listPerson[position])
    }

    /**
     * Deletion runs inside a Realm transaction, and the list is reloaded inside it so the deleted
     * child disappears. A null child shows the error dialog. If the transaction throws, Realm
     * cancels it and this catch logs the message and shows the same dialog.
     */
    private fun eventDeleteUser(child: Child?) {
        try {
            realm?.executeTransaction {
                child?.let {
                    it.deleteFromRealm()
                    getDataFromDataBase()
                } ?: let {
                    val dialog = InformationDialog.newInstance(context!!.getString(R.string.error), context!!.getString(R.string.delete_user_message))
                    dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
                }
            }
            PapaLog.e("Devon", "delete data OK")
        } catch (e: Exception) {
            PapaLog.e("Devon", "delete data Error ${e.message}")
            val dialog = InformationDialog.newInstance(context!!.getString(R.string.error), context!!.getString(R.string.delete_user_message))
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
        }
    }

    private fun moveToManager(child: Child) {
        // a child without an IMEI has not been linked to a device yet
        if (child.imei.isNullOrBlank()) {
            val dialog = InformationDialog.newInstance(getString(R.string.note), getString(R.string.error_linked))
            dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
        } else {
            val fragment = ManagerFragment.newInstance(child)
            // The new ManagerFragment's level is raised by one from the value it starts with.
            fragment.fragmentLevel = fragment.fragmentLevel + 1
            setFragment(activity, fragment)
        }
    }

    private fun moveToCreatePerson() {
        val fragment = CreatePersonFragment()
        // The create screen sits one level above this fragment.
        fragment.fragmentLevel = this.fragmentLevel + 1
        BaseFragment.setFragment(activity, fragment)
    }

    /**
     * Posts the reload to the UI thread, so it may be called from another thread; activity!! needs
     * the fragment to be attached.
     */
    fun updateLayout() {
        activity!!.runOnUiThread{
            getDataFromDataBase()
        }
    }

    fun updateOnlineLayout(name: String?) {
        activity!!.runOnUiThread{
            // A null or blank name does nothing; otherwise the first child with exactly that name
            // is marked online, a name with no match passes null and shows the error dialog, and
            // the list is then reloaded.
            name?.takeIf { it.isNotBlank() }?.run {
                setOnlineForChild(listPerson.firstOrNull { this == it.name })
                getDataFromDataBase()
            }
        }
    }

    /**
     * Every child gets one message built from the same map, whose TITLE is the check title; a null
     * name is sent as an empty string. Any exception is swallowed.
     */
    private fun callAPICheckOnline(){
        try {
            val data: HashMap<String, String> = HashMap()
            data[FCMConstantKey.TITLE] = FCMConstantValue.TITLE_CHECK
            listPerson.forEach { sendRequest(data, it.name ?: "") }
        }catch (e:Exception){

        }


    }

    /**
     * A new SendFCMApi is made for each child, and both callbacks only log. The "_client" topic is
     * built the same way as the "_server" topic in getDataFromDataBase.
     */
    private fun sendRequest(data: HashMap<String, String>, name: String) {
        val api = SendFCMApi()
        api.sendFCMMessage(Response.Listener {
            PapaLog.d("Devon", "sendRequest: send ok ${it.message_id} error: ${it.error}")
        }, Response.ErrorListener {
            PapaLog.d("Devon", "sendRequest: send error")
        }, api.getJsonObject(data, PaPaApplication.getInstance()?.imei?.validationServerText() + "_" +name.validationServerText() + "_client"))
        PapaLog.e("Devon", "topic_name: ${PaPaApplication.getInstance()?.imei?.validationServerText() + "_" +name.validationServerText() + "_client"}")
    }

    private fun setOnlineForChild(child: Child?) {
        try {
            // Realm objects may only be changed inside a transaction, so the flag is set here and
            // the adapter is notified so the row redraws.
            realm?.executeTransaction {
                child?.let {
                    it.isOnline = true
                    adapter?.notifyDataSetChanged()
                } ?: let {
                    val dialog = InformationDialog.newInstance(context!!.getString(R.string.error), context!!.getString(R.string.delete_user_message))
                    dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
                }
            }
            PapaLog.e("Devon", "check online data OK")
        } catch (e: Exception) {
            PapaLog.e("Devon", "check online Error ${e.message}")

        }
    }

    private fun clearOnlineForChild() {
        try {
            // Resets isOnline to false for every listed child in one transaction and refreshes the
            // adapter, before callAPICheckOnline sends the check messages.
            realm?.executeTransaction {
                listPerson?.let {
                    it.forEach{child->
                        child?.isOnline = false
                    }

                    adapter?.notifyDataSetChanged()
                } ?: let {
                    val dialog = InformationDialog.newInstance(context!!.getString(R.string.error), context!!.getString(R.string.delete_user_message))
                    dialog.show(activity!!.supportFragmentManager, InformationDialog::class.java.simpleName)
                }
            }
            PapaLog.e("Devon", "check online data OK")
        } catch (e: Exception) {
            PapaLog.e("Devon", "check online Error ${e.message}")

        }
    }

}
