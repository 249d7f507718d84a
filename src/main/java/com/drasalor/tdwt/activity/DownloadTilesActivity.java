/*
 * Lets the user pick an area and zoom levels on an AMap view, then queues offline tile downloads
 * for it. The map panel shows a tile overlay that loads a tile from local storage when its file
 * exists, and from the layer's URL otherwise. The download button swaps to a panel where zoom
 * levels are chosen either as a range from 3 up to maxLevel with the seek bar, or one by one with
 * check boxes. Each level change goes through updateLevelTiles, which computes that level's tile
 * range on a single-thread executor, stores it in tileProjections at index level minus 3, and
 * posts count and size changes to the UI thread, where tileCount and totalSize are kept as running
 * sums. Starting a download saves one TilesDownloadInfo per checked layer and one TileProject row
 * per selected level, then starts DownTileService for each layer.
 */
package com.drasalor.tdwt.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.TileProjection;
import com.amap.api.maps.model.UrlTileProvider;
import com.amap.api.maps.model.VisibleRegion;
import com.drasalor.tdwt.R;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.TileUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.PhoneUtils;
import com.drasalor.tdwt.entity.Enum.MapType;
import com.drasalor.tdwt.entity.TileProject;
import com.drasalor.tdwt.entity.TileProjectDao;
import com.drasalor.tdwt.entity.TilesDownloadInfo;
import com.drasalor.tdwt.entity.TilesDownloadInfoDao;
import com.drasalor.tdwt.service.DownTileService;
import com.drasalor.tdwt.view.SwitchMapPopupWindow;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 离线瓦片下载
 */
public class DownloadTilesActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, SwitchMapPopupWindow.SendMsgHandler {
    @BindView(R.id.map_view)
    MapView mapView;
    @BindView(R.id.switch_map_layer_img)
    ImageView switchMapLayerImg;
    @BindView(R.id.lock_position_img)
    ImageView lockPositionImg;
    @BindView(R.id.add_zoom_level_img)
    ImageView addZoomLevelImg;
    @BindView(R.id.reduce_zoom_level_img)
    ImageView reduceZoomLevelImg;
    @BindView(R.id.map_zoom_level_tv)
    TextView mapZoomLevelTv;
    @BindView(R.id.map_zoom_level_seekbBar)
    SeekBar mapZoomLevelSeekbBar;
    @BindView(R.id.seekbar_layout)
    LinearLayout seekbarLayout;
    @BindView(R.id.map_size_tv)
    TextView mapSizeTv;
    @BindView(R.id.edit_level_img)
    ImageView editLevelImg;
    @BindView(R.id.level_check_box_3)
    CheckBox levelCheckBox3;
    @BindView(R.id.level_check_box_4)
    CheckBox levelCheckBox4;
    @BindView(R.id.level_check_box_5)
    CheckBox levelCheckBox5;
    @BindView(R.id.level_check_box_6)
    CheckBox levelCheckBox6;
    @BindView(R.id.level_check_box_7)
    CheckBox levelCheckBox7;
    @BindView(R.id.level_check_box_8)
    CheckBox levelCheckBox8;
    @BindView(R.id.level_check_box_9)
    CheckBox levelCheckBox9;
    @BindView(R.id.level_check_box_10)
    CheckBox levelCheckBox10;
    @BindView(R.id.level_check_box_11)
    CheckBox levelCheckBox11;
    @BindView(R.id.level_check_box_12)
    CheckBox levelCheckBox12;
    @BindView(R.id.level_check_box_13)
    CheckBox levelCheckBox13;
    @BindView(R.id.level_check_box_14)
    CheckBox levelCheckBox14;
    @BindView(R.id.level_check_box_15)
    CheckBox levelCheckBox15;
    @BindView(R.id.level_check_box_16)
    CheckBox levelCheckBox16;
    @BindView(R.id.level_check_box_17)
    CheckBox levelCheckBox17;
    @BindView(R.id.level_check_box_18)
    CheckBox levelCheckBox18;
    @BindView(R.id.level_check_box_19)
    CheckBox levelCheckBox19;
    @BindView(R.id.check_box_layout1)
    LinearLayout checkBoxLayout1;
    @BindView(R.id.check_box_layout2)
    LinearLayout checkBoxLayout2;
    @BindView(R.id.check_box_layout3)
    LinearLayout checkBoxLayout3;
    @BindView(R.id.check_box_layout4)
    LinearLayout checkBoxLayout4;
    @BindView(R.id.satellite_layer_checkbox)
    CheckBox satelliteLayerCheckbox;
    @BindView(R.id.topographic_layer_checkbox)
    CheckBox topographicLayerCheckbox;
    @BindView(R.id.map_name_tv)
    EditText mapNameTv;
    @BindView(R.id.download_btn)
    TextView downloadBtn;
    @BindView(R.id.start_download_btn)
    Button startDownloadBtn;
    @BindView(R.id.map_layout)
    RelativeLayout mapLayout;
    @BindView(R.id.download_layout)
    LinearLayout downloadLayout;


