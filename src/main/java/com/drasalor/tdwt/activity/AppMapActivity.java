/*
 * Shows one point, passed as "lat" and "lon" string extras, on an AMap map drawn from a custom
 * tile layer. readExtras binds the views, configures the map and adds the layer for
 * GlobalParams.mapType. initListeners converts the point with CoordinateConverter, centres on it,
 * marks it and writes its degree-minute-second text. Tiles are read from files under
 * Constant.TILE_PATH when present; otherwise they are fetched from the map type's URL while an
 * asynchronous download stores them for later requests. The image buttons pan, zoom, switch the
 * layer through SwitchMapPopupWindow and look up the point's address by reverse geocoding.
 */
package com.drasalor.tdwt.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.CoordinateConverter;
import com.drasalor.tdwt.util.CoordinateFormatter;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TileUtils;
import com.drasalor.tdwt.entity.Enum.MapType;
import com.drasalor.tdwt.view.SwitchMapPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.net.URL;

import okhttp3.Call;

public class AppMapActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, SwitchMapPopupWindow.SendMsgHandler {

    @BindView(R.id.map_view)
    MapView mapView;
    @BindView(R.id.current_location_img)
    ImageView currentLocationImg;
    @BindView(R.id.switch_map_layer_img)
    ImageView switchMapLayerImg;
    @BindView(R.id.add_level_img)
    ImageView addLevelImg;
    @BindView(R.id.reduce_level_img)
    ImageView reduceLevelImg;
    @BindView(R.id.location_tv)
    TextView locationTv;
    @BindView(R.id.adress_tv)
    TextView adressTv;

