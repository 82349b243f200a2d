/*
 * Lets the user pick an address on a Tencent map and returns it to the caller as a
 * BackJSOneLocationAddrBean under result code 2001. Opening the screen needs fine location
 * permission. With that permission, initPoi centres the map on the cached position; without a
 * usable cached position, a location request fills the cache from the first usable fix and reruns
 * initPoi. Once the map has settled, each finished camera move reverse-geocodes the new centre to
 * a city and reruns the nearby search, and the results replace the list. The fields city and
 * latLngCenter are the shared search inputs, and state holds back camera events until a 500 ms
 * delay has passed.
 */
package com.galvomex.daycarprotect.ui.activity

import android.Manifest
import com.galvomex.daycarprotect.Global
import android.content.Intent
import android.content.pm.PackageManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.tencent.lbssearch.TencentSearch
import com.tencent.lbssearch.httpresponse.BaseObject
import com.tencent.lbssearch.httpresponse.HttpResponseListener
import com.tencent.lbssearch.`object`.param.Geo2AddressParam
import com.tencent.lbssearch.`object`.result.Geo2AddressResultObject
import com.tencent.lbssearch.`object`.result.SearchResultObject
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.galvomex.daycarprotect.App
import com.galvomex.daycarprotect.R
import com.galvomex.daycarprotect.base.BaseActivity
import com.galvomex.daycarprotect.bean.BackJSOneLocationAddrBean
import com.galvomex.daycarprotect.ui.adapter.BaiDuSearchAddrListAdapter
import com.galvomex.daycarprotect.util.ACache
import kotlinx.android.synthetic.main.activity_map_baidu.*
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements TencentLocationListener so that it can be registered with App.mLocationManager in
 * initLocationOption, and onDestroy removes it again.
 */
class MapBaiDuActivity : BaseActivity(), TencentLocationListener {
    var aMap: MapView? = null
    var locationMarker: Marker? = null

    var mbaiduMap: TencentMap? = null
    var searchAddrListAdapter: BaiDuSearchAddrListAdapter? = null

    private var currentPage = 0
    private var isInputKeySearch = false
    private var isItemClickAction = false
    private var inputSearchKey = ""

    companion object {
        /**
         * Sets the consent flags of both the map SDK and the location SDK before the screen opens;
         * if that throws, the stack trace is printed and the launch goes on.
         */
        fun startActivity(context: BaseActivity) {

            try {
                TencentMapInitializer.setAgreePrivacy(true);
                TencentLocationManager.setUserAgreePrivacy(true);
            }catch (e:Exception){
                e.printStackTrace()
            }
            var intent = Intent()
            intent.setClass(context, MapBaiDuActivity::class.java)
            // An empty city makes doSearchQuery fall back to the cached city.
            intent.putExtra("city", "")

            // The picked address comes back to the caller's onActivityResult with request code 200
            // and result code 2001, set by tv_select.
            context.startActivityForResult(intent, 200)

        }

        /**
         * Same as startActivity, but the search starts limited to the given city until a camera
         * move replaces it.
         */
        fun startActivityByCity(context: BaseActivity, city: String) {

            try {
                TencentMapInitializer.setAgreePrivacy(true);
                TencentLocationManager.setUserAgreePrivacy(true);
            }catch (e:Exception){
                e.printStackTrace()
            }
            var intent = Intent()
            intent.setClass(context, MapBaiDuActivity::class.java)
            intent.putExtra("city", city)
            context.startActivityForResult(intent, 200)

        }

    }


    /**
     * Current search city: first the intent extra, then the reverse-geocoded city after each
     * camera move, or the cached city when empty.
     */
    var city = ""
    override fun layoutId(): Int {
        return R.layout.activity_map_baidu
    }