    //当前底图类型
    private MapType mapType = MapType.SatelliteMap;


    /**
     * Fetched from mapView in initLoadingDialog and reused by every camera, projection and overlay
     * call; it is also read from the tile executor thread inside updateLevelTiles.
     */
    private AMap aMap;


    /**
     * Decides whether back navigation returns from the download panel to the map (false) or closes
     * the activity (true); only the download button sets it false.
     */
    private boolean isMapShown = true; // 地图是否显示中

    /**
     * When true, levels come from the seventeen check boxes and the seek bar is hidden; when
     * false, every level from 3 through maxLevel is counted. Only the edit level image toggles it.
     */
    private boolean isCustomLevel = false; // 是否自定义地图级别

    /**
     * Upper bound of the range mode; onProgressChanged sets it to seek bar progress plus 3, so
     * progress 0 means levels 3 to 3 and progress 7 gives 10.
     */
    private int maxLevel = 10; // 默认的最大级别

    /**
     * Created on the first layer switch click and reused afterwards; it reports the chosen layer
     * back through sendMsg.
     */
    private SwitchMapPopupWindow switchMapPopup;
    /**
     * Kept so sendMsg can remove the current overlay before adding one for the new layer.
     */
    private TileOverlay tileOverlay; // 瓦片图层

    /**
     * Seventeen slots at index level minus 3, for levels 3 to 19. A non-null entry is the tile
     * range counted for that level and marks the level as selected for download; null means not
     * selected.
     */
    private List<TileProjection> tileProjections;
    /**
     * Running sum for one layer. The label multiplies it by selectedLayerCount, so 1200 tiles with
     * both layers checked shows 2400. Only the UI thread runnables of addTileStats and
     * removeTileStats change it.
     */
    private long tileCount = 0; // 切片总数
    private double totalSize = 0; // 切片总大小
    /**
     * Number of checked layer boxes, from 0 to 2; only onCheckedChanged changes it, for the two
     * layer check boxes.
     */
    private int selectedLayerCount = 0; // 选中的图层数量
    /**
     * With a single worker, range computations run one at a time in submit order, so a hide queued
     * after a show for the same level is applied after it.
     */
    private final ExecutorService tileExecutor = Executors.newSingleThreadExecutor(); // 按提交顺序统计瓦片

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_tiles;
    }

    /**
     * mapView must be bound and created here before initLoadingDialog calls getMap on it.
     */
    @Override
    public void readExtras(Bundle bundle) {
        ButterKnife.bind(this);
        mapView.onCreate(bundle);
    }

    @Override
    public Presenter getPresenter() {
        // No presenter is used; all logic for this screen lives in this activity.
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.offline_map_download));

    }

    @Override
    protected void initData() {
        // This activity listens to both layer boxes, the seek bar and every level box from 3 to
        // 19. Any setChecked that actually changes a box's state therefore also runs
        // onCheckedChanged and updates the counts.
        satelliteLayerCheckbox.setOnCheckedChangeListener(this);
        topographicLayerCheckbox.setOnCheckedChangeListener(this);
        mapZoomLevelSeekbBar.setOnSeekBarChangeListener(this);
        levelCheckBox3.setOnCheckedChangeListener(this);
        levelCheckBox4.setOnCheckedChangeListener(this);
        levelCheckBox5.setOnCheckedChangeListener(this);
        levelCheckBox6.setOnCheckedChangeListener(this);
        levelCheckBox7.setOnCheckedChangeListener(this);
        levelCheckBox8.setOnCheckedChangeListener(this);
        levelCheckBox9.setOnCheckedChangeListener(this);
        levelCheckBox10.setOnCheckedChangeListener(this);
        levelCheckBox11.setOnCheckedChangeListener(this);
        levelCheckBox12.setOnCheckedChangeListener(this);
        levelCheckBox13.setOnCheckedChangeListener(this);
        levelCheckBox14.setOnCheckedChangeListener(this);
        levelCheckBox15.setOnCheckedChangeListener(this);
        levelCheckBox16.setOnCheckedChangeListener(this);
        levelCheckBox17.setOnCheckedChangeListener(this);
        levelCheckBox18.setOnCheckedChangeListener(this);
        levelCheckBox19.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initListeners() {
        // Sets up the map, then fills tileProjections with 17 nulls (i runs 3 to 19), so set(level
        // - 3, ...) in updateLevelTiles stays in range for levels 3 to 19.
        initLoadingDialog();

        tileProjections = new ArrayList<>();
        for (int i = 3; i < 20; i++) {
            tileProjections.add(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The AMap MapView needs each activity lifecycle call forwarded to it, here and in onPause
        // and onDestroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the executor from accepting new work; tasks already queued may still run after
        // this point.
        tileExecutor.shutdown();
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!isMapShown) { // 当地图被隐藏时，显示地图，否则执行系统返回动作
            isMapShown = true;
            mapLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            // Leaving the download panel drops the whole selection. In custom mode, unchecking
            // each checked box runs onCheckedChanged, which subtracts that level. In range mode,
            // levels 3 through maxLevel are subtracted directly.
            if (isCustomLevel) {
                uncheckAllLevels();
            } else {
                for (int i = 3; i <= maxLevel; i++) {
                    updateLevelTiles(i, false);
                }
            }
        } else {
            finish();
        }
    }


    /**
     * 初始化地图
     */
    private void initLoadingDialog() {
        // Fetched only when not yet set, so a repeated call reuses the same AMap instance.
        if (aMap == null) {
            aMap = mapView.getMap();
        }

        aMap.showMapText(false); // 隐藏地图文字

        UiSettings uiSettings = aMap.getUiSettings();
        // 默认控件设置
        uiSettings.setCompassEnabled(false); // 指南针
        uiSettings.setZoomControlsEnabled(false); // 缩放按钮
        uiSettings.setScaleControlsEnabled(true);       // 比例尺
        uiSettings.setRotateGesturesEnabled(false);     // 是否允许地图旋转
        uiSettings.setMyLocationButtonEnabled(false);   // 定位按钮
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(GlobalParams.gpsLatitude, GlobalParams.gpsLongitude), 10));
        // The overlay is built for GlobalParams.mapType, while the mapType field keeps its
        // SatelliteMap default until sendMsg changes it; the download button reads that field to
        // preselect a layer.
        addTileOverlay(GlobalParams.mapType);


        // 初始化定位蓝点
        initClipboard();
    }


    /**
     * 初始化定位蓝点样式
     */
    private void initClipboard() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle(); // 初始化定位蓝点样式类
        // 自定义定位蓝点图标
        myLocationStyle.strokeColor(getResources().getColor(R.color.colorPrimaryTransparent50));
        myLocationStyle.radiusFillColor(getResources().getColor(R.color.colorPrimaryTransparent50));
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(getActivity().getLayoutInflater().inflate(R.layout.map_marker_current_location_layout, null)));
        myLocationStyle.myLocationType(5); // 定位模式
        myLocationStyle.interval(2000); // 连续定位间隔，单位为毫秒
        aMap.setMyLocationStyle(myLocationStyle); // 设置定位蓝点的Style
        aMap.setMyLocationEnabled(true); // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
    }


    /**
     * 取消勾选所有地图级别
     */
    private void uncheckAllLevels() {
        // Only boxes that are currently checked fire onCheckedChanged, so each of them removes its
        // level from the counts, and boxes already unchecked change nothing.
        levelCheckBox3.setChecked(false);
        levelCheckBox4.setChecked(false);
        levelCheckBox5.setChecked(false);
        levelCheckBox6.setChecked(false);
        levelCheckBox7.setChecked(false);
        levelCheckBox8.setChecked(false);
        levelCheckBox9.setChecked(false);
        levelCheckBox10.setChecked(false);
        levelCheckBox11.setChecked(false);
        levelCheckBox12.setChecked(false);
        levelCheckBox13.setChecked(false);
        levelCheckBox14.setChecked(false);
        levelCheckBox15.setChecked(false);
        levelCheckBox16.setChecked(false);
        levelCheckBox17.setChecked(false);
        levelCheckBox18.setChecked(false);
        levelCheckBox19.setChecked(false);
    }


    /**
     * 移动摄像机到制定的位置
     *
     * @param update     CameraUpdate
     * @param callback   CancelableCallback
     * @param needStyle  是否使用移动效果 true:有效果 false:无效果
     */
    private void moveCamera(CameraUpdate update, AMap.CancelableCallback callback, boolean needStyle) {
        // Animated moves take 500 ms and report to callback; immediate moves ignore callback.
        // Every caller in this class passes null and asks for animation.
        if (needStyle) {
            aMap.animateCamera(update, 500, callback);
        } else {
            aMap.moveCamera(update);
        }
    }


    /**
     * 添加瓦片图层
     */
    private void addTileOverlay(final MapType mapType) {
        // The parameter shadows the mapType field, so the provider keeps the layer it was created
        // with even after the field changes; sendMsg switches layers by replacing the whole
        // overlay.
        TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                .tileProvider(new UrlTileProvider(256, 256) {
                    @Override
                    public URL getTileUrl(int x, int y, int z) {
                        URL url = null;
                        try {

                            // Zoom as a two-digit directory name: z = 7 gives L07/ and z = 15
                            // gives L15/.
                            String screenLevel = String.format("L%02d/", z);  //级别目录
                            String tileName = String.format("%s", TileUtils.getTileName(x, y, z)); //设置地图文件


                            // The local path is TILE_PATH, the layer's directory name, the level
                            // directory and the tile name; the File below is built from the same
                            // pieces.
                            String tileFileCachePath = Constant.TILE_PATH + mapType.getDirName() + "/" + screenLevel + tileName;
                            File tileFile = new File(Constant.TILE_PATH + mapType.getDirName() + "/" + screenLevel + tileName);
                            /*直接读取本地*/
                            if (tileFile.exists()) {
                                // A tile that exists locally is used instead of the network
                                // request, so tiles already saved for this layer are read from
                                // disk.
                                url = new URL("file://" + tileFileCachePath);
                            } else {
                                // The layer URL is a format string filled with x, y and z in that
                                // order.
                                String urlPath = String.format(mapType.getUrl(), x, y, z);
                                url = new URL(urlPath);
                            }
                        } catch (Exception e) {
                            // Any exception, such as a malformed URL, is printed, and null is
                            // returned for that tile.
                            e.printStackTrace();
                        }
                        return url;
                    }
                });

        // With the overlay's disk cache off, remote tiles are cached only in memory; lasting tiles
        // come from the TILE_PATH files checked in getTileUrl.
        tileOverlayOptions
                .diskCacheEnabled(false) // 是否内置缓存
                .diskCacheDir("/storage/emulated/0/amap/OMCcache") // 缓存目录
                .diskCacheSize(1024000) // 缓存大小
                .memoryCacheEnabled(true) // 是否使用内存缓存
                .memCacheSize(1024 * 100) // 缓存大小
                .zIndex(-9999); // 放在最底层
        tileOverlay = aMap.addTileOverlay(tileOverlayOptions);
    }


    /**
     * 根据瓦片坐标计算QuadKey
     */
    private String getQuadKey(int tilex, int tiley, int levelOfDetail) {
        // Builds one digit per level, from the most significant bit down: the x bit adds 1 and the
        // y bit adds 2. For x = 3, y = 5 at level 3 the digits are 2, then 1, then 3, giving 213;
        // level 0 returns an empty string.
        StringBuilder quadKey = new StringBuilder();

        for (int i = levelOfDetail; i > 0; i--) {
            char character = '0';
            int mask = 1 << (i - 1);
            if ((tilex & mask) != 0) {
                character++;
            }
            if ((tiley & mask) != 0) {
                character++;
                character++;
            }
            quadKey.append(character);
        }
        return quadKey.toString();
    }

    /**
     * 获取当前屏幕中心处瓦片编号
     */
    private TileProjection getCenterTile(int level) {

        // Finds the screen pixel at the centre of mapView and converts it to a coordinate. It then
        // takes the bounds the projection gives for that coordinate at the requested level and
        // converts them to a tile range of 256-pixel tiles.
        Projection projection = aMap.getProjection();
        int left = mapView.getLeft();
        int top = mapView.getTop();
        int right = mapView.getRight();
        int bottom = mapView.getBottom();
        // Half the view size plus its X or Y offset; for example, a view from left 0 to right 1080
        // at x = 0 gives px = 540.
        int px = (right - left) / 2;
        px += mapView.getX();
        int py = (bottom - top) / 2;
        py += mapView.getY();
        Point point = new Point(px, py);
        //中心点的经纬度
        LatLng latLng = projection.fromScreenLocation(point);
        LatLngBounds latLngBounds = projection.getMapBounds(latLng, level);
        TileProjection tileProjection = projection.fromBoundsToTile(latLngBounds, level, 256);
        return tileProjection;
    }


    /**
     * 获取视图中的瓦片编号
     */
    private TileProjection getVisibleRegionTile(int level) {


        // Converts the bounds of the current visible area into the tile range they cover at the
        // requested level, which may be deeper than the displayed zoom.
        VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
        LatLngBounds latLngBounds = visibleRegion.latLngBounds;
        LatLng southwest = latLngBounds.southwest;
        LatLng northeast = latLngBounds.northeast;

        TileProjection tileProjection = aMap.getProjection().fromBoundsToTile(new LatLngBounds(southwest, northeast), level, 256);

        return tileProjection;
    }

    /**
     * 更新瓦片切片数量
     *
     * @param level 新的地图级别
     * @param show  显示 or 隐藏
     */
    private void updateLevelTiles(final int level, final boolean show) {
        // The range is computed on tileExecutor and the slot for the level is written there; the
        // count and size changes are then posted to the UI thread.
        tileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                TileProjection tileProjection = null;
                CameraPosition cameraPosition = aMap.getCameraPosition();
                int visibleZoom = (int) cameraPosition.zoom;
                // The camera zoom is truncated, so 12.7 counts as 12. For levels at or above it
                // the whole visible area is counted; for shallower levels only the tiles around
                // the screen centre are used.
                if (visibleZoom <= level) { // 地图级别比当前地图级别大，此时显示全图
                    tileProjection = getVisibleRegionTile(level);
                } else {
                    tileProjection = getCenterTile(level);
                }

                // 计算当前地图级别中的切片数
                long tileCountLevel = (long) (tileProjection.maxX - tileProjection.minX + 1) * ((tileProjection.maxY - tileProjection.minY + 1));

                // 计算当前级别的瓦片文件大小
                double sizeLevel = tileCountLevel * 70.0 / 1024.0;

                // The count is the inclusive width times height, widened to long before
                // multiplying: minX 10 to maxX 12 and minY 20 to 21 give 3 × 2 = 6 tiles, and 6 ×
                // 70 / 1024 ≈ 0.41 for the size. Showing stores the range at index level minus 3
                // and adds these amounts; hiding clears the slot and subtracts the amounts just
                // recomputed.
                if (show) {
                    tileProjections.set(level - 3, tileProjection);
                    addTileStats(tileCountLevel, sizeLevel);
                } else {
                    tileProjections.set(level - 3, null);
                    removeTileStats(tileCountLevel, sizeLevel);
                }
            }
        });
    }

    /**
     * 增加瓦片的数量和大小
     *
     * @param count 瓦片数量
     * @param size  瓦片大小
     */
    private void addTileStats(final long count, final double size) {
        // Posting to the UI thread keeps every change to tileCount and totalSize on that thread
        // and lets the label be set from it. The label shows the per-layer sums times
        // selectedLayerCount, so 6 tiles with two layers reads 12.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tileCount += count;
                totalSize += size;
                mapSizeTv.setText("瓦片数：" + (tileCount * selectedLayerCount) + "，预计大小：" + PhoneUtils.formatFileSize(totalSize * selectedLayerCount));
            }
        });
    }

    /**
     * 减去瓦片的数量和大小
     *
     * @param count 瓦片数量
     * @param size  瓦片大小
     */
    private void removeTileStats(final long count, final double size) {
        // Mirror of addTileStats on the UI thread: subtracts the given amounts and redraws the
        // label with the same layer multiplier.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tileCount -= count;
                totalSize -= size;
                mapSizeTv.setText("瓦片数：" + (tileCount * selectedLayerCount) + "，预计大小：" + PhoneUtils.formatFileSize(totalSize * selectedLayerCount));
            }
        });
    }

    /**
     * 获取地图级别字符串
     */
    private String getMapLevelsText() {
        String levels = "";
        // Range mode yields every level from 3 to maxLevel; maxLevel 6 gives 3,4,5,6. Custom mode
        // joins the checked boxes in ascending order with commas, so boxes 5, 9 and 12 give
        // 5,9,12, and the result is empty when none is checked.
        if (!isCustomLevel) {
            levels = "3";
            for (int i = 4; i <= maxLevel; i++) {
                levels += "," + i;
            }
        } else {
            levels = "";
            if (levelCheckBox3.isChecked()) {
                levels = "3";
            }
            // Each later box adds a leading comma only when something is already in the text, so
            // the result never starts with a comma.
            if (levelCheckBox4.isChecked()) {
                if (levels.equals("")) {
                    levels = "4";
                } else {
                    levels += ",4";
                }
            }
            if (levelCheckBox5.isChecked()) {
                if (levels.equals("")) {
                    levels = "5";
                } else {
                    levels += ",5";
                }
            }
            if (levelCheckBox6.isChecked()) {
                if (levels.equals("")) {
                    levels = "6";
                } else {
                    levels += ",6";
                }
            }
            if (levelCheckBox7.isChecked()) {
                if (levels.equals("")) {
                    levels = "7";
                } else {
                    levels += ",7";
                }
            }
            if (levelCheckBox8.isChecked()) {
                if (levels.equals("")) {
                    levels = "8";
                } else {
                    levels += ",8";
                }
            }
            if (levelCheckBox9.isChecked()) {
                if (levels.equals("")) {
                    levels = "9";
                } else {
                    levels += ",9";
                }
            }
            if (levelCheckBox10.isChecked()) {
                if (levels.equals("")) {
                    levels = "10";
                } else {
                    levels += ",10";
                }
            }
            if (levelCheckBox11.isChecked()) {
                if (levels.equals("")) {
                    levels = "11";
                } else {
                    levels += ",11";
                }
            }
            if (levelCheckBox12.isChecked()) {
                if (levels.equals("")) {
                    levels = "12";
                } else {
                    levels += ",12";
                }
            }
            if (levelCheckBox13.isChecked()) {
                if (levels.equals("")) {
                    levels = "13";
                } else {
                    levels += ",13";
                }
            }
            if (levelCheckBox14.isChecked()) {
                if (levels.equals("")) {
                    levels = "14";
                } else {
                    levels += ",14";
                }
            }
            if (levelCheckBox15.isChecked()) {
                if (levels.equals("")) {
                    levels = "15";
                } else {
                    levels += ",15";
                }
            }
            if (levelCheckBox16.isChecked()) {
                if (levels.equals("")) {
                    levels = "16";
                } else {
                    levels += ",16";
                }
            }
            if (levelCheckBox17.isChecked()) {
                if (levels.equals("")) {
                    levels = "17";
                } else {
                    levels += ",17";
                }
            }
            if (levelCheckBox18.isChecked()) {
                if (levels.equals("")) {
                    levels = "18";
                } else {
                    levels += ",18";
                }
            }
            if (levelCheckBox19.isChecked()) {
                if (levels.equals("")) {
                    levels = "19";
                } else {
                    levels += ",19";
                }
            }

        }
        return levels;
    }

    @OnClick({R.id.switch_map_layer_img, R.id.lock_position_img, R.id.add_zoom_level_img, R.id.reduce_zoom_level_img, R.id.start_download_btn, R.id.download_btn, R.id.edit_level_img})
    @Override
    public void onClick(View view) {
        // Clicks that ClickUtils.isFastClick(500) reports as too fast are dropped before any
        // branch runs.
        if (ClickUtils.isFastClick(500)) return;
        switch (view.getId()) {
            case R.id.toolbar_return_arrow_btn: // 返回按钮
                // Same return logic as onBackPressed, and it also makes both layer check boxes
                // non-clickable.
                if (!isMapShown) { // 当地图被隐藏时，显示地图，否则执行系统返回动作
                    isMapShown = true;
                    mapLayout.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);
                    satelliteLayerCheckbox.setClickable(false);
                    topographicLayerCheckbox.setClickable(false);
                    if (isCustomLevel) {
                        uncheckAllLevels();
                    } else {
                        for (int i = 3; i <= maxLevel; i++) {
                            updateLevelTiles(i, false);
                        }
                    }
                } else {
                    finish();
                }
                break;

            case R.id.switch_map_layer_img: // 切换图层
                // The popup is built once with the list of layer names and this activity as its
                // handler, then shown again on later clicks.
                if (switchMapPopup == null) {
                    //传入参数
                    switchMapPopup = new SwitchMapPopupWindow(getActivity(), MapType.getListStr(), this);
                    switchMapPopup.show();
                } else {
                    switchMapPopup.show();
                }
                break;

            case R.id.lock_position_img: // 定位
                // Animates back to the last GPS position held in GlobalParams without changing the
                // zoom.
                moveCamera(CameraUpdateFactory.newLatLng(new LatLng(GlobalParams.gpsLatitude, GlobalParams.gpsLongitude)), null, true);
                break;

            case R.id.add_zoom_level_img: // 地图缩放等级增加
                moveCamera(CameraUpdateFactory.zoomIn(), null, true);
                break;

            case R.id.reduce_zoom_level_img: // 地图缩放等级减少
                moveCamera(CameraUpdateFactory.zoomOut(), null, true);
                break;

            case R.id.download_btn:
                isMapShown = false;
                mapLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);

                // Preselects the layer that matches the mapType field. setChecked fires
                // onCheckedChanged only on a real state change, so starting with both boxes
                // unchecked leaves exactly one layer counted.
                if (MapType.SatelliteMap.getValue() == mapType.getValue()) {
                    satelliteLayerCheckbox.setChecked(true);
                    topographicLayerCheckbox.setChecked(false);
                } else {
                    topographicLayerCheckbox.setChecked(true);
                    satelliteLayerCheckbox.setChecked(false);
                }

                // 如果处于指定级别下载模式，则不会执行
                if (!isCustomLevel) {
                    // In range mode, every level from 3 to maxLevel is counted when the panel
                    // opens; in custom mode the check boxes keep their state and their counts.
                    for (int i = 3; i <= maxLevel; i++) {
                        updateLevelTiles(i, true);
                    }
                }
                break;

            case R.id.edit_level_img: // 切换地图级别选择风格
                // Switching mode moves the counted set. Entering custom mode subtracts the range
                // levels. Leaving it unchecks the boxes first, which queues their subtractions,
                // and then adds the range levels back in executor order.
                isCustomLevel = !isCustomLevel;
                if (isCustomLevel) {
                    for (int i = 3; i <= maxLevel; i++) {
                        updateLevelTiles(i, false);
                    }
                } else {
                    uncheckAllLevels();
                    for (int i = 3; i <= maxLevel; i++) {
                        updateLevelTiles(i, true);
                    }
                }
                editLevelImg.setImageResource(isCustomLevel ? R.mipmap.map_return_icon : R.mipmap.map_custom_icon);
                mapZoomLevelTv.setText(isCustomLevel ? "地图级别：自定义中" : ("地图级别：3级~" + maxLevel + "级"));
                seekbarLayout.setVisibility(isCustomLevel ? View.GONE : View.VISIBLE);
                checkBoxLayout1.setVisibility(isCustomLevel ? View.VISIBLE : View.GONE);
                checkBoxLayout2.setVisibility(isCustomLevel ? View.VISIBLE : View.GONE);
                checkBoxLayout3.setVisibility(isCustomLevel ? View.VISIBLE : View.GONE);
                checkBoxLayout4.setVisibility(isCustomLevel ? View.VISIBLE : View.GONE);
                break;


            case R.id.start_download_btn: // 开始下载
                // Checks run in this order: at least one non-null slot in tileProjections, then a
                // non-empty trimmed name, then at least one layer. The first failure shows a
                // message and stops the click.
                String mapName = mapNameTv.getText().toString().trim();

                // 为true表示没有选中任何地图级别
                boolean isSelectedLevel = true;
                for (TileProjection tileProjection : tileProjections) {
                    if (tileProjection != null) {
                        isSelectedLevel = false;
                        break;
                    }
                }

                if (isSelectedLevel) {
                    showMessage("请至少选择一个地图级别下载");
                    return;
                }

                if (TextUtils.isEmpty(mapName)) {
                    showMessage("请输入地图名称");
                    return;
                }


                if (selectedLayerCount == 0) {
                    showMessage("请至少选择一个图层下载");
                    return;
                }

                // The database writes and service starts run on a new thread. The saved totals are
                // the per-layer tileCount and totalSize, with the size rounded to 2 places, not
                // multiplied by the layer count.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        TilesDownloadInfo tilesDownloadInfo = new TilesDownloadInfo();
                        // 设置地图瓦片信息
                        tilesDownloadInfo.setName(mapName);
                        tilesDownloadInfo.setMapLevels(getMapLevelsText());
                        tilesDownloadInfo.setDownloadProgress(0.0);
                        tilesDownloadInfo.setTileSize(PhoneUtils.roundTo(totalSize, 2));
                        tilesDownloadInfo.setTileNumber(tileCount);
                        tilesDownloadInfo.setTime(TimeUtils.getCurrentTime());

                        // The two layer blocks are independent, so with both boxes checked there
                        // are two info rows, two sets of TileProject rows and two service starts.
                        if (satelliteLayerCheckbox.isChecked()) {
                            tilesDownloadInfo.setMapType(MapType.SatelliteMap.getStr());
                            // 保存到数据库
                            TilesDownloadInfo satelliteDownloadInfo = TilesDownloadInfoDao.getInstance().saveTilesDownloadInfo(tilesDownloadInfo);

                            // 卫星影像图
                            for (int i = 0; i < tileProjections.size(); i++) {
                                TileProjection tileProjection = tileProjections.get(i);
                                if (tileProjection != null) {
                                    int minX = tileProjection.minX;
                                    int maxX = tileProjection.maxX;
                                    int minY = tileProjection.minY;
                                    int maxY = tileProjection.maxY;

                                    TileProject tileProject = new TileProject();
                                    // Each range row is tied to the id of the info row that the
                                    // DAO returned from saving.
                                    tileProject.setTileDownInfoId(satelliteDownloadInfo.getId());
                                    tileProject.setMinX(minX);
                                    tileProject.setMaxX(maxX);
                                    tileProject.setMinY(minY);
                                    tileProject.setMaxY(maxY);
                                    // Slot index i maps back to zoom level i + 3, so index 0 is
                                    // level 3 and index 16 is level 19.
                                    tileProject.setZoom(i + 3);
                                    tileProject.setMaptype(MapType.SatelliteMap.getDirName());

                                    // 保存到数据库
                                    TileProjectDao.getInstance().saveTileProject(tileProject);
                                }
                            }

                            // 下载瓦片
                            Intent intent = new Intent(getActivity(), DownTileService.class);
                            intent.putExtra("TileProject", tilesDownloadInfo);
                            startService(intent);
                        }
                        if (topographicLayerCheckbox.isChecked()) {
                            // The same info object is reused for the second layer, with its type
                            // changed and its progress reset before saving.
                            tilesDownloadInfo.setMapType(MapType.ChinaportsMap.getStr());
                            tilesDownloadInfo.setDownloadProgress(0.0);

                            // 保存到数据库
                            TilesDownloadInfo topographicDownloadInfo = TilesDownloadInfoDao.getInstance().saveTilesDownloadInfo(tilesDownloadInfo);

                            // 电子航道图
                            for (int i = 0; i < tileProjections.size(); i++) {
                                TileProjection tileProjection = tileProjections.get(i);
                                if (tileProjection != null) {
                                    int minX = tileProjection.minX;
                                    int maxX = tileProjection.maxX;
                                    int minY = tileProjection.minY;
                                    int maxY = tileProjection.maxY;

                                    TileProject tileProject = new TileProject();
                                    tileProject.setTileDownInfoId(topographicDownloadInfo.getId());
                                    tileProject.setMinX(minX);
                                    tileProject.setMaxX(maxX);
                                    tileProject.setMinY(minY);
                                    tileProject.setMaxY(maxY);
                                    tileProject.setZoom(i + 3);
                                    tileProject.setMaptype(MapType.ChinaportsMap.getDirName());

                                    // 保存到数据库
                                    TileProjectDao.getInstance().saveTileProject(tileProject);
                                }
                            }

                            // 下载瓦片
                            Intent intent = new Intent(getActivity(), DownTileService.class);
                            intent.putExtra("TileProject", tilesDownloadInfo);
                            startService(intent);
                        }

                        // Closes the activity once both layer branches have saved their rows and
                        // started their services.
                        finish();
                    }
                }).start();
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each level box calls updateLevelTiles with its own level, so checking adds that level's
        // range and unchecking subtracts it.
        switch (buttonView.getId()) {
            case R.id.level_check_box_3:
                updateLevelTiles(3, isChecked);
                break;

            case R.id.level_check_box_4:
                updateLevelTiles(4, isChecked);
                break;

            case R.id.level_check_box_5:
                updateLevelTiles(5, isChecked);
                break;

            case R.id.level_check_box_6:
                updateLevelTiles(6, isChecked);
                break;

            case R.id.level_check_box_7:
                updateLevelTiles(7, isChecked);
                break;

            case R.id.level_check_box_8:
                updateLevelTiles(8, isChecked);
                break;

            case R.id.level_check_box_9:
                updateLevelTiles(9, isChecked);
                break;

            case R.id.level_check_box_10:
                updateLevelTiles(10, isChecked);
                break;

            case R.id.level_check_box_11:
                updateLevelTiles(11, isChecked);
                break;

            case R.id.level_check_box_12:
                updateLevelTiles(12, isChecked);
                break;

            case R.id.level_check_box_13:
                updateLevelTiles(13, isChecked);
                break;

            case R.id.level_check_box_14:
                updateLevelTiles(14, isChecked);
                break;

            case R.id.level_check_box_15:
                updateLevelTiles(15, isChecked);
                break;

            case R.id.level_check_box_16:
                updateLevelTiles(16, isChecked);
                break;

            case R.id.level_check_box_17:
                updateLevelTiles(17, isChecked);
                break;

            case R.id.level_check_box_18:
                updateLevelTiles(18, isChecked);
                break;

            case R.id.level_check_box_19:
                updateLevelTiles(19, isChecked);
                break;


            case R.id.satellite_layer_checkbox: // 卫星影像
                // Layer boxes only change the multiplier; the per-layer sums stay as they are, and
                // the label is redrawn at once because this runs on the UI thread.
                if (isChecked) {
                    selectedLayerCount++;
                } else {
                    selectedLayerCount--;
                }
                mapSizeTv.setText("瓦片数：" + (tileCount * selectedLayerCount) + "，预计大小：" + PhoneUtils.formatFileSize(totalSize * selectedLayerCount));
                break;

            case R.id.topographic_layer_checkbox: // 电子航道图
                if (isChecked) {
                    selectedLayerCount++;
                } else {
                    selectedLayerCount--;
                }
                mapSizeTv.setText("瓦片数：" + (tileCount * selectedLayerCount) + "，预计大小：" + PhoneUtils.formatFileSize(totalSize * selectedLayerCount));
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The new upper level is progress + 3. Shrinking from 10 to 7 (progress 4) subtracts
        // levels 8, 9 and 10; growing from 10 to 12 (progress 9) adds 11 and 12; an equal value
        // queues nothing before maxLevel is updated.
        if (maxLevel > (progress + 3)) {
            for (int i = progress + 4; i <= maxLevel; i++) {
                updateLevelTiles(i, false);
            }
        } else if (maxLevel < (progress + 3)) {
            for (int i = maxLevel + 1; i <= progress + 3; i++) {
                updateLevelTiles(i, true);
            }
        }
        maxLevel = progress + 3;
        mapZoomLevelTv.setText("地图级别：3级~" + maxLevel + "级");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void sendMsg(int value, String msg) {
        // The layer popup calls this with the chosen value. The old overlay is removed first so
        // only one tile overlay remains, then the mapType field and a new overlay are set for that
        // layer.
        if (tileOverlay != null) {
            tileOverlay.remove();
        }
        mapType = MapType.getFromValue(value);
        addTileOverlay(mapType);
    }
}
