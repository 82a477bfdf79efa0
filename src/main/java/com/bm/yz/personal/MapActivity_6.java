/*
 * Shows an AMap map screen whose behavior is chosen by the "flag" int extra: 1111 locates the
 * device and drops a draggable marker, 2222 shows one fixed marker for a passed-in task, and 3333
 * loads nearby tasks from the server and marks each one. Location fixes arrive through activate
 * and onLocationChanged, a marker drag ends in onMarkerDragEnd with a reverse geocode through
 * getAddress, and server results come through successlistener. The fields strlon, strlat and
 * myaddress are shared by these callbacks and are handed back to the caller with result code 1111
 * when the user leaves through the top back button or the back key.
 */
package com.bm.yz.personal;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.Response;
import com.bm.yz.R;
import com.bm.yz.YzApplication;
import com.bm.yz.activity.BaseActivity;
import com.bm.yz.bean.BaseData;
import com.bm.yz.bean.TaskBean;
import com.bm.yz.db.SharedPreferencesUtils;
import com.bm.yz.helpother.TaskAcceptedActivity;
import com.bm.yz.http.HttpVolleyRequest;
import com.bm.yz.utils.ScheduleUtils;
import com.bm.yz.utils.ViewHolder;
import com.bm.yz.constant.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as its own marker listener, info-window adapter and location source, so all map callbacks
 * land in this one class.
 */
