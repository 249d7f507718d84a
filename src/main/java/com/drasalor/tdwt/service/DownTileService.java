/*
 * Runs as a started service that downloads map tiles for a download job passed in the start
 * intent. onStartCommand looks up the job's TileProjects and starts one TileDownloadTask per
 * project on the shared thread pool. Each task walks its project's x/y tile range and hands every
 * tile to downloadTile. downloadTile fetches the tile with OkHttpUtils and retries on error. On
 * success it saves the image, records a TileName row, persists the project and the job's progress,
 * and broadcasts UPDATE_ACTION. The number of requests under way is shared through
 * GlobalParams.tileDownloadNumber.
 */
package com.drasalor.tdwt.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.drasalor.tdwt.constant.Constant;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.util.TileUtils;
import com.drasalor.tdwt.entity.Enum.MapType;
import com.drasalor.tdwt.entity.TileName;
import com.drasalor.tdwt.entity.TileNameDao;
import com.drasalor.tdwt.entity.TileProject;
import com.drasalor.tdwt.entity.TileProjectDao;
import com.drasalor.tdwt.entity.TilesDownloadInfo;
import com.drasalor.tdwt.entity.TilesDownloadInfoDao;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.core.AsyncTask;

import okhttp3.Call;
import okhttp3.Request;

