/*
 * Shows offline map tile downloads in two collapsible lists, one for unfinished and one for
 * finished downloads, both filled from TilesDownloadInfoDao. initListeners sets things up in a
 * fixed order: it registers the broadcast receiver, builds both adapters over their backing lists,
 * and then calls refreshData to load the lists. The adapters must exist before refreshData calls
 * notifyDataSetChanged on them. An ACTION_UPDATE broadcast carries a record id, and updateTileInfo
 * uses it to move or update that single entry in place. A long press asks for confirmation, then
 * deleteTile removes the tile files and database rows on a worker thread and reloads both lists on
 * the UI thread.
 */
package com.drasalor.tdwt.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drasalor.tdwt.R;
import com.drasalor.tdwt.adapter.TileDownloadRecylerviwAdapter;
import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.base.Presenter;
import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.util.ClickUtils;
import com.drasalor.tdwt.util.TileUtils;
import com.drasalor.tdwt.entity.TileName;
import com.drasalor.tdwt.entity.TileNameDao;
import com.drasalor.tdwt.entity.TileProjectDao;
import com.drasalor.tdwt.entity.TilesDownloadInfo;
import com.drasalor.tdwt.entity.TilesDownloadInfoDao;

import java.util.ArrayList;
import java.util.List;

//离线地图管理界面
public class TileManageActivity extends BaseActivity implements TileDownloadRecylerviwAdapter.TileItemListener {
    @BindView(R.id.add_tile_tv)
    TextView addTileTv;
    @BindView(R.id.downloading_img)
    ImageView downloadingImg;
    @BindView(R.id.downloading_layout)
    RelativeLayout downloadingLayout;
    @BindView(R.id.downloading_list_view)
    RecyclerView downloadingListView;
    @BindView(R.id.download_completed_img)
    ImageView downloadCompletedImg;
    @BindView(R.id.download_completed_layout)
    RelativeLayout downloadCompletedLayout;
    @BindView(R.id.download_completed_list_view)
    RecyclerView downloadCompletedListView;

