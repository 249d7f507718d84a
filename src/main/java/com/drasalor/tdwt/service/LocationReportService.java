/*
 * Periodically reports recent positions over the Beidou box link while the box is connected.
 * onStartCommand schedules one TimerTask on a new Timer. Each run picks a subset of
 * GlobalParams.positions according to the report interval, encodes it with BeidouMessageCodec and
 * sends it through BeidouManager, then starts MainApp's sent-wait timer. Only the 5- and 10-minute
 * intervals produce a report. onDestroy cancels the timer.
 */
package com.drasalor.tdwt.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.valledex.SdkConfig;
import com.valledex.dto.CardMessageDto;
import com.drasalor.tdwt.MainApp;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.util.BeidouMessageCodec;
import com.drasalor.tdwt.entity.Position;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationReportService extends Service {
    private Timer timer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read before the connection check and later used, unscaled, as the Timer's first delay in
        // milliseconds. With a frequency of 300, the first run comes after 300 ms and later runs
        // come every 300000 ms.
        long frequency = GlobalParams.locationReportFrequency;
        if (!BeidouBoxParams.isBoxConnectNormal) {
            return super.onStartCommand(intent, flags, startId);
        }
        // The period is fixed here; later changes to locationReportFrequency only matter through
        // the zero check inside the task.
        final long interval = GlobalParams.locationReportFrequency * 1000;
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
               if(GlobalParams.positions.size()!=0&&
                        GlobalParams.locationReportFrequency != 0 && BeidouBoxParams.isBoxConnectNormal) {
                    List<Position> positions = new ArrayList<Position>();
                    // A 300000 ms interval sends at most the last five positions; with 8 stored,
                    // entries 3 to 7 are sent.
                    if(interval==300000L) {
                        if (GlobalParams.positions.size() < 5) {
                            positions.addAll(GlobalParams.positions);
                        } else {
                            positions = GlobalParams.positions.subList(GlobalParams.positions.size() - 5, GlobalParams.positions.size());
                        }
                    }else if(interval==600000L){
                        if(GlobalParams.positions.size()<10){
                            if (GlobalParams.positions.size() < 5) {
                                positions.addAll(GlobalParams.positions);
                            } else {
                                positions = GlobalParams.positions.subList(GlobalParams.positions.size() - 5, GlobalParams.positions.size());
                            }
                        }else{
                            // With ten or more stored, every even-indexed position in the whole
                            // list is sent, so 12 stored positions give indices 0, 2, 4, 6, 8 and
                            // 10.
                            for(int i = 0;i<GlobalParams.positions.size();i++){
                                if(i%2 == 0){
                                    positions.add(GlobalParams.positions.get(i));
                                }
                            }
                        }
                    }else{
                        // Any interval other than 300000 or 600000 ms skips the report without
                        // sending anything.
                        return ;
                    }
                   CardMessageDto cardMessageDto = null;
                    try {
                        // If encoding fails nothing is sent for this period.
                        cardMessageDto = BeidouMessageCodec.getInstance().encodePositionTrack(positions, BeidouBoxParams.userCardNumber, "424524");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Mode 1 sends the encoded message object. Other modes pass its destination
                    // card number and content to encodeCommand instead.
                    if (SdkConfig.mode == 1) {
                        BeidouManager.getInstance().sendCardMessage(cardMessageDto);
                    } else {
                        BeidouManager.getInstance().encodeCommand(cardMessageDto.getToCardNumber(), "1", cardMessageDto.getContent());
                    }
                   MainApp.getInstance().startNewSentWaitSecTimer();
               }
            }
        };
                // Any earlier Timer is cancelled, so only the latest start command's task runs.
                if(timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
        timer.schedule(timerTask,frequency,interval);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }
}