public class DownTileService extends Service {
    /**
     * Jobs already started by this service instance. Entries are only ever added, so a repeat
     * start command for the same job id launches no further tasks.
     */
    private List<TilesDownloadInfo> downloadingInfos;
    public final static String START_ACTION = "ACTION_START";//下载开始action
    /**
     * Sent after each tile is saved, with the job id in the extra tileDownloadInfoId, so listeners
     * can read the job's updated progress.
     */
    public final static String UPDATE_ACTION = "ACTION_UPDATE";//更新下载action
    public final static String FINISH_ACTION = "ACTION_FINISH";//下载结束action
    public final static String STOP_ACTION = "ACTION_STOP";//下载取消action

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadingInfos = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        TilesDownloadInfo downloadInfo = (TilesDownloadInfo) intent.getSerializableExtra("TileProject");
        boolean isinlist = false;
        // Checks every entry rather than stopping at the first match; the flag stays true once any
        // stored id equals the new job's id.
        for (TilesDownloadInfo info:downloadingInfos
                ) {
            isinlist = info.getId()==downloadInfo.getId() || isinlist;
        }
        if(!isinlist){
            downloadingInfos.add(downloadInfo);
            // Each project of the job gets its own task, and every task is handed to the thread
            // pool executor.
            List<TileProject> projectList = TileProjectDao.getInstance().getTileProjectFromTilesDownloadInfoId(downloadInfo.getId());
            for (TileProject project:projectList) {
                TileDownloadTask task= new TileDownloadTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,project);
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class TileDownloadTask extends AsyncTask<TileProject, Integer, String>{
        @Override
        protected String doInBackground(TileProject... params) {
            return downloadTiles(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onProgress(values);
        }

        @Override
        protected void onPreExecute() {
            Log.i("InfoMessage","MyTask is onPreExecute");
        }

        protected void onProgress(Integer... values) {
        }

        protected void onResult(String result){
        }

        protected String downloadTiles(TileProject... params){
            try {
                //params提供有该任务包含的所有图片坐标
                TileProject tileProject = params[0];
                // Both x and y bounds are inclusive, so a project with x 3..4 and y 10..12 yields
                // 2 × 3 = 6 tile requests.
                int minx = tileProject.getMinX();
                int maxx = tileProject.getMaxX();
                int miny = tileProject.getMinY();
                int maxy = tileProject.getMaxY();
                int zoom = tileProject.getZoom();
                // Zoom is zero-padded to two digits, so zoom 7 gives the directory segment L07/.
                String zoomDir = String.format("L%02d/",zoom);
                MapType mapType = MapType.getFromDirName(tileProject.getMaptype());
                for(int i = minx; i <= maxx; i++){
                    for(int j = miny; j <= maxy; j++){
                        String fileName = String.format("%s", TileUtils.getTileFileName(i,j,zoom));
                        String dirName = Constant.TILE_PATH+mapType.getDirName()+"/"+zoomDir;
                        // The shared project object records the tile currently being requested.
                        // saveTile persists this same object, so the stored minX/minY are whatever
                        // the loop has reached when a response is saved.
                        tileProject.setMinX(i);
                        tileProject.setMinY(j);
                        downloadTile(mapType,i,j,zoom,dirName,fileName,tileProject.getTileDownInfoId(),tileProject);
                        // Spaces out successive tile requests of one project by 300 ms. An
                        // interrupt ends the whole loop, and the task returns null.
                        Thread.sleep(300);
                    }
                }
                onCancelled();
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            Log.i("InfoMessage","MyTask is onCancelled");
        }
    }

    private void downloadTile(final MapType mapType, final int x, final int y, final int zoom, final String dir, final String filename, final long tileDownloadInfoId, final TileProject tileProject){
        // The map type's URL template is filled with x, y and zoom, in that order.
        final String url= String.format(mapType.getUrl(),x,y,zoom);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(dir, filename)
                {
                    @Override
                    public void onError(Call call, Exception e, int id)
                    {
                        // retry the same tile on failure, after a pause, so an unreachable server
                        // is not asked again at once and without end
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry reuses every original argument, including the shared
                                // project object, so a later success records progress just as the
                                // first attempt would have.
                                downloadTile(mapType,x,y,zoom,dir,filename,tileDownloadInfoId,tileProject);
                            }
                        }, 5000);
                        Log.i("InfoMessage", url+"-----"+e.toString());
                    }
                    @Override
                    public void onResponse(File response, int id)
                    {
                        saveTile(response,id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Raises the global counter when a request starts; onAfter lowers it again
                        // when the request ends.
                        GlobalParams.tileDownloadNumber++;
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        GlobalParams.tileDownloadNumber--;
                    }

                    public void saveTile(File response,int id){
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options(); // 获取解码选项
                            // Decodes the downloaded file and hands the Bitmap to
                            // TileUtils.saveBitmap with the tile's file name and zoom directory.
                            Bitmap bm = BitmapFactory.decodeFile(response.getPath(), options);
                            TileUtils.saveBitmap(bm, filename, dir);
                            saveTileName2(tileDownloadInfoId,filename,mapType.getDirName(),zoom);
                            TileProjectDao.getInstance().update(tileProject);
                            // The job is read again from the database for each tile, then its
                            // count is raised by one and written back.
                            TilesDownloadInfo tilesDownloadInfo = TilesDownloadInfoDao.getInstance().getFromId(tileDownloadInfoId);
                            tilesDownloadInfo.setDownloadedNumber(tilesDownloadInfo.getDownloadedNumber()+1);
                            // Multiplying by 1.0 forces floating-point division: 50 saved out of
                            // 200 tiles gives 0.25 rather than 0.
                            double rate = tilesDownloadInfo.getDownloadedNumber()/(tilesDownloadInfo.getTileNumber()*1.0);
                            tilesDownloadInfo.setDownloadProgress(rate);
                            TilesDownloadInfoDao.getInstance().update(tilesDownloadInfo);
                            Intent intent=new Intent(UPDATE_ACTION);
                            intent.putExtra("tileDownloadInfoId",tileDownloadInfoId);
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            Log.i("InfoMessage", e.toString());
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Stores one TileName row per saved tile, with the job id, file name, map type directory name
     * and zoom.
     */
    private void saveTileName2(long downloadInfoId, String filename, String mapTypeName, int zoom){
        TileName tileName = new TileName();
        tileName.setTileDownInfoId(downloadInfoId);
        tileName.setName(filename);
        tileName.setMaptype(mapTypeName);
        tileName.setMapzoom(zoom);
        TileNameDao.getInstance().saveTileName(tileName);
    }
}
