/*
 * Shows a tracked box's recent trail and the user's saved tracks on an AMap view drawn over a
 * custom tile layer. initListeners resolves the box id and creates the tile directories, then
 * after 2 s initMap configures the map, adds the tiles, requests the last seven days of trail
 * points and starts a 30 s refresh timer and a 1 s countdown thread. The presenter's results
 * return through showResult, which turns points into markers in boxTrailMarkers (the same list the
 * trail adapter displays) and extends one trail polyline. startTime moves past the newest point,
 * so each refresh asks only for later points, while clearOnNextLoad, set by onConnected, makes the
 * next result replace the old trail. Tiles come from local files when present; otherwise they load
 * from the map type's URL and are downloaded to disk for later requests.
 */
package com.drasalor.tdwt.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.UrlTileProvider;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.activity.TileManageActivity;
import com.drasalor.tdwt.activity.TrackActivity;
import com.drasalor.tdwt.adapter.BoxTrailRecylerviwAdapter;
import com.drasalor.tdwt.adapter.MarkerInfoWindowAdapter;
import com.drasalor.tdwt.base.BaseFragment;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.callback2.PointEventCallback;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.presenter.BoxInfoPresenter;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.CoordinateUtils;
import com.drasalor.tdwt.util.SpUtils;
import com.drasalor.tdwt.util.TileUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.entity.BoxTrail;
import com.drasalor.tdwt.entity.BoxTrail2;
import com.drasalor.tdwt.entity.Enum.MapType;
import com.drasalor.tdwt.entity.GetBoxTrailParams;
import com.drasalor.tdwt.entity.TrackLine;
import com.drasalor.tdwt.entity.TrackLineDao;
import com.drasalor.tdwt.entity.TrackPoint;
import com.drasalor.tdwt.entity.TrackPointDao;
import com.drasalor.tdwt.view.SwitchMapPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * 高德地图
 */

