package com.zalterel.papati.fragment

import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.zalterel.papati.R
import com.zalterel.papati.utils.PapaLog
import java.io.IOException
import java.util.Locale

class LocationFragment : BaseFragment(), OnMapReadyCallback {
    // Map
    private var map: GoogleMap? = null
    private var mapView: MapView? = null
    private var mapMarkerChild: Marker? = null

    private var childName: String? = null

    private var tvAddress: TextView? = null
    private var tvCityName: TextView? = null
    private var tvLocation: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_location, container, false)
        findView(view)
        initDataMap(savedInstanceState)
        return view
    }

    private fun findView(viewMain: View) {
        mapView = viewMain.findViewById(R.id.fr_location_mapview)
        tvLocation = viewMain.findViewById(R.id.view_location_tv_position)
        tvCityName = viewMain.findViewById(R.id.view_location_tv_city_name)
        tvAddress = viewMain.findViewById(R.id.view_location_tv_address)
    }

    private fun initDataMap(savedInstanceState: Bundle?) {
        mapView!!.onCreate(savedInstanceState)
        mapView!!.getMapAsync(this)
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView?.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        childName = arguments!!.getString(NAME)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        map = googleMap
        map!!.uiSettings.isMyLocationButtonEnabled = false
        MapsInitializer.initialize(activity)

        val lat = arguments!!.getDouble(LATITUDE).getDataAfterAccuracy(arguments!!.getInt(ACC))

        val lng = arguments!!.getDouble(LONGITUDE).getDataAfterAccuracy(arguments!!.getInt(ACC))
        updateMarkerChildPosition(lat, lng)
    }

    private fun getAddressFromMap(address: Address): String {
        var data = ""
        for (i: Int in 0..address.maxAddressLineIndex) {
            data += "${address.getAddressLine(i)}${if (i != address.maxAddressLineIndex) " , " else ""}"
        }
        return data
    }

    // Adds the accuracy offset to the seven-digit fractional part
    private fun Double.getDataAfterAccuracy(acc: Int): Double {
        var temp = this
        try {
            var numberAfterComma = "%.7f".format(Locale.US, this)
            PapaLog.e("Tobin", "number: $numberAfterComma - $acc")
            var numberList = numberAfterComma.split(".")
            numberAfterComma = "${numberList[0]}.${numberList[1].toInt().plus(acc).toString().padStart(numberList[1].length, '0')}"
            PapaLog.e("Tobin", "number: $numberAfterComma")
            temp = numberAfterComma.toDouble()
        } catch (e: Exception) {
        }
        return temp
    }

    private fun updateMarkerChildPosition(lat: Double, lng: Double) {
        val geocoder = Geocoder(activity, Locale.getDefault())
        tvLocation?.text = "$lat , $lng"
        tvCityName?.text = ""
        tvAddress?.text = ""

        // The lookup may go to the network, so it runs off the main thread; a backend that finds
        // nothing may answer null.
        Thread {
            try {
                val listAddresses =
                    geocoder.getFromLocation(
                        lat, lng, 1
                    )

                if (!listAddresses.isNullOrEmpty()) activity?.runOnUiThread {
                    PapaLog.e("Tobin", "" + listAddresses[0].locality)
                    PapaLog.e("Tobin", "" + listAddresses[0].getAddressLine(0))
                    tvCityName?.text = "" + listAddresses[0].locality
                    tvAddress?.text = "" + getAddressFromMap(listAddresses[0])

                    tvCityName?.visibility =
                        if (!listAddresses[0]?.locality.isNullOrBlank()) View.VISIBLE else View.GONE

                    tvAddress?.visibility =
                        if (!tvAddress?.text.isNullOrBlank()) View.VISIBLE else View.GONE
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }.start()

        val locationCamera = LatLng(lat, lng)
        val update = CameraUpdateFactory.newLatLngZoom(locationCamera, 17.0f)
        mapMarkerChild = map?.addMarker(
            MarkerOptions()
                .title("Position")
                .snippet("${childName}")
                .position(locationCamera)
        )
        map?.animateCamera(update)
    }

    private fun Any?.getAccuracy(): Int {
        var accuracy = 0
        try {
            accuracy = (this ?: 0).toString().toInt()
        } catch (e: Exception) {
        }
        return accuracy
    }

    companion object {
        private val LATITUDE = "LATITUDE"
        private val LONGITUDE = "LONGITUDE"
        private val ACC = "ACCURACY"
        private val NAME = "NAME"

        fun newInstance(
            lat: Double, lng: Double, name: String?, accuracy: Int
        ): LocationFragment {
            val locationFragment = LocationFragment()
            val bundle = Bundle()
            bundle.putDouble(LATITUDE, lat)
            bundle.putDouble(LONGITUDE, lng)
            bundle.putInt(ACC, accuracy)
            bundle.putString(NAME, name)
            locationFragment.arguments = bundle
            return locationFragment
        }
    }
}