    private AMap aMap;
    /**
     * The intent's point after conversion; re-centring and reverse geocoding use this, not the
     * device position.
     */
    private LatLng location;
    private GeocodeSearch geocodeSearch;
    /**
     * Stays null until a reverse-geocode result arrives, so taps on the address text query only
     * while it is unset.
     */
    private String address;
    private SwitchMapPopupWindow popupWindow;
    /**
     * The overlay currently on the map, kept so a layer switch can remove it before adding the
     * next one.
     */
    private TileOverlay tileOverlay;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_map;
    }

    @Override
    public void readExtras(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        // MapView must receive onCreate with the saved state before getMap is used; the lifecycle
        // overrides below forward the remaining calls.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        // Base map labels and most built-in controls are turned off; zooming and centring are
        // driven by the image buttons handled in onClick.
        aMap.showMapText(false);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        //定位
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(GlobalParams.gpsLatitude, GlobalParams.gpsLongitude), 15));
        loadMapLayer(GlobalParams.mapType);
    }

    @Override
    public Presenter getPresenter() {
        return null;
    }

    @Override
    public void initEvents() {

    }
    @Override
    protected void initViews() {
        setToolbar(true, "APP内置地图");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {
        String lon = getIntent().getStringExtra("lon");
        String lat = getIntent().getStringExtra("lat");
        // A missing or empty extra closes the screen, so location is only set for a supplied
        // point; a non-numeric string makes parseDouble throw.
        if (lon == null || TextUtils.isEmpty(lon) || lat == null || TextUtils.isEmpty(lat)) {
            finish();
        } else {
            geocodeSearch = new GeocodeSearch(this);
            geocodeSearch.setOnGeocodeSearchListener(this);
            LatLng pointLatLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
            // The raw point is converted by GlobalParams.pointType for placing on the map, while
            // the coordinate text below uses the unconverted values.
            location = CoordinateConverter.convertLatLng(pointLatLng, GlobalParams.pointType);

            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16f));
            addLocationMarker(location);
            // A value of exactly 0 gets the west or south label, since only positive values take
            // east or north.
            locationTv.setText((pointLatLng.longitude > 0 ? "东经：" : "西经：") + CoordinateFormatter.toDegreeMinuteSecond(pointLatLng.longitude) + "  " + (pointLatLng.latitude > 0 ? "北纬：" : "南纬：") + CoordinateFormatter.toDegreeMinuteSecond(pointLatLng.latitude));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle override forwards the matching call to MapView, which needs them to run
        // and release the map.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    //加载地图图层
    private void loadMapLayer(final MapType mapType) {
        //控制地图图层
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
        // Tiles are 256 by 256 pixels; the map calls getTileUrl for each x, y and zoom it needs,
        // and null is returned when the catch below is reached.
        UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                URL url = null;
                try {
                    // Zoom is zero-padded to two digits, so z = 5 gives the folder "L05/" and z =
                    // 12 gives "L12/".
                    String zStr = String.format("L%02d/", z);
                    String fileName = String.format("%s", TileUtils.getTileName(x, y, z));
                    String filePath = Constant.TILE_PATH + mapType.getDirName() + "/" + zStr + fileName;
                    File file = new File(Constant.TILE_PATH + mapType.getDirName() + "/" + zStr + fileName);
                    // A stored file is served locally; otherwise the tile is downloaded for next
                    // time while this request returns the remote URL, built by filling the map
                    // type's format with x, y and z in that order.
                    if (file.exists()) {
                        url = new URL("file://" + filePath);
                    } else {
                        String target = String.format(mapType.getUrl(), x, y, z);
                        String path = Constant.TILE_PATH + mapType.getDirName() + "/" + zStr;
                        downloadTile(mapType, x, y, z, path, fileName);
                        url = new URL(target);
                    }
                } catch (Exception e) {
                    Log.i("InfoMessage", e.toString());
                    e.printStackTrace();
                }
                return url;
            }
        };
        // zIndex -9999 keeps the tiles below other overlays such as the location marker. The map's
        // own disk cache is off, so tiles kept across sessions come from the files under
        // TILE_PATH; the memory cache is on with size 102400.
        tileOverlayOptions.tileProvider(tileProvider)
                .diskCacheEnabled(false)
                .diskCacheDir(Constant.TILE_PATH + "AmapCache")
                .diskCacheSize(1000 * 1024)
                .memoryCacheEnabled(true)
                .memCacheSize(100 * 1024)
                .zIndex(-9999);

        tileOverlay = this.aMap.addTileOverlay(tileOverlayOptions);
    }

    //下载离线地图
    private void downloadTile(final MapType mapType, final int x, final int y, final int z, final String path, final String fileName) {
        final String target = String.format(mapType.getUrl(), x, y, z);
        // FileCallBack writes the response body into path under fileName; the URL is built the
        // same way as in getTileUrl.
        OkHttpUtils.get().url(target).build().execute(new FileCallBack(path, fileName) {
            @Override
            public void onResponse(File response, int id) {
                saveTile(response, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed download is not repeated here. The tile is requested again when the map next asks for it.
                Log.i("InfoMessage", target + "-----" + e.toString());
            }

            public void saveTile(File file, int id) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The downloaded file is decoded and handed to TileUtils.saveBitmap under the
                    // same name and folder, then the map view is invalidated so it redraws; any
                    // failure is only logged.
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                    TileUtils.saveBitmap(bitmap, fileName, path);
                    mapView.invalidate();
                } catch (Exception e) {
                    Log.i("InfoMessage", e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    //轨迹点标记
    private void addLocationMarker(LatLng latlng) {
        MarkerOptions options = new MarkerOptions();
        // 设置Marker坐标位置
        options.position(latlng);
        // 设置是否允许拖拽
        options.draggable(false);
        // 设置Marker覆盖物的图标
        View trailSpotView = getActivity().getLayoutInflater().inflate(
                R.layout.map_marker_trail_spot_layout, null);
        // fromView renders the inflated layout into the icon, and setFlat lays the marker against
        // the map surface.
        options.icon(BitmapDescriptorFactory.fromView(trailSpotView));
        options.setFlat(true);
        aMap.addMarker(options);
    }

    //移动地图
    private void moveCamera(CameraUpdate cameraUpdate,
                            AMap.CancelableCallback callback, boolean animateMove) {
        // Animated moves take 500 ms and report to callback; instant moves ignore callback.
        if (animateMove) {
            aMap.animateCamera(cameraUpdate, 500, callback);
        } else {
            aMap.moveCamera(cameraUpdate);
        }
    }

    private void reverseGeocode(LatLng point) {
        LatLonPoint latLngPoint = new LatLonPoint(point.latitude, point.longitude);
        // Searches within 500 metres of the point, given in AMap coordinates like location; the
        // result arrives later in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLngPoint, 500, "autonavi");
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    @OnClick({R.id.current_location_img, R.id.switch_map_layer_img, R.id.add_level_img, R.id.reduce_level_img, R.id.adress_tv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_location_img:
                // Re-centres on the shown point, keeping the current zoom.
                moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.latitude, location.longitude)), null, true);
                break;
            case R.id.switch_map_layer_img:
                // The popup is built once from MapType.getListStr and reused on later taps.
                if (popupWindow == null) {
                    popupWindow = new SwitchMapPopupWindow(getActivity(), MapType.getListStr(), this);
                    popupWindow.show();
                } else {
                    popupWindow.show();
                }
                break;
            case R.id.add_level_img:
                moveCamera(CameraUpdateFactory.zoomIn(), null, true);
                break;
            case R.id.reduce_level_img:
                moveCamera(CameraUpdateFactory.zoomOut(), null, true);
                break;
            case R.id.adress_tv:
                if (address == null)
                    reverseGeocode(location);
                break;
        }
    }

    @Override
    public void sendMsg(int position, String msg) {
        // The chosen index is saved under "map_index" and turned into a MapType with getFromValue
        // before the layer is rebuilt.
        SpUtils.putInt(MainApp.getInstance(), "map_index", position);
        GlobalParams.mapType = MapType.getFromValue(position);
        if (tileOverlay != null) {
            // Removing the old overlay first keeps two tile layers from being stacked.
            tileOverlay.remove();
        }
        loadMapLayer(GlobalParams.mapType);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int i) {
        // An incomplete result leaves address null, so the next tap on the address text queries
        // again.
        if (result == null || result.getRegeocodeAddress() == null
                || result.getRegeocodeAddress().getFormatAddress() == null) {
            return;
        }
        address = result.getRegeocodeAddress().getFormatAddress();
        adressTv.setText(address);
        // Once filled, the text is restyled with colorBlackgray and its background cleared.
        adressTv.setTextColor(getResources().getColor(R.color.colorBlackgray));
        adressTv.setBackground(null);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