public class MapActivity_6 extends BaseActivity implements AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener, AMap.OnMapLoadedListener,
        AMap.InfoWindowAdapter, LocationSource, AMapLocationListener {
    private MapView mapView;
    private AMap aMap;
    private LocationManagerProxy mLocationManagerProxy;
    private ImageView map_back;
    private TextView map_title;
    /**
     * Coordinates kept as strings; filled from the intent, then overwritten by location fixes and
     * drag ends, and returned to the caller on exit.
     */
    private String strlon;
    private String strlat;
    /**
     * Mode read from the intent; -1 when absent, which matches no case in getData, so nothing is
     * drawn.
     */
    private int flag;
    /**
     * Intent-supplied label used as the snippet for the mode 2222 marker and for dragged markers.
     */
    private String address;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged ignores fixes while it is null.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Replaced wholesale by each non-empty nearby-task response.
     */
    private List<TaskBean> tasklist = new ArrayList<>();
    /**
     * Address handed back on exit; keeps this placeholder until a mode 1111 fix or a reverse
     * geocode replaces it.
     */
    private String myaddress = "暂无此地信息";

    /**
     * mapView.onCreate must run before initView, which calls mapView.getMap; getData runs last
     * because every mode needs aMap to exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YzApplication.getInstance().activityList.add(this);
        setContentView(R.layout.ac_map);
        mapView = (MapView) findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        initView();
        getData();
    }

    private void initView() {
        map_back = (ImageView) findViewById(R.id.ibt_top_back);
        map_title = (TextView) findViewById(R.id.tv_center);
        map_title.setText("地图");
        map_back.setImageResource(R.mipmap.ic_back);
        map_back.setVisibility(View.VISIBLE);
        map_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent to carry the current coordinates and address back;
                // setResult comes before finish so the caller receives them.
                getIntent().putExtra("lon", strlon);
                getIntent().putExtra("lat", strlat);
                getIntent().putExtra("address", myaddress);
                setResult(1111, getIntent());
                finish();
            }
        });
        initMap();
    }

    private void getData() {
        flag = getIntent().getIntExtra("flag", -1);
        try {
            strlon = getIntent().getStringExtra("lon");
            strlat = getIntent().getStringExtra("lat");
            address = getIntent().getStringExtra("address");
        } catch (Exception e) {
        }
        // The loading dialog is dismissed in addMarkerToMap or in the nearby-task response
        // handler.
        ScheduleUtils.getInstance().initDialog(this, "正在加载...");
        Log.e("========flag", flag + "");
        switch (flag) {
            // Mode 1111 only enables location here; the marker is drawn once onLocationChanged
            // gets a fix.
            case 1111:
                initLocation();
                break;
            // Mode 2222 needs lat and lon extras that parse as doubles, since Double.valueOf
            // throws on bad or null text.
            case 2222:
                if (aMap != null) {
                    aMap.clear();
                }
                TaskBean task = (TaskBean) getIntent().getSerializableExtra("task");
                addMarkerToMap(Double.valueOf(strlat), Double.valueOf(strlon), address, task);
                break;
            // Mode 3333 queries nearby tasks at once when a latitude was passed in, otherwise
            // after the first location fix.
            case 3333:
                if (strlat != null && !strlat.equals("")) {
                    getLocationNearMine();
                } else
                    initLocation();

                break;
        }
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // Guarded so the map is fetched and the listeners are wired only once.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }


    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
        aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
        aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
        aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
        aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
    }

    /**
     * Registering this activity as the location source makes AMap call activate when the location
     * layer is enabled, which starts the location requests.
     */
    public void initLocation() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Adds one marker at the given point with the address as snippet and the task, if any,
     * attached as its object, then centers the camera on strlat and strlon rather than on the
     * marker point.
     */
    private void addMarkerToMap(Double lat, Double lon, String address, TaskBean task) {
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        // Default pin with hue 240 (blue), used in every mode except 1111.
        giflist.add(BitmapDescriptorFactory.defaultMarker(240.0f));

        MarkerOptions markerOption;
        // Mode 1111 gets a custom draggable icon so the user can move the picked point; other
        // modes get the fixed pin.
        if (flag == 1111) {
            markerOption = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(lat, lon))//设置位置
                    .snippet(address)
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                            getResources(), R.mipmap.location_marker)))//设置覆盖物图标
                    .draggable(true)//   设置marker可拖动
                    .period(50);          //设置多少帧刷新一次图片资源(Marker动画的帧数)
        } else {
            markerOption = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .position(new LatLng(lat, lon))//设置位置
                    .snippet(address)
                    .icons(giflist)//设置覆盖物图标
                    .draggable(false)//   设置marker不可拖动
                    .period(50);          //设置多少帧刷新一次图片资源(Marker动画的帧数)
        }


        // The attached task lets onInfoWindowClick and render read task fields from the marker
        // later.
        if (task != null) {
            aMap.addMarker(markerOption).setObject(task);
        } else {
            aMap.addMarker(markerOption);
        }
        // Skipped when no latitude is known; strlon is then assumed to be set alongside it.
        if (strlat != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf(strlat), Double.valueOf(strlon)), 150));
        }
        ScheduleUtils.getInstance().dismiss();

        Log.e("=======addMarkerToMap", "");
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves AMap's default click handling in place, which shows the info
        // window.
        return false;
    }

    /**
     * Only mode 3333 opens the task screen, passing the publisher id and task id from the marker's
     * TaskBean.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (flag == 3333) {
            TaskBean task = (TaskBean) marker.getObject();
            startActivity(new Intent(this, TaskAcceptedActivity.class).putExtra("id", task.release_user_id).putExtra("task_id", task.task_id));
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    /**
     * Clears every marker, redraws one at the drop point, stores the new coordinates and starts an
     * asynchronous reverse geocode that later updates myaddress.
     */
    @Override
    public void onMarkerDragEnd(Marker marker) {
        LatLng latLng = marker.getPosition();
        if (aMap != null) {
            aMap.clear();
        }
        if (latLng != null) {
            Log.e("=======drag end lat", latLng.latitude + "");
            strlon = String.valueOf(latLng.longitude);
            strlat = String.valueOf(latLng.latitude);
            addMarkerToMap(latLng.latitude, latLng.longitude, address, null);
            //地址获取
            getAddress(latLng.latitude, latLng.longitude);
        }

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }


    @Override
    public void onMapLoaded() {

    }

    /**
     * Same layout and filling as getInfoWindow, which AMap asks first; since that always returns a
     * view, the whole window comes from it.
     */
    public View getInfoContents(Marker marker) {
        View infoContent = getLayoutInflater().inflate(
                R.layout.map_window, null);
        render(marker, infoContent);
        return infoContent;
    }

    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.map_window, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    /**
     * Fills the window with the marker's snippet; in mode 3333 it loads the task publisher's
     * avatar, otherwise it hides the image.
     */
    public void render(Marker marker, View view) {

        TextView taskcontent = ViewHolder.get(view, R.id.map_window_content);
        taskcontent.setText(marker.getSnippet());
        ImageView taskface = ViewHolder.get(view, R.id.map_window_face);

        if (flag == 3333) {
            TaskBean taskBean = (TaskBean) marker.getObject();
            YzApplication.getInstance().setRoundNetworkImage(taskBean.release_user_avater, taskface);
        }else
        taskface.setVisibility(View.GONE);
    }

    /**
     * The back key returns the same extras and result code as the top back button; passing on to
     * super keeps the normal back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getIntent().putExtra("lon", strlon);
            getIntent().putExtra("lat", strlat);
            getIntent().putExtra("address", myaddress);
            setResult(1111, getIntent());
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each successful fix clears the map and stores the coordinates; mode 1111 then marks the fix
     * with its address, and mode 3333 refreshes the nearby tasks.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            // Error code 0 means a good fix; any other code shows a toast and logs the message and
            // code.
            if (amapLocation.getAMapException().getErrorCode() == 0) {
                Log.e("=======loacation lat", amapLocation.getLatitude() + "");
                if (aMap != null) {
                    aMap.clear();
                }
                strlon = String.valueOf(amapLocation.getLongitude());
                strlat = String.valueOf(amapLocation.getLatitude());
                if (flag == 1111) {
                    myaddress = amapLocation.getAddress();
                    addMarkerToMap(amapLocation.getLatitude(), amapLocation.getLongitude(), myaddress, null);
                } else if (flag == 3333) {

                    getLocationNearMine();
                }


            } else {
                Toast.makeText(this, "定位失败", Toast.LENGTH_SHORT).show();
                Log.e("AmapErr", "Location MSG:" + amapLocation.getAMapException().getErrorMessage());
                Log.e("AmapErr", "Location ERR:" + amapLocation.getAMapException().getErrorCode());
            }
        }

    }

    /**
     * Creates the location proxy only on the first activation through the "lbs" provider; later
     * calls only swap the listener.
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        if (mLocationManagerProxy == null) {
            mLocationManagerProxy = LocationManagerProxy.getInstance(this);
            mLocationManagerProxy.requestLocationData("lbs", -1, 10, this);
        }

    }

    /**
     * Stops updates and releases the proxy; setting it to null lets a later activate create a new
     * one.
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(Location location) {
    }

    /**
     * Posts the current coordinates stored in SharedPreferences, not strlat and strlon, to the
     * nearby-task endpoint; an empty stored value is sent as "0", for example an empty currlon
     * becomes task_lon "0". Results arrive in successlistener, and no error listener is passed.
     */
    private void getLocationNearMine() {

        HashMap<String, String> params = new HashMap<String, String>();
        String lon = SharedPreferencesUtils.getInstance().getInfo("currlon");
        String lat = SharedPreferencesUtils.getInstance().getInfo("currlat");
        if (lon.equals(""))
            lon = "0";
        params.put("task_lon", lon);
        if (lat.equals(""))
            lat = "0";
        params.put("task_lat", lat);
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this);
        request.HttpVolleyRequestPost(Urls.NEARTASK, params, BaseData.class,
                TaskBean.class, successlistener(), null);

    }

    /**
     * On a non-empty list, replaces tasklist, clears the map and adds one marker per task carrying
     * its TaskBean; an empty or null list leaves the current markers and only closes the dialog.
     */
    private Response.Listener<BaseData> successlistener() {

        return new Response.Listener<BaseData>() {


            @Override
            public void onResponse(BaseData response) {
                ScheduleUtils.getInstance().dismiss();
                // task_lat and task_lon of each entry must parse as doubles, or Double.valueOf
                // throws and ends the loop.
                if (response.data.list != null && response.data.list.size() > 0) {
                    tasklist.clear();
                    tasklist.addAll(response.data.list);
                    if (aMap != null) {
                        aMap.clear();
                    }
                    for (TaskBean task : tasklist) {
                        addMarkerToMap(Double.valueOf(task.task_lat), Double.valueOf(task.task_lon), task.task_address, task);
                    }
                }
            }
        };

    }

    /**
     * Runs an asynchronous reverse geocode of the dragged point; the result only changes
     * myaddress, not the marker snippet.
     */
    private void getAddress(double lat, double lon) {
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 1000000f, GeocodeSearch.AMAP);//第一个参数表示一个Latlng(经纬度)，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 0 updates myaddress; any other code leaves the previous address
                // in place.
                if (rCode == 0) {
                    myaddress = result.getRegeocodeAddress().getFormatAddress();
                    Log.e("============myaddress:", myaddress);

                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

            }
        });
        geocoderSearch.getFromLocationAsyn(query);

    }

}