    override fun initView() {
        try {
            // If the extra is absent, !! throws and the empty catch skips the rest of setup.
            city = intent.getStringExtra("city")!!
            setNoStatusBar()
            // When permission is asked for here, onRequestPermissionsResult continues through
            // reqLoaction, and initPoi runs later from onLocationChanged.
            if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                EasyPermissions.requestPermissions(this, "需要定位权限", reqCode_qx_loaction, Manifest.permission.ACCESS_FINE_LOCATION)
            } else {
                setNoStatusBar()
                initPoi()
            }


        } catch (e: Exception) {
        }


    }

    lateinit var aCache: ACache
    /**
     * 1 makes onCameraChangeFinished return early; the delayed task in initPoi sets it to 2.
     */
    var state = 1

    private fun initPoi() {
        aCache = ACache.get(this)
        //getMap()是底图资源初始化接口（必须调用）
        mbaiduMap = bmapView.getMap()

        searchAddrListAdapter =
            BaiDuSearchAddrListAdapter(this@MapBaiDuActivity)
        rv_position.layoutManager = LinearLayoutManager(this@MapBaiDuActivity)
        rv_position.adapter = searchAddrListAdapter
        // Taps on either the rl or the rb view of a row mark that row as selected, which tv_select
        // reads.
        searchAddrListAdapter!!.addChildClickViewIds(R.id.rl)
        searchAddrListAdapter!!.addChildClickViewIds(R.id.rb)
        searchAddrListAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            searchAddrListAdapter!!.selected = position
            searchAddrListAdapter!!.notifyDataSetChanged()
            val item = searchAddrListAdapter!!.data[position]
            isItemClickAction = true

        }
        mbaiduMap!!.setMyLocationEnabled(true)



        try {

            var aCache = ACache.get(this)
            // A missing cached longitude throws at !!, and the catch requests a location and
            // returns before any camera listener is set.
            var slon = aCache.getAsString(Global.LOCATION_longitude)!!
            var slon_doule = slon.toDouble()
            // A cached value such as 0.0 is below 10, so a fresh location is requested, but setup
            // still continues below; 116.4 takes the else branch and centres the map.
            if (slon_doule < 10) {
                reqLoaction()
            } else {
                var slatitude =
                    aCache.getAsString(Global.LOCATION_latitude)!!
                var mylatitude_doule = slatitude!!.toDouble()
                var statitude =
                    aCache.getAsString(Global.LOCATION_latitude)!!.toDouble()
                // Sets the centre that the first delayed doSearchQuery searches around.
                latLngCenter.latitude = mylatitude_doule
                latLngCenter.longitude = slon_doule

                var city = aCache.getAsString(Global.LOCATION_CITY)
                // Moves the camera to zoom 15 and draws the single pin there.
                mapviewOverlayPoint2(LatLng(mylatitude_doule, slon_doule))

            }


        } catch (e: Exception) {
            reqLoaction()
            return

        }


        // 延时后才允许地图移动触发逆地址解析与搜索
        rv_position.postDelayed({
            // Until this runs, the camera move made by mapviewOverlayPoint2 is ignored, so the
            // first search uses the cached centre and city and not a geocoded one.
            state = 2
            doSearchQuery()
        }, 500)
        mbaiduMap!!.setOnCameraChangeListener(object :
            TencentMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition?) {
            }

            override fun onCameraChangeFinished(cameraPosition: CameraPosition?) {
                if (state == 1) return;


                var serach = TencentSearch(this@MapBaiDuActivity)
                var poi = Geo2AddressParam(cameraPosition!!.target).getPoi(false)
                // The centre is updated before the geocode reply arrives, so a later keyword
                // search uses the new point even if geocoding fails.
                latLngCenter = cameraPosition.target

                serach.geo2address(poi, object : HttpResponseListener<BaseObject> {
                    override fun onSuccess(p0: Int, p1: BaseObject?) {
                        var rsObj = p1 as Geo2AddressResultObject
                        // The search runs only after a successful reverse geocode; onFailure
                        // leaves city unchanged and starts no search.
                        city = rsObj.result.ad_info.city
                        doSearchQuery()
                    }

                    override fun onFailure(p0: Int, p1: String?, p2: Throwable?) {
                    }

                })
                // mapviewOverlayPoint redraws the pin without moving the camera, so it starts no
                // further camera event.
                mapviewOverlayPoint(cameraPosition.target)

            }

        })


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == reqCode_qx_loaction) {
            // Only the first result is checked, because only ACCESS_FINE_LOCATION is requested.
            if (grantResults.getOrNull(0) == PackageManager.PERMISSION_GRANTED) {
                // Permission is now granted, so reqLoaction goes straight to initLocationOption.
                reqLoaction()
            } else {
                toast("请先打开定位")
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        bmapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        bmapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        bmapView.onDestroy()
        // Stops the location updates started in initLocationOption.
        App.mLocationManager?.removeUpdates(this)
    }

    override fun initData() {
        init()
    }

    override fun initListener() {
        iv_back.setOnClickListener { finish() }

        iv_clear.setOnClickListener {
            et_search.setText("")
        }
        tv_search.setOnClickListener {
            var key = et_search.text.toString()
            isInputKeySearch = true
            // Blank or whitespace-only text starts no search.
            if (et_search.text.toString().trim().length > 0) {
                doSearchQuery()
            }

        }

        tv_select.setOnClickListener {

            // selected becomes -1 after every new result list, so the user must tap a row again
            // after each search.
            if (searchAddrListAdapter == null || searchAddrListAdapter!!.data.size < 1 || searchAddrListAdapter!!.selected < 0) {
                toast("请选择一个地址")
            } else {
                var data = Intent()
                var param =
                    BackJSOneLocationAddrBean()

                // The selected row is an entry of the search results; its ad_info, address, title
                // and latLng fill the returned bean.
                var databean =
                    searchAddrListAdapter!!.data.get(searchAddrListAdapter!!.selected)


                param.province = databean.ad_info.province
                param.city = databean.ad_info.city

                param.area = databean.ad_info.district
                param.addr = databean.address
                param.name = databean.title
                param.longitude = (databean.latLng.longitude)
                param.latitude = databean.latLng.latitude


                data.putExtra("data", param)
                // Result code 2001 pairs with request code 200 from the companion starters.
                setResult(2001, data)
                finish()
            }
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {

                // The clear icon shows only while the box holds text.
                if (TextUtils.isEmpty(et_search.text.toString())) {
                    iv_clear.visibility = View.GONE
                } else {
                    iv_clear.visibility = View.VISIBLE
                }
            }

        })

    }

    /**
     * Searches with the current box text, which may be empty, around latLngCenter in city.
     */
    protected fun doSearchQuery() {

        try {

            var aCache = ACache.get(this)
            // If no city is cached, !! throws and the outer catch drops this search without
            // notice.
            if (TextUtils.isEmpty(city)) {
                city = aCache.getAsString(Global.LOCATION_CITY)!!
            }

            Log.i("lmj", "latlng:" + latLngCenter.latitude + "," + latLngCenter.longitude)
            SearchBasicActivity.searchPoi(
                this@MapBaiDuActivity,
                et_search.text.toString(),
                city,
                latLngCenter,
                object : SearchBasicActivity.BackPoiResult {
                    override fun backPoiRsult(poiResult: SearchResultObject?) {

                        try {
                            // Replaces the list on the UI thread and resets selected, so an index
                            // from the old list cannot be submitted.
                            runOnUiThread {
                                searchAddrListAdapter!!.data.clear()
                                searchAddrListAdapter!!.selected = -1;
                                searchAddrListAdapter!!.setNewData(poiResult!!.data)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })

        } catch (e: Exception) {

            e.toString()
        }

    }

    var curZoom = 16f
    var cityCode = ""

    /**
     * Clearing all overlays first keeps exactly one pin on the map.
     */
    private fun mapviewOverlayPoint(point: LatLng) {

        var bitmap = BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)

        if (mbaiduMap != null) {
            mbaiduMap!!.clearAllOverlays()
        }
        val options = MarkerOptions(point)
        options.icon(bitmap)
            .flat(true)
            .clockwise(false)
        mbaiduMap!!.addMarker(options)
    }

    var latLngCenter: LatLng = LatLng()

    /**
     * Like mapviewOverlayPoint, but it also moves the camera to the point at zoom 15 with no tilt
     * and no rotation.
     */
    private fun mapviewOverlayPoint2(point: LatLng) {
        //寻视角
        if(mbaiduMap!= null)
        mbaiduMap!!.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(point,15f,0f,0f)));

        var bitmap = BitmapDescriptorFactory.fromResource(R.drawable.purple_pin)

        if (mbaiduMap != null) {
            mbaiduMap!!.clearAllOverlays()
        }
        val options = MarkerOptions(point)
        options.icon(bitmap)
            .flat(true)
            .clockwise(false)
        mbaiduMap!!.addMarker(options)
    }


    /**
     * Without permission, a dialog asks first: confirm requests the permission, and cancel does
     * nothing else. With permission, location updates start.
     */
    fun reqLoaction() {

        if (!EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            var builder = AlertDialog.Builder(this)
            builder.setTitle("提示")
            builder.setMessage("我们需要您的定位权限，方便给您展示精确的附近信息？")
            builder.setNegativeButton("取消", null)
            builder.setPositiveButton("同意") { dialog, which ->
                EasyPermissions.requestPermissions(
                    this@MapBaiDuActivity,
                    "需要定位权限",
                    reqCode_qx_loaction,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
            builder.show()

        } else {
            initLocationOption()
        }
    }

    var curlat: Double = 0.0
    var curlon: Double = 0.0
    var curCity: String = ""
    var curProvince: String = ""

    /**
     * Request code for the location permission, matched in onRequestPermissionsResult.
     */
    val reqCode_qx_loaction = 2001

    //定位类 
    private fun initLocationOption() {
        try {

            TencentLocationManager.setUserAgreePrivacy(true);
            val locationRequest: TencentLocationRequest = TencentLocationRequest.create()

            // Asks for an update every 10000 ms; updates continue until onDestroy removes this
            // listener.
            locationRequest.setInterval(10000)
            locationRequest.setLocMode(10) //设置定位模式
            locationRequest.setIndoorLocationMode(true)
            //监听位置变化
            val mLocationManager =
                App.mLocationManager
            mLocationManager!!.requestLocationUpdates(locationRequest, this)
        }catch(e:Exception){
        }
    }



    override fun onStatusUpdate(p0: String?, p1: Int, p2: String?) {

    }

    var dingweiErrorInfo = ""
    var isFirst = true
    /**
     * Writes the first usable fix into ACache and reruns initPoi so that the map centres on it.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {

        try {
            if(location == null )return ;

            // Once curProvince is set, later updates return here, so the cache and the map are
            // written only once per screen.
            if (!TextUtils.isEmpty(curProvince))
                return;

            // Any code other than ERROR_OK only records an error text, and nothing on screen
            // changes.
            if (error == TencentLocation.ERROR_OK) {

                curlon = location!!.longitude
                curlat = location!!.latitude
                curCity = location!!.city
                curProvince = location!!.province
                var aCache = ACache.get(this)
                aCache.put(
                    Global.LOCATION_longitude,
                    location!!.longitude.toString() + ""
                )
                aCache.put(
                    Global.LOCATION_latitude,
                    location!!.latitude.toString() + ""
                )
                aCache.put(
                    Global.LOCATION_CITY,
                    location!!.city
                )
                try {
                    // When city equals province and the province does not end with 市, the district
                    // is cached as the city; for city "X" and province "X", the cached city
                    // becomes the district.
                    if (location!!.city.equals(location!!.province) && !location!!.province.endsWith("市")) {
                        aCache.put(
                            Global.LOCATION_CITY,
                            location!!.district
                        )
                        curCity = location!!.district
                    }
                } catch (e: Exception) {
                }
                aCache.put(
                    Global.LOCATION_PROVINCE,
                    location!!.province
                )
                aCache.put(
                    Global.LOCATION_DISTRICT,
                    location!!.district
                )
                try {
                    aCache.put(
                        Global.locationDescribe,
                        location!!.address
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The cache now holds this fix, so a longitude of 10 or more takes the branch that
                // centres the map and rebuilds the list and listeners.
                initPoi()
            } else {
                dingweiErrorInfo = "获取定位失败"

            }

        } catch (e: Exception) {
        }
    }


    private fun init() {

    }


}
