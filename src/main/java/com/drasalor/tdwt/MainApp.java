/*
 * Application singleton that the rest of the app reaches through getInstance. onCreate builds the
 * FinalDb database, an OkHttp client whose interceptor routes every request through serverUrl, and
 * the WeChat API, and it creates the BeidouManager. The helpers post to a main-looper Handler, so
 * toasts, the loading dialog, the send cool-down and the protocol dialog can be started from any
 * thread. Phone fixes and box RMC fixes are written into the static GlobalParams and
 * BeidouBoxParams fields that other screens read, and a box fix also refreshes the sunrise and
 * sunset strings. mActivity and mProgressDialog are set from outside by BaseActivity and may be
 * null.
 */
package com.drasalor.tdwt;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.drasalor.tdwt.base.BaseActivity;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.util.SunTimeUtils;
import com.drasalor.tdwt.view.LoadingDialog;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.valledex.SdkConfig;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import net.tsz.afinal.FinalDb;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The application: the database, the HTTP client, the phone's location, and the app-wide
 * messages, loading dialog and send cool-down the screens and BeidouManager use.
 */
public class MainApp extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MainApp instance;

    /** WeChat API, registered with the app id at start. */
    public static IWXAPI api;

    /** Loading dialog of the activity in front (set by BaseActivity). */
    public static LoadingDialog mProgressDialog;

    /** Activity in front (set by BaseActivity.onResume). */
    public BaseActivity mActivity;

    /** Phone positions are kept one a minute, the last ten (LocationReportService sends them). */
    private static final long POSITION_INTERVAL_MILLIS = 60 * 1000;
    private static final int MAX_POSITIONS = 10;

    private FinalDb db;
    /**
     * Main-looper handler that runs every UI helper and the cool-down tick, so sentWaitTick is
     * only ever touched on that one thread.
     */
    private Handler mainHandler;
    /**
     * Starts at 0, so the first serial handed out is 1. incrementAndGet keeps serials unique even
     * when several threads send at once.
     */
    private final AtomicInteger webSocketMsgSerial = new AtomicInteger();
    /**
     * The pending cool-down tick, kept so that a restart can cancel it before it schedules a new
     * one.
     */
    private Runnable sentWaitTick;
    /**
     * Non-null once location updates are registered; initAmap checks it so that it registers only
     * once.
     */
    private LocationListener locationListener;

    public static MainApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the later steps can already call getInstance.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // Set before the manager below is created.
        SdkConfig.context = this;
        // The manager must be the SDK's delegate before any box link: nothing else on the connect
        // path creates it, so the connect event and the box's answers were lost.
        BeidouManager.getInstance();
        db = FinalDb.create(this, "tdwt.db");
        // The interceptor rewrites the URL of every request sent through OkHttpUtils with
        // serverUrl, and with no tdwt.server property the URL passes unchanged. Connects time out
        // after 10 s and reads after 20 s.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        return chain.proceed(request.newBuilder()
                                .url(serverUrl(request.url().toString())).build());
                    }
                })
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build());
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * The one setting that points the app at its server: the system property tdwt.server (a base
     * URL such as http://127.0.0.1:8899). When it is set, every request and the WebSocket go to
     * that server, path and query kept; the hosts written in the code are placeholders.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("tdwt.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri base = Uri.parse(server);
        Uri target = Uri.parse(url);
        String scheme = target.getScheme().startsWith("ws") ? base.getScheme().replace("http", "ws") : base.getScheme();
        return target.buildUpon().scheme(scheme).encodedAuthority(base.getEncodedAuthority()).build().toString();
    }

    public FinalDb getDb() {
        return db;
    }

    /** Shows a short message, from any thread. */
    public void showMsg(final String msg) {
        // Posted to the main looper because a Toast needs a thread with a Looper, and callers may
        // be on any thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApp.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Shows the loading dialog of the activity in front with the given text, from any thread. */
    public void showLoading(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no activity has set a dialog. The text is replaced even when
                // the dialog is already showing.
                if (mProgressDialog != null) {
                    mProgressDialog.setTextView(msg);
                    if (!mProgressDialog.isShowing()) {
                        mProgressDialog.show();
                    }
                }
            }
        });
    }

    public void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Reads the dialog directly on the calling thread, so a show or hide still waiting in the
     * handler queue is not yet seen.
     */
    public boolean isShowIngLoading() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /** Serial number of the next message sent over the WebSocket (its tmpId). */
    public int getWebSocketMsgSerial() {
        return webSocketMsgSerial.incrementAndGet();
    }

    /**
     * Starts the send cool-down: BeidouBoxParams.sentWaitSec counts down from the box's send
     * frequency to 0, once a second. A new start restarts the count.
     */
    public void startNewSentWaitSecTimer() {
        // Everything below runs on the main thread, so cancelling the old tick, resetting the
        // count and scheduling the new tick cannot interleave with a running tick.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sentWaitTick != null) {
                    mainHandler.removeCallbacks(sentWaitTick);
                }
                // With sendFreq 60 the count reads 60, then 59 a second later, and reaches 0 after
                // 60 s. With a sendFreq of 0 or less, the first tick does nothing.
                BeidouBoxParams.sentWaitSec = BeidouBoxParams.sendFreq;
                sentWaitTick = new Runnable() {
                    @Override
                    public void run() {
                        // The tick reschedules itself only while the count is above 0, so the
                        // chain stops by itself at 0.
                        if (BeidouBoxParams.sentWaitSec > 0) {
                            BeidouBoxParams.sentWaitSec--;
                            mainHandler.postDelayed(this, 1000);
                        }
                    }
                };
                mainHandler.postDelayed(sentWaitTick, 1000);
            }
        });
    }

    /**
     * Starts taking the phone's location: each fix goes to GlobalParams (gpsLatitude, gpsLongitude,
     * gpsAltitude) and to the list of recent positions. Needs the location permission.
     */
    public void initAmap() {
        // Returns without registering when already registered or when the fine-location permission
        // is missing. In the second case the listener stays null, so a later call made after the
        // permission is granted does register.
        if (locationListener != null || ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Runs on the main looper, the looper passed to requestLocationUpdates.
                GlobalParams.gpsLatitude = location.getLatitude();
                GlobalParams.gpsLongitude = location.getLongitude();
                GlobalParams.gpsAltitude = location.getAltitude();
                Position position = new Position();
                position.setLatitude(location.getLatitude());
                position.setLongitude(location.getLongitude());
                position.setAltitude(location.getAltitude());
                // Location time is in milliseconds, and Position keeps seconds.
                position.setTime(location.getTime() / 1000);
                GlobalParams.positions.add(position);
                // New fixes are appended, so removing from index 0 drops the oldest and keeps the
                // newest MAX_POSITIONS (10).
                while (GlobalParams.positions.size() > MAX_POSITIONS) {
                    GlobalParams.positions.remove(0);
                }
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
        };
        for (String provider : locationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue; // it hands on the other providers' fixes, which would be kept twice
            }
            // Each enabled provider is asked for a fix at most every 60 s with no minimum
            // distance, so every provider adds its own fixes to the list.
            locationManager.requestLocationUpdates(provider, POSITION_INTERVAL_MILLIS, 0,
                    locationListener, Looper.getMainLooper());
        }
    }

    /**
     * A recommended-minimum fix of the box ($GPRMC/$BDRMC/$GNRMC fields, the talker first): a
     * valid one becomes the box position (BeidouBoxParams.gpsLatitude/gpsLongitude), and the
     * sunrise and sunset are worked out for it on the day of the fix.
     */
    public void updateBoxPosition(String[] rmc) {
        // Index 2 is the status field, and only A counts as a valid fix. At least ten fields are
        // needed because the date is at index 9.
        if (rmc == null || rmc.length < 10 || !"A".equals(rmc[2])) {
            return;
        }
        try {
            // Example: latitude 3958.5000 with N gives 39 + 58.5 / 60 = 39.975. S or W makes the
            // value negative.
            double latitude = nmeaDegrees(rmc[3], 2) * ("S".equals(rmc[4]) ? -1 : 1);
            double longitude = nmeaDegrees(rmc[5], 3) * ("W".equals(rmc[6]) ? -1 : 1);
            // Time hhmmss(.ss) and date ddmmyy of the fix, in UTC.
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() drops the current time's fields so that only the fix's own time is set. The
            // date ddmmyy gives the year as 2000 + yy and the month minus 1, because Calendar
            // months count from 0. Any fraction after hhmmss is ignored.
            utc.clear();
            utc.set(2000 + Integer.parseInt(rmc[9].substring(4, 6)), Integer.parseInt(rmc[9].substring(2, 4)) - 1,
                    Integer.parseInt(rmc[9].substring(0, 2)), Integer.parseInt(rmc[1].substring(0, 2)),
                    Integer.parseInt(rmc[1].substring(2, 4)), Integer.parseInt(rmc[1].substring(4, 6)));
            // Stored only after every field has parsed, so a bad field leaves the previous box
            // position in place.
            BeidouBoxParams.gpsLatitude = latitude;
            BeidouBoxParams.gpsLongitude = longitude;
            updateSunriseAndSunset(latitude, longitude, utc.getTimeInMillis());
        } catch (RuntimeException e) {
            // A field cut short or not a number: not a fix.
        }
    }

    /** NMEA ddmm.mmmm (or dddmm.mmmm, degDigits 3) to degrees. */
    private static double nmeaDegrees(String value, int degDigits) {
        // Example with degDigits 3: 11623.4000 gives 116 + 23.4 / 60 = 116.39. A string shorter
        // than degDigits throws, and updateBoxPosition catches that.
        return Integer.parseInt(value.substring(0, degDigits)) + Double.parseDouble(value.substring(degDigits)) / 60.0;
    }

    /**
     * Works out the sunrise and sunset at a position on the day (in the phone's time zone) of
     * timeMillis and keeps them, as the sunrise/sunset screen shows them, in
     * BeidouBoxParams.sunRise/sunSet ("日出时间：05:12").
     */
    private void updateSunriseAndSunset(double latitude, double longitude, long timeMillis) {
        // The fix instant is turned into a calendar day in the phone's default zone, so a fix late
        // in the UTC day can fall on the next local day.
        TimeZone zone = TimeZone.getDefault();
        Calendar day = Calendar.getInstance(zone);
        day.setTimeInMillis(timeMillis);
        double[] times = SunTimeUtils.sunriseAndSunset(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH), latitude, longitude, zone);
        // times[0] is sunrise and times[1] sunset. Each is in minutes after local midnight, or is
        // one of the SunTimeUtils polar markers.
        BeidouBoxParams.sunRise = "日出时间：" + clockText(times[0]);
        BeidouBoxParams.sunSet = "日落时间：" + clockText(times[1]);
    }

    /** Minutes after local midnight as HH:mm, or 极昼 / 极夜 when the sun does not rise or set. */
    private static String clockText(double minutes) {
        if (minutes == SunTimeUtils.POLAR_DAY) {
            return "极昼";
        }
        if (minutes == SunTimeUtils.POLAR_NIGHT) {
            return "极夜";
        }
        long rounded = Math.round(minutes);
        // Wraps into 0..1439 even for negative values. -30 becomes ((-30 % 1440) + 1440) % 1440 =
        // 1410, shown as 23:30, and 1500 becomes 60, shown as 01:00.
        rounded = ((rounded % 1440) + 1440) % 1440;
        // Locale.US keeps ASCII digits whatever the phone's locale is.
        return String.format(Locale.US, "%02d:%02d", rounded / 60, rounded % 60);
    }

    /** Asks the activity in front whether to tell an old-app sender how to reply. */
    public void showOldProtocolDialog(final String number) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped when no activity is in front or when it is finishing, since the dialog
                // needs a live activity to show on.
                if (mActivity != null && !mActivity.isFinishing()) {
                    mActivity.showProtocolDialog(number);
                }
            }
        });
    }

    /** Shows a message that arrived from the box or the server as a notification. */
    public void processCustomMessage(String message) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O. The "message" channel is created here before
        // each notification is posted on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("message",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 1 means a new message replaces the previous notification instead of adding
        // another. Auto-cancel removes it when it is tapped.
        manager.notify(1, new NotificationCompat.Builder(this, "message")
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }
}