    /**
     * Expanded state of the unfinished section; it starts true so the list shows, and onClick on
     * downloading_layout flips it.
     */
    private boolean downloadingExpanded = true;
    /**
     * Expanded state of the finished section, flipped by onClick on download_completed_layout.
     */
    private boolean clipBoardExpanded = true;
    /**
     * Backing list for downloadingAdapter; refreshData and updateTileInfo change it in place with
     * clear, addAll, set, add and remove rather than reassigning it, then notify the adapter.
     */
    private List<TilesDownloadInfo> downloadingList;
    private TileDownloadRecylerviwAdapter downloadingAdapter;
    /**
     * Backing list of finished downloads for clipboardAdapter, changed in place the same way.
     */
    private List<TilesDownloadInfo> clipboardList;
    private TileDownloadRecylerviwAdapter clipboardAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tile_manage;
    }

    @Override
    public void readExtras(Bundle bundle) {
        // Fills the @BindView fields and wires onClick through TileManageActivity_ViewBinding; the
        // view fields are null until this runs.
        ButterKnife.bind(this);
    }

    @Override
    public Presenter getPresenter() {
        // This screen has no presenter and reads the DAOs directly.
        return null;
    }

    @Override
    public void initEvents() {

    }

    @Override
    protected void initViews() {
        setToolbar(true, getActivity().getResources().getString(R.string.offline_map));
        addTileTv.setVisibility(View.VISIBLE);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        // Order matters: both adapters are created by the next two calls before refreshData
        // notifies them.
        registerDownloadReceiver();
        initLoadingDialog();
        initClipboard();
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in registerDownloadReceiver.
        unregisterReceiver(updateReceiver);
    }

    //初始化正在下载列表
    private void initLoadingDialog() {
        downloadingList = new ArrayList<>();
        downloadingAdapter = new TileDownloadRecylerviwAdapter(getActivity(), downloadingList, this, true);
        downloadingListView.setAdapter(downloadingAdapter);
        downloadingListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        downloadingListView.setNestedScrollingEnabled(true);
    }

    //初始化已下载列表
    private void initClipboard() {
        clipboardList = new ArrayList<>();
        clipboardAdapter = new TileDownloadRecylerviwAdapter(getActivity(), clipboardList, this, false);
        downloadCompletedListView.setAdapter(clipboardAdapter);
        downloadCompletedListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        downloadCompletedListView.setNestedScrollingEnabled(true);
    }

    //刷新
    private void refreshData() {
        downloadingList.clear();
        downloadingList.addAll(TilesDownloadInfoDao.getInstance().getAllNotFinishedTilesDownloadInfo());
        downloadingAdapter.notifyDataSetChanged();

        clipboardList.clear();
        List<TilesDownloadInfo> finishedinfoList = TilesDownloadInfoDao.getInstance().getAllFinishedTilesDownloadInfo();
        clipboardList.addAll(finishedinfoList);
        clipboardAdapter.notifyDataSetChanged();
    }

    //注册广播
    private void registerDownloadReceiver() {
        // Both actions are registered, but onReceive only acts on ACTION_UPDATE.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE");
        filter.addAction("ACTION_FINISH");
        registerReceiver(updateReceiver, filter);
    }

    /**
     * For ACTION_UPDATE it reads the record id, reloads the record from the DAO and passes it to
     * updateTileInfo. A missing extra (default -1) or a record no longer in the database is
     * skipped. ACTION_FINISH is received and ignored.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_UPDATE":
                    // -1 is the default returned when the intent has no tileDownloadInfoId extra.
                    long tileDownloadInfoId = intent.getLongExtra("tileDownloadInfoId", -1);
                    if (tileDownloadInfoId != -1) {
                        TilesDownloadInfo info = TilesDownloadInfoDao.getInstance().getFromId(tileDownloadInfoId);
                        if (info != null) {
                            updateTileInfo(info);
                        }
                    }
                    break;
                case "ACTION_FINISH":
                    break;
            }
        }
    };

    /**
     * Places one refreshed record by comparing its id, not object identity. For example, if the
     * record at index 2 has tileNumber 100 and downloadedNumber 40, it is replaced at index 2 and
     * only that row is redrawn. Once downloadedNumber reaches 100, it is removed from the
     * unfinished list and appended to the finished list unless an entry with that id is already
     * there. An unknown unfinished record is appended to the unfinished list.
     */
    private synchronized void updateTileInfo(TilesDownloadInfo info) {
        long tileinfoId = info.getId();
        // idx stays -1 when no entry matches; containsInfo below repeats the same id check, so idx
        // is only used on the branch where a match was found.
        int idx = -1;
        for (int i = 0; i < downloadingList.size(); i++) {
            if (downloadingList.get(i).getId() == tileinfoId) {
                idx = i;
                break;
            }
        }
        //正在下载列表包含该info
        if (containsInfo(downloadingList, info)) {
            //已下载地图切片数 = 地图切片总数，则说明下载完毕
            if (info.getTileNumber() == info.getDownloadedNumber()) {
                //移除正载下载列表的该info
                downloadingList.remove(idx);
                // A full notify is used because removal shifts the positions of later rows.
                downloadingAdapter.notifyDataSetChanged();
                //如果已下载列表不包含该info,则加入该info并更新UI
                if (!containsInfo(clipboardList, info)) {
                    clipboardList.add(info);
                    clipboardAdapter.notifyDataSetChanged();
                }
            } else {
                downloadingList.set(idx, info);
                // Positions are unchanged here, so only the row at idx is redrawn.
                downloadingAdapter.notifyItemChanged(idx);
            }
        } else {
            //已下载地图切片数 = 地图切片总数，则说明下载完毕
            if (info.getTileNumber() == info.getDownloadedNumber()) {
                //如果已下载列表不包含该info,则加入该info并更新UI
                if (!containsInfo(clipboardList, info)) {
                    clipboardList.add(info);
                    clipboardAdapter.notifyDataSetChanged();
                }
            } else {
                //否则加入正在下载列表并更新UI
                downloadingList.add(info);
                downloadingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs on a new thread because it walks every tile file with a 50 ms pause after each one, so
     * 200 tiles take at least 10 seconds. File names are read before their rows are deleted, then
     * the tile-name, project and info rows are removed in that order. Any exception is logged and
     * stops the remaining steps.
     */
    private void deleteTile(final long tileDownloadInfoId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<TileName> tileNames = TileNameDao.getInstance().getFromTileDownloadInfoId(tileDownloadInfoId);
                    for (TileName tileName : tileNames) {
                        // The zoom is zero-padded to two digits, so zoom 7 gives the folder "L07/"
                        // and the path TILE_PATH + maptype + "/L07/" + name.
                        String tile = String.format("L%02d/", tileName.getMapzoom());
                        TileUtils.deleteFile(Constant.TILE_PATH + tileName.getMaptype() + "/" + tile + tileName.getName());
                        Thread.sleep(50);
                    }
                    TileNameDao.getInstance().deleteFromTileDownloadInfoId(tileDownloadInfoId);
                    TileProjectDao.getInstance().deleteFromTileDownloadInfoId(tileDownloadInfoId);
                    TilesDownloadInfoDao.getInstance().deleteFromId(tileDownloadInfoId);

                    // List and dialog updates must happen on the UI thread; this also hides the
                    // loading dialog that onTileLongClick showed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                            hideLoading2();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("InfoMessage", e.toString());
                }
            }
        }).start();
    }

    /**
     * Linear scan comparing ids; returns false for an empty list.
     */
    private boolean containsInfo(List<TilesDownloadInfo> list, TilesDownloadInfo info) {
        for (TilesDownloadInfo i : list) {
            if (i.getId() == info.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    @OnClick({R.id.add_tile_tv, R.id.downloading_layout, R.id.download_completed_layout})
    public void onClick(View view) {
        // The base handler runs for every click, before the 300 ms fast-click check below.
        super.onClick(view);
        if (!ClickUtils.isFastClick(300)) {
            switch (view.getId()) {
                case R.id.add_tile_tv:
                    startActivity(new Intent(getActivity(), DownloadTilesActivity.class));
                    break;
                case R.id.downloading_layout:
                    // The expanded state shows cut_icon and the collapsed state shows add_icon.
                    downloadingExpanded = !downloadingExpanded;
                    downloadingListView.setVisibility(downloadingExpanded ? View.VISIBLE : View.GONE);
                    downloadingImg.setImageResource(downloadingExpanded ? R.mipmap.cut_icon : R.mipmap.add_icon);
                    break;
                case R.id.download_completed_layout:
                    clipBoardExpanded = !clipBoardExpanded;
                    downloadCompletedListView.setVisibility(clipBoardExpanded ? View.VISIBLE : View.GONE);
                    downloadCompletedImg.setImageResource(clipBoardExpanded ? R.mipmap.cut_icon : R.mipmap.add_icon);
                    break;
            }
        }
    }

    @Override
    public void onTileClick(View view, int position, boolean isDownloadingList) {
        if (isDownloadingList) {
            TilesDownloadInfo info = downloadingList.get(position);
        } else {
            TilesDownloadInfo info = clipboardList.get(position);
        }
    }

    @Override
    public void onTileLongClick(View view, int position, boolean isDownloadingList) {
        // The record id is captured before the dialog opens, so the delete targets that record
        // even if a refresh reorders the lists while the dialog is open.
        TilesDownloadInfo info;
        if (isDownloadingList) {
            info = downloadingList.get(position);
        } else {
            info = clipboardList.get(position);
        }
        if (info != null) {
            final long tileDownloadInfoId = info.getId();
            showWarnCancelDialog("确定删除吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnCancelDialog();
                    // This loading dialog is hidden in deleteTile's UI-thread step after the lists
                    // reload.
                    showLoading2("删除中...");
                    deleteTile(tileDownloadInfoId);
                }
            });
        }
    }
}