public class AMapFragment extends BaseFragment implements
        LocationSource,
        BoxTrailRecylerviwAdapter.OnItemClickListener,
        PointEventCallback, SwitchMapPopupWindow.SendMsgHandler {

    /**
     * Created in initEvents and handed to the base class through getPresenter; getPresenter
     * returns null before initEvents runs. Replies to its requests reach showResult, which
     * switches on the request URL.
     */
    private BoxInfoPresenter trailPresenter;
    /**
     * Returned by ButterKnife in bindViews and released in onDestroyView, after the MapView has
     * been destroyed.
     */
    private Unbinder unbinder;

    // 地图
    private AMap aMap;
    /**
     * The custom tile layer currently on the map. sendMsg removes it before it adds the layer for
     * the new map type, so only one such layer is shown at a time.
     */
    private TileOverlay tileOverlay;// 地图切片
    /**
     * Created on the first click of the layer button and reused afterwards; the chosen index comes
     * back through sendMsg.
     */
    private SwitchMapPopupWindow switchMapPopupWindow;// 切换地图图层弹窗
    /**
     * Set as the map's info window adapter in initMap, so it draws the popups that marker clicks
     * and list clicks toggle.
     */
    private MarkerInfoWindowAdapter infoWindowAdapter;// 自定义的马克显示框布局
    /**
     * Trail-point markers in arrival order. The adapter receives this list object in
     * initTrailList, so a list row's position is also the marker's index here, which
     * onTrailItemClick relies on. It is cleared in place and never replaced after initTrailList,
     * so the adapter keeps seeing the current contents.
     */
    private List<Marker> boxTrailMarkers;
    /**
     * Collects every trail point drawn since the last clear. Null means no trail line exists yet,
     * and the next drawTrailPolyline call builds a new style and a new line.
     */
    private PolylineOptions trailPolylineOptions;
    /**
     * The polyline built from trailPolylineOptions; it is removed and re-added each time new
     * points arrive.
     */
    private Polyline trailPolyline;
    private BoxTrailRecylerviwAdapter boxTrailAdapter;

    private boolean loaded = false;
    // 地图显示级别
    private int zoomLevel = 0;
    // 北斗卡号
    private String boxId;
    // 轨迹详情框显示状态
    private boolean trailDetailShown = false;
    // 是否在下一次加载轨迹数据时清除之前的数据
    private boolean clearOnNextLoad = false;

    // 轨迹详情滚动位置
    private int scrollPosition = 0;
    /**
     * Pixel top of the first visible row. Together with scrollPosition it is passed to
     * scrollToPositionWithOffset after the list is refreshed.
     */
    private int scrollOffset = 0;

    // 刷新时间
    private boolean refreshRunning = false;
    /**
     * Seconds shown in refreshTv. The countdown handler lowers it once per second and stops at 0,
     * and each timer refresh sets it back to 30.
     */
    private int refreshCountdown = 30;
    /**
     * Only one timer is kept. startRefreshTimer cancels any existing timer before it creates a new
     * one, and onDestroy cancels it.
     */
    private Timer refreshTimer;

    /**
     * Start of the next trail query. It is seven days ago at map setup and then one second after
     * the newest received point, so refreshes ask only for new data.
     */
    private String startTime;
    /**
     * End of the most recently requested window, stored by fetchTrail.
     */
    private String endTime;

    /**
     * The views below are injected by ButterKnife in bindViews and are only usable until
     * unbinder.unbind() in onDestroyView.
     */
    @BindView(R.id.download_img)
    ImageView downloadImg;

    @BindView(R.id.reduce_level_img)
    ImageView reduceLevelImg;

    @BindView(R.id.add_level_img)
    ImageView addLevelImg;

    @BindView(R.id.current_location_img)
    ImageView currentLocationImg;

    @BindView(R.id.trail_detail_layout)
    LinearLayout trailDetailLayout;

    @BindView(R.id.show_trail_detail_img)
    ImageView showTrailDetailImg;

    /**
     * Shows boxTrailMarkers through boxTrailAdapter; onScrollStateChanged records its scroll
     * position.
     */
    @BindView(R.id.box_trail_listview)
    RecyclerView boxTrailListView;

    /**
     * The MapView needs its lifecycle calls forwarded: onCreate in onCreateView, onResume and
     * onPause in the page callbacks, and onDestroy in onDestroyView.
     */
    @BindView(R.id.map_view)
    MapView mapView;

    @BindView(R.id.box_id_tv)
    TextView boxIdTv;

    @BindView(R.id.refresh_tv)
    TextView refreshTv;

    @BindView(R.id.trail_img)
    ImageView trailImg;

    @BindView(R.id.switch_map_layer_img)
    ImageView switchMapLayerImg;

    @BindView(R.id.map_head_img)
    CircleImageView mapHeadImg;

    /**
     * Lines of the saved tracks drawn by drawTrack. They are kept apart from the live trail so
     * reloadTracks can remove only these.
     */
    private List<Polyline> trackPolylines = new ArrayList<>();
    /**
     * Mark-point markers of the saved tracks, removed together with trackPolylines in
     * reloadTracks.
     */
    private List<Marker> otherMarkers = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_amap;
    }

    @Override
    public void bindViews(View view) {
        // The unbinder is kept so onDestroyView can release the bindings.
        this.unbinder = ButterKnife.bind(this, view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mapView is used right after the first super call, so the views must be bound by then;
        // the saved state restores the map.
        mapView.onCreate(savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The MapView is destroyed before unbinding, while the field still holds the reference.
        if (mapView != null)
            mapView.onDestroy();
        unbinder.unbind();
    }

    @Override
    public Presenter getPresenter() {
        return trailPresenter;
    }

    @Override
    public void initEvents() {
        trailPresenter = new BoxInfoPresenter();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        // Restores the map type from the index that sendMsg saves under "map_index".
        GlobalParams.mapType = MapType.getFromValue(SpUtils.getInt("map_index"));
        // 盒子卡号
        if (GlobalParams.isLogin) {
            if (GlobalParams.user.getTerminalAddr() == null || TextUtils.isEmpty(GlobalParams.user.getTerminalAddr())) {
                boxId = GlobalParams.user.getAccount();
            } else {
                boxId = GlobalParams.user.getTerminalAddr();
            }
        } else {
            if (!SpUtils.getString("last_connect_box_id").equals("")) {
                boxId = SpUtils.getString("last_connect_box_id");
            } else {
                boxId = null;
            }
        }

        if (TextUtils.isEmpty(boxId)) {
            boxIdTv.setText("未连接");
        } else {
            boxIdTv.setText(boxId);
        }

        // Creates one directory for each level from 3 to 19 under each map type's tile directory,
        // so 17 directories per type.
        for (String dirName :
                MapType.getListDirName()) {
            for (int i = 3; i <= 19; i++) {
                TileUtils.createDir(Constant.TILE_PATH + dirName + "/" + "L" + i);
            }
        }

        // Map setup, the first fetch and both timers start 2 s later on the looper of the thread
        // that runs initListeners.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initMap();
            }
        }, 2000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic refresh. Setting refreshRunning to false ends the countdown thread's
        // loop after its current sleep.
        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshRunning = false;
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // Guarded because the page callbacks can run while no MapView is bound.
        if (mapView != null)
            mapView.onResume();
    }

    @Override
    public void onPagePause() {
        super.onPagePause();
        if (mapView != null)
            mapView.onPause();
    }

    /**
     * Describe:初始化地图
     */
    private void initMap() {
        // Reuses the map if it has already been obtained from the view.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        aMap.showMapText(false);

        // The built-in zoom and location buttons are turned off; the layout's own images drive
        // zoomIn, zoomOut and the move to the current location through onClick.
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);

        // A fix counts only when both coordinates are non-zero; for example, latitude 0 with
        // longitude 116 gives zoom 3. Without a fix, the camera shows the world at zoom 3 around
        // (0, 0). With a fix, it centres on that point at zoom 16.
        if (GlobalParams.gpsLatitude != 0 && GlobalParams.gpsLongitude != 0) {
            zoomLevel = 16;
        } else {
            zoomLevel = 3;
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(GlobalParams.gpsLatitude,
                GlobalParams.gpsLongitude), zoomLevel));

        // Marker clicks toggle the info window drawn by infoWindowAdapter.
        aMap.setOnMarkerClickListener(markerClickListener);
        infoWindowAdapter = new MarkerInfoWindowAdapter();
        aMap.setInfoWindowAdapter(infoWindowAdapter);

        // Adds the tile layer for the restored map type.
        addTileLayer(GlobalParams.mapType);

        // initTrailList must run before fetchTrail, because showResult adds markers to
        // boxTrailMarkers and notifies boxTrailAdapter.
        initMyLocation();
        initTrailList();
        fetchTrail(TimeUtils.getTimeDaysAgo(7), TimeUtils.getCurrentTime());
        // Gives the first timer refresh a start time. After a non-empty result, showResult moves
        // it to just after the newest point.
        startTime = TimeUtils.getTimeDaysAgo(7);
        // The refresh timer and the displayed countdown both run on a 30 s cycle.
        startRefreshTimer();
        startCountdown();
        // Draws the saved tracks that are marked as shown.
        reloadTracks();
    }

    /**
     * Describe:我的位置初始化
     */
    private void initMyLocation() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // The accuracy circle uses the same semi-transparent primary colour for its stroke and its
        // fill.
        myLocationStyle.strokeColor(getResources().getColor(R.color.colorPrimaryTransparent50));
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.colorPrimaryTransparent50));
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(getActivity().getLayoutInflater().inflate(R.layout.map_marker_current_location_layout, null)));
        myLocationStyle.myLocationType(5);
        // The location marker is updated every 2000 ms, with its icon inflated from a custom
        // layout.
        myLocationStyle.interval(2000);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
    }

    /**
     * Describe:初始化盒子轨迹列表
     */
    private void initTrailList() {
        // The adapter shares this list, so adding markers and then calling notifyDataSetChanged
        // updates the rows.
        boxTrailMarkers = new ArrayList<>();
        boxTrailAdapter = new BoxTrailRecylerviwAdapter(getActivity(), boxTrailMarkers, this);
        boxTrailListView.setAdapter(boxTrailAdapter);
        boxTrailListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Records the scroll position each time the scroll state changes, so restoreScrollPosition
        // can return to it after a refresh rebuilds the rows.
        boxTrailListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                saveScrollPosition();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Describe:记录轨迹列表滚动位置
     */
    private void saveScrollPosition() {
        // The first attached child is the top visible row, and its top is negative when it is
        // partly scrolled off. For example, row 4 with its top 20 px above the list stores
        // position 4 and offset -20. An empty list has no child, and the previous values are kept.
        LinearLayoutManager layoutManager = (LinearLayoutManager) boxTrailListView.getLayoutManager();
        View view = layoutManager.getChildAt(0);
        if (view != null) {
            scrollOffset = view.getTop();
            scrollPosition = layoutManager.getPosition(view);
        }
    }

    /**
     * Describe:恢复轨迹列表滚动位置
     */
    private void restoreScrollPosition() {
        // scrollPosition starts at 0 and only ever takes child positions, so it stays
        // non-negative.
        if (boxTrailListView.getLayoutManager() != null && scrollPosition >= 0) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) boxTrailListView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
        }
    }

    /**
     * Describe:启动自动刷新计时器
     */
    private void startRefreshTimer() {
        // TimerTask runs on the timer's own thread, so the fetch and the TextView update are
        // posted to the UI thread.
        TimerTask refreshTask = new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each refresh queries from startTime up to now and then resets the
                        // displayed countdown to 30.
                        fetchTrail(startTime, TimeUtils.getCurrentTime());
                        refreshCountdown = 30;
                        refreshTv.setText(String.valueOf(refreshCountdown));
                    }
                });
            }
        };

        // Both branches schedule the first run 30 s from now and then one every 30 s. Cancelling
        // the old timer first ensures only one refresh task fires.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 30000, 30000);
        } else {
            refreshTimer.cancel();
            refreshTimer = null;
            refreshTimer = new Timer();
            refreshTimer.schedule(refreshTask, 30000, 30000);
        }
    }

    /**
     * Describe:启动刷新时间倒计时
     */
    private void startCountdown() {
        // The flag ensures only one countdown thread. Its loop posts message 1 to countdownHandler
        // every second, so the decrement happens on the handler's thread. The loop ends when
        // refreshRunning turns false.
        if (refreshRunning == false) {
            refreshRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (refreshRunning) {
                            Message message = new Message();
                            message.what = 1;
                            countdownHandler.sendMessage(message);
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        Log.e("InfoMessage", e.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * Describe:查询盒子最近位置
     */
    private void fetchLastPosition() {
        // Does nothing without a box id. The reply is handled in showResult's last-position case.
        if (boxId != null) {
            trailPresenter.queryCard("http://tracker.example/api/locLive/last7DaysPos", boxId);
        }
    }

    /**
     * Describe:获取盒子轨迹
     */
    private void fetchTrail(String startTime, String endTime) {
        // Does nothing when boxId is null. The reply arrives in showResult's position case, and
        // the window's end is stored in endTime.
        if (boxId != null) {
            GetBoxTrailParams getBoxTrailParams = new GetBoxTrailParams();
            getBoxTrailParams.setAddr(boxId);
            getBoxTrailParams.setStartTime(startTime);
            getBoxTrailParams.setEndTime(endTime);
            trailPresenter.fetchBoxTrail("http://api.example/api/position/get", getBoxTrailParams);

            this.endTime = endTime;
        }
    }

    /**
     * Describe:移动相机
     */
    private void moveCamera(CameraUpdate cameraUpdate, AMap.CancelableCallback cancelableCallback, boolean isSmooth) {
        // aMap is null until initMap runs, so zoom and location clicks made before then are
        // ignored.
        if (aMap == null) {
            return;
        }
        if (isSmooth) {
            // Smooth moves animate over 500 ms; otherwise the camera jumps with no callback.
            aMap.animateCamera(cameraUpdate, 500, cancelableCallback);
        } else {
            aMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Describe:添加地图切片图层，本地没有的切片从网络加载并下载
     */
    private void addTileLayer(final MapType mapType) {
        TileOverlayOptions tileOverlayOptions;
        tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(new UrlTileProvider(256, 256) {
                    @Override
                    public URL getTileUrl(int x, int y, int z) {
                        try {
                            // The level directory is zero-padded to two digits, so z = 7 gives
                            // "L07/".
                            String levelDir = String.format("L%02d/", z);
                            String fileName = String.format("%s", TileUtils.getTileFileName(x, y, z));
                            String tilePath = Constant.TILE_PATH + mapType.getDirName() + "/" + levelDir + fileName;
                            File tileFile = new File(Constant.TILE_PATH + mapType.getDirName() + "/" + levelDir + fileName);

                            // A tile stored on disk is served as a file URL. Otherwise the remote
                            // URL is returned for this display, and a download is started so later
                            // requests find the file. mapType.getUrl() is used as a format string
                            // with x, y and z in that order.
                            if (tileFile.exists()) {
                                return new URL("file://" + tilePath);
                            } else {
                                final String urlStr = String.format(mapType.getUrl(), x, y, z);
                                downloadTile(mapType, x, y, z, Constant.TILE_PATH + mapType.getDirName() + "/" + levelDir, fileName, 3);
                                return new URL(urlStr);
                            }
                        } catch (Exception e) {
                            Log.i("InfoMessage", e.toString());
                            e.printStackTrace();
                            return null;
                        }
                    }
                });
        // AMap's own disk cache is off because the tile directory acts as the persistent store;
        // the memory cache stays on. The zIndex of -9999 keeps the tiles beneath the trail and
        // track lines, which use 999.
        tileOverlayOptions.diskCacheEnabled(false)
                .diskCacheDir(Constant.TILE_PATH + "AmapCache")
                .diskCacheSize(1024000)
                .memoryCacheEnabled(true)
                .memCacheSize(102400)
                .zIndex(-9999);
        tileOverlay = aMap.addTileOverlay(tileOverlayOptions);
    }

    /**
     * Describe:瓦片下载
     */
    private void downloadTile(final MapType mapType, final int x, final int y, final int z, final String dirPath, final String fileName, final int retries) {
        // Builds the same remote URL that getTileUrl returns for this tile.
        final String url = String.format(mapType.getUrl(), x, y, z);
        // FileCallBack writes the response to dirPath/fileName. saveTile then decodes it, stores
        // it through TileUtils and redraws the map.
        FileCallBack fileCallBack = new FileCallBack(dirPath, fileName) {
            @Override
            public void onResponse(File responseObject, int id) {
                saveTile(responseObject, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed download is retried at most `retries` times; after that the tile is
                // requested again when the map next asks for it.
                if (retries > 0) {
                    downloadTile(mapType, x, y, z, dirPath, fileName, retries - 1);
                }
                // Every failure is logged, including the ones that lead to a retry.
                Log.i("InfoMessage", url + "-----" + e.toString());
            }

            public void saveTile(File responseObject, int id) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(responseObject.getPath(), new BitmapFactory.Options());
                    TileUtils.saveBitmap(bitmap, fileName, dirPath);
                    mapView.invalidate();
                } catch (Exception e) {
                    Log.i("InfoMessage", e.toString());
                    e.printStackTrace();
                }
            }
        };

        // The request is asynchronous, and the result arrives in the callbacks above.
        OkHttpUtils.get().url(url).build().execute(fileCallBack);
    }

    /**
     * Describe:添加盒子轨迹标记
     */
    private void addBoxTrailMarker(BoxTrail boxTrail) {
        // Converts the coordinate according to GlobalParams.pointType and writes the converted
        // values back into the BoxTrail. The object attached to the marker therefore holds the
        // position that is drawn.
        LatLng latLng = new LatLng(boxTrail.getLat(), boxTrail.getLng());
        latLng = CoordinateUtils.convertLatLng(latLng, GlobalParams.pointType);
        boxTrail.setLat(latLng.latitude);
        boxTrail.setLng(latLng.longitude);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);

        markerOptions.icon(BitmapDescriptorFactory.fromView(getActivity().getLayoutInflater().inflate(R.layout.map_marker_trail_spot_layout, null)));
        markerOptions.setFlat(true);

        Marker marker = aMap.addMarker(markerOptions);
        // The title marks the marker kind ("boxTrailMarker" here, "otherMarker" for saved-track
        // points), and the object carries the point's data.
        marker.setTitle("boxTrailMarker");
        marker.setObject(boxTrail);

        // Appending keeps this list in arrival order, which matches the adapter rows.
        boxTrailMarkers.add(marker);
    }

    /**
     * Describe:初始化轨迹连接线
     */
    private void initTrailPolylineOptions() {
        // Builds the line style only once. showResult sets trailPolylineOptions to null to force a
        // new style and an empty point list.
        if (trailPolylineOptions == null) {
            trailPolylineOptions = new PolylineOptions();
            trailPolylineOptions.geodesic(false);
            trailPolylineOptions.setUseTexture(true);
            trailPolylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.amap_polylien_icon));
            trailPolylineOptions.visible(true);
            trailPolylineOptions.useGradient(false);
            trailPolylineOptions.color(getResources().getColor(R.color.colorPrimary)).width(20).zIndex(999);
            trailPolylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapArrow);
        }
    }

    /**
     * Describe:绘制轨迹线
     */
    private void drawTrailPolyline(List<Marker> markers) {
        // Collects the positions of the given markers only; the older points are already in
        // trailPolylineOptions.
        List<LatLng> latLngs = new ArrayList<>();

        for (Marker marker : markers) {
            latLngs.add(marker.getPosition());
        }

        // The first call creates the options, adds the points and adds the line. Later calls
        // append to the same options and replace the line. For example, 10 points followed by 3
        // new ones redraws a single 13-point line.
        if (trailPolylineOptions == null) {
            initTrailPolylineOptions();
            trailPolylineOptions.addAll(latLngs);
            trailPolyline = aMap.addPolyline(trailPolylineOptions);
        } else {
            trailPolylineOptions.addAll(latLngs);
            trailPolyline.remove();
            trailPolyline = aMap.addPolyline(trailPolylineOptions);
        }
    }

    /**
     * Draws one saved track. Points of type "MarkPoint" become markers and are left out of the
     * line, and the remaining points form an orange polyline, with y used as latitude and x as
     * longitude. When enableMove is true, the line's points are also gathered into bounds for the
     * camera.
     */
    private void drawTrack(List<TrackPoint> points, String id, boolean enableMove) {
        List<LatLng> latLngs = new ArrayList<>();
        LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
        for (TrackPoint point : points) {
            LatLng latLng = new LatLng(point.getY(), point.getX());
            if (point.getType().equals("MarkPoint")) {
                addOtherMarker(id, latLng, point.getName());
            } else {
                latLngs.add(latLng);
                if (enableMove)
                    latLngBounds.include(latLng);
            }
        }

        PolylineOptions options = new PolylineOptions();
        options.geodesic(false);
        options.setUseTexture(true);
        options.visible(true);
        options.useGradient(false);
        options.color(getResources().getColor(R.color.colorTrackOrange)).width(20).zIndex(999);
        options.lineCapType(PolylineOptions.LineCapType.LineCapArrow);
        options.addAll(latLngs);
        Polyline polyline = aMap.addPolyline(options);

        if (enableMove && !latLngs.isEmpty()) {
            // build() needs at least one included point. A track whose points are all mark points,
            // or that is empty, skips the camera move.
            LatLngBounds bounds = latLngBounds.build();
            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
        // Kept so reloadTracks can remove the line.
        trackPolylines.add(polyline);
    }

    /**
     * Describe:添加其他标记点
     */
    private void addOtherMarker(String trackId, LatLng latLng, String name) {
        // The marker's object is the point's name string, shown through the info window on click.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromView(getActivity().getLayoutInflater().inflate(R.layout.map_marker_other_layout, null)));
        markerOptions.setFlat(true);
        markerOptions.visible(true);

        Marker marker = aMap.addMarker(markerOptions);
        marker.setTitle("otherMarker");
        marker.setObject(name);
        otherMarkers.add(marker);
    }

    /**
     * Describe:重新加载轨迹数据
     */
    private void reloadTracks() {
        // Removes the previous saved-track lines and markers so a reload does not draw them twice.
        for (Polyline trackPolyline : trackPolylines) {
            trackPolyline.remove();
        }
        trackPolylines.clear();

        for (Marker otherMarker : otherMarkers) {
            otherMarker.remove();
        }
        otherMarkers.clear();

        // Only lines with click == 1 are drawn, and only the first of them moves the camera. For
        // example, lines with click values 0, 1, 1 draw the second line with a camera fit and the
        // third without one.
        List<TrackLine> trackLines = TrackLineDao.getInstance().getAll();

        boolean firstIn = true;
        for (int i = 0; i < trackLines.size(); i++) {
            TrackLine line = trackLines.get(i);
            if (line.getClick() == 1) {
                List<TrackPoint> points = TrackPointDao.getInstance().get(line.getId());
                if (firstIn) {
                    drawTrack(points, line.getId(), firstIn);
                    firstIn = false;
                } else {
                    drawTrack(points, line.getId(), firstIn);
                }
            }
        }
    }

    @OnClick({R.id.download_img, R.id.reduce_level_img,
            R.id.add_level_img, R.id.current_location_img,
            R.id.show_trail_detail_img, R.id.trail_img, R.id.switch_map_layer_img,
            R.id.refresh_tv})
    public void onClick(View view) {
        // A click is dropped when ClickUtils.isFastClick(300) returns true.
        if (ClickUtils.isFastClick(300)) {
            return;
        }
        switch (view.getId()) {
            case R.id.download_img:
                startActivity(new Intent(getActivity(), TileManageActivity.class));
                break;

            case R.id.reduce_level_img:
                moveCamera(CameraUpdateFactory.zoomOut(), null, true);
                break;

            case R.id.add_level_img:
                moveCamera(CameraUpdateFactory.zoomIn(), null, true);
                break;

            case R.id.current_location_img:
                // Centres on the last GPS coordinates without changing the zoom.
                moveCamera(CameraUpdateFactory.newLatLng(new LatLng(GlobalParams.gpsLatitude, GlobalParams.gpsLongitude)),
                        null, true);
                break;

            case R.id.switch_map_layer_img:
                if (switchMapPopupWindow == null) {
                    switchMapPopupWindow = new SwitchMapPopupWindow(getActivity(), MapType.getListStr(), this);
                    switchMapPopupWindow.show();
                } else {
                    switchMapPopupWindow.show();
                }
                break;

            case R.id.show_trail_detail_img:
                // Each tap switches the trail list and the button icon between shown and hidden.
                trailDetailShown = !trailDetailShown;
                if (trailDetailShown) {
                    trailDetailLayout.setVisibility(View.VISIBLE);
                    showTrailDetailImg.setImageResource(R.mipmap.map_hide_trail_detail_icon);
                } else {
                    trailDetailLayout.setVisibility(View.GONE);
                    showTrailDetailImg.setImageResource(R.mipmap.map_show_trail_detail_icon);
                }
                break;

            case R.id.trail_img:
                // Request code 24 is matched in onActivityResult to redraw the saved tracks.
                startActivityForResult(new Intent(getActivity(), TrackActivity.class), 24);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the looper of the thread that created the fragment. Each message 1 lowers the
     * countdown and shows it.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The value stops at 0, so the label shows 0 until the next refresh resets it
                    // to 30.
                    if (refreshCountdown > 0) {
                        refreshCountdown--;
                    }
                    refreshTv.setText(String.valueOf(refreshCountdown));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both LocationSource methods are empty, so no position is passed in through this interface.
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
    }

    @Override
    public void deactivate() {
    }

    @Override
    public void sendMsg(int index, String data) {
        // Saves the index so initListeners restores the same map type, then replaces the tile
        // layer.
        SpUtils.putInt(MainApp.getInstance(), "map_index", index);
        GlobalParams.mapType = MapType.getFromValue(index);
        if (tileOverlay != null) {
            tileOverlay.remove();
        }
        addTileLayer(GlobalParams.mapType);
    }

    /**
     * 地图标记点击监听
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            // Returning true means the listener handles the click itself.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            } else {
                marker.showInfoWindow();
            }
            return true;
        }
    };

    @Override
    public void showResult(String requestUrl, final Object result) {
        super.showResult(requestUrl, result);
        // Results are routed by the URL the request was sent to.
        switch (requestUrl) {
            case "http://tracker.example/api/locLive/last7DaysPos":
                // Last-position replies are converted field by field (latitude, longitude,
                // altitude, time) into BoxTrail markers.
                if (clearOnNextLoad) {
                    for (Marker marker : boxTrailMarkers) {
                        marker.remove();
                    }
                    if (trailPolyline != null) {
                        trailPolyline.remove();
                        trailPolylineOptions = null;
                        clearOnNextLoad = false;
                        boxTrailMarkers.clear();
                    }
                }
                for (BoxTrail2 boxTrail2 : (List<BoxTrail2>) result) {
                    BoxTrail boxTrail = new BoxTrail();
                    boxTrail.setLat(boxTrail2.getLatitude());
                    boxTrail.setLng(boxTrail2.getLongitude());
                    boxTrail.setAltitude(boxTrail2.getAltitude());
                    boxTrail.setTime(boxTrail2.getLastLocationTimeStr());
                    addBoxTrailMarker(boxTrail);
                }
                break;

            case "http://api.example/api/position/get":
                // The map and the list are only changed on the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (clearOnNextLoad) {
                            for (Marker marker : boxTrailMarkers) {
                                marker.remove();
                            }
                            if (trailPolyline != null) {
                                trailPolyline.remove();
                            }
                            trailPolylineOptions = null;
                            clearOnNextLoad = false;
                            boxTrailMarkers.clear();
                        }
                        List<BoxTrail> boxTrails = (List<BoxTrail>) result;
                        // An empty result leaves startTime unchanged, so the next refresh repeats
                        // the same window.
                        if (boxTrails != null && boxTrails.size() > 0) {
                            // 下次从最后一个点之后 1 秒开始查询
                            startTime = TimeUtils.offsetTime(boxTrails.get(boxTrails.size() - 1).getTime(), 1000);
                        }
                        for (BoxTrail boxTrail : boxTrails) {
                            addBoxTrailMarker(boxTrail);
                        }
                        // New points are appended to the same PolylineOptions each refresh, so
                        // only the markers of this result are passed on.
                        drawTrailPolyline(boxTrailMarkers.subList(boxTrailMarkers.size() - boxTrails.size(), boxTrailMarkers.size()));
                        // The whole list is rebound and then scrolled back to the position saved
                        // during the last scroll.
                        boxTrailAdapter.notifyDataSetChanged();
                        restoreScrollPosition();
                    }
                });
                break;
        }
    }

    @Override
    public void onConnected() {
        super.onConnected();
        // The new box id is read 10 s later, and the fetch marks the old trail for clearing once
        // the new result arrives. If the fragment is gone by then, the posted runnable does nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                boxId = BeidouBoxParams.userCardNumber;
                clearOnNextLoad = true;
                // A fresh seven-day window is requested for the new id. Because clearOnNextLoad is
                // set, the result replaces the old markers and line.
                fetchTrail(TimeUtils.getTimeDaysAgo(7), TimeUtils.getCurrentTime());
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boxIdTv.setText(boxId);
                    }
                });
            }
        }, 10000);
    }

    @Override
    public void onTrailItemClick(View view, int position) {
        // The row position indexes boxTrailMarkers directly because the adapter displays the same
        // list. The map pans to the point, and its info window is toggled.
        Marker marker = boxTrailMarkers.get(position);
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), null, true);
        if (marker.isInfoWindowShown()) {
            marker.hideInfoWindow();
        } else {
            marker.showInfoWindow();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 24 reloads the saved tracks; anything else is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 24:
                    reloadTracks();
                    break;
                default:
                    break;
            }
        }
    }
}
