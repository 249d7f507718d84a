/*
 * Connects the app to a StandInBox through Robolectric's Bluetooth shadows and passes bytes
 * between them. A single-thread radio executor runs everything on the box side: advertising to LE
 * scans until linked, the connection notice and every notification back. Link sits between the
 * shadow GATT and the app's callback. It tracks linked and notifying, and it hands each written
 * chunk to the box. push sends the box's answer only while both flags hold. uninstall stops the
 * radio before resetting the app's static box state.
 */
package com.drasalor.tdwt;

import static com.drasalor.tdwt.Steps.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.stubbox.StandInBox;
import com.drasalor.tdwt.view.BluetoothDialog;
import com.valledex.core.CardSdkHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Puts the stand-in box (stubs/.../stubbox/StandInBox) within Bluetooth reach of the app, through
 * Robolectric's Bluetooth shadows: Bluetooth on, the box advertising its name to every LE scan
 * until a link is made, and a GATT link on its service 0000FFE0 / characteristic FFE1 (notify,
 * CCCD 0x2902). Every chunk the app writes (getLatestWrittenBytes) goes to the box; what the box
 * answers is notified back in 20-byte chunks, from the box's own thread, as a device does.
 * <pre>
 *   BoxHarness box = BoxHarness.install("BD-BOX", "0245240");   // in @Before
 *   box.connectFromBoxStatusTab(mainActivity);                   // the user's connect, or any other way
 *   box.deliverText("0123456", hex); box.lastSentences();
 *   box.uninstall();                                              // in @After
 * </pre>
 */
public final class BoxHarness {

    /**
     * The fixed address the adapter resolves to the box's device; notifyConnection reports the
     * link under it.
     */
    public static final String MAC = "C8:FD:19:42:45:24";
    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The largest chunk in one notification; a 45-byte answer goes out as 20, 20 and 5 bytes.
     */
    private static final int MTU_PAYLOAD = 20;

    private final StandInBox box;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    /** The box's radio: advertising, link set-up, answers and reports, one at a time. */
    private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor();

    /**
     * Written by connectGatt and the GATT callbacks, read on the radio thread, hence volatile.
     */
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback app;
    private volatile BluetoothGattCharacteristic characteristic;
    /**
     * linked turns true only on a STATE_CONNECTED report; notifying turns true only after the app
     * enables notifications on the CCCD.
     */
    private volatile boolean linked;
    private volatile boolean notifying;

    private BoxHarness(String bluetoothName, String cardNumber) {
        box = new StandInBox(bluetoothName, cardNumber);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(bluetoothName);
        shadowOf(device).setGattConnectionInterceptor(this::onNewGatt);
        // Advertising starts at once and repeats 100 ms after each run ends, so a scan started at
        // any point soon sees the box.
        radio.scheduleWithFixedDelay(this::advertise, 0, 100, TimeUnit.MILLISECONDS);
    }

    public static BoxHarness install(String bluetoothName, String cardNumber) {
        return new BoxHarness(bluetoothName, cardNumber);
    }

    /** The box's state: getters, setters and what it received. */
    public StandInBox box() {
        return box;
    }

    /** The sentences the app wrote to the box, oldest first, e.g. "$CCSHM,1,0424524,60,SOS,". */
    public List<String> lastSentences() {
        return box.receivedSentences();
    }

    /** A text message from another card arrives at the box ($BDTXR). */
    public void deliverText(String fromCard, String hexPayload) {
        notifyApp(box.incomingText(fromCard, hexPayload));
    }

    public boolean isLinked() {
        return linked;
    }

    /**
     * The user's connect: box-status tab, connect button, the box in the device list, a tap; then
     * waits until the app reports the box connected with its card number.
     */
    public void connectFromBoxStatusTab(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        View page = main.getSupportFragmentManager().getFragments().get(3).getView();
        tap(page.findViewById(R.id.connect_box_layout));
        // Measuring and laying out the list by hand on each poll makes it create child views for
        // the devices found so far; the first non-empty poll ends the wait.
        final RecyclerView list = waitFor("the device list with the box", () -> {
            for (Fragment f : main.getFragmentManager().getFragments()) {
                if (f instanceof BluetoothDialog && f.getView() != null) {
                    RecyclerView r = f.getView().findViewById(R.id.device_list);
                    r.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
                    r.layout(0, 0, 1000, r.getMeasuredHeight());
                    return r.getChildCount() > 0 ? r : null;
                }
            }
            return null;
        });
        // Taps the first row, which is the box as long as it is the only device advertising.
        tap(list.getChildAt(0).findViewById(R.id.item_layout));
        // The sentence list in the message is captured once, when the wait starts, not when it
        // times out; the condition returns null rather than false so the wait goes on.
        waitFor("the box connected with its card (box got " + box.receivedSentences() + ")",
                () -> BeidouBoxParams.isBoxConnectNormal && BeidouBoxParams.userCardNumber != null
                        && !BeidouBoxParams.userCardNumber.isEmpty() ? true : null);
    }

    /** Drops the link and the app's box state, so the next test starts unconnected. */
    public void uninstall() {
        // Stopping the radio first means no advertising or notification arrives while the app's
        // state is torn down.
        radio.shutdownNow();
        CardSdkHandler.getInstance().stop();
        ShadowLooper.idleMainLooper();
        BeidouBoxParams.init();
        BeidouManager.listeners.clear();
    }

    /** Runs the main looper until the condition gives a non-null value (30 s at most). */
    @SuppressWarnings("unchecked")
    public static <T> T waitFor(String what, Callable<T> condition) {
        // A one-slot array lets the lambda hand its last non-null value back out.
        final Object[] value = new Object[1];
        try {
            // Steps.waitFor polls a boolean, so the value is stored as a side effect of the
            // non-null test.
            Steps.waitFor(what, () -> (value[0] = condition.call()) != null, 30);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return (T) value[0];
    }

    // ---- the radio side -------------------------------------------------------------------

    private void advertise() {
        // Once linked, the box stops advertising, so a later scan no longer lists it.
        if (linked) {
            return;
        }
        // Renaming on each tick lets a name changed on the box show in the next scan result.
        shadowOf(device).setName(box.getBluetoothName());
        List<BluetoothAdapter.LeScanCallback> scans;
        try {
            // Copies the registered callbacks so a scan starting or stopping meanwhile cannot
            // change the list under the loop; if reading them fails, this tick is skipped and the
            // next one retries.
            scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        } catch (RuntimeException scanStartingMeanwhile) {
            return;
        }
        byte[] name = box.getBluetoothName().getBytes();
        byte[] record = new byte[2 + name.length];
        // The length byte counts the type byte plus the name: "BD-BOX" gives 7, in a record of 8
        // bytes.
        record[0] = (byte) (1 + name.length);
        record[1] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 2, name.length);
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(device, -58, record);
        }
    }

    /** connectGatt on the box: the shadow gatt gets the box's service, and the link comes up. */
    private void onNewGatt(BluetoothGatt g) {
        final ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(c);
        // Registers the service for discovery and allows notifications on the characteristic.
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(c);
        gatt = g;
        characteristic = c;
        app = sg.getGattCallback();
        // The shadow now calls Link, which tracks link and notify state before passing each call
        // on to the app's own callback.
        sg.setGattCallback(new Link(sg, app));
        // Reports the connection from the radio thread, off the caller's thread, as a device
        // would.
        radio.execute(() -> sg.notifyConnection(MAC));
    }

    private void notifyApp(final byte[] bytes) {
        radio.execute(() -> push(bytes));
    }

    /** On the radio thread: the box notifies, 20 bytes a time, while the app listens. */
    private void push(byte[] bytes) {
        // Bytes that arrive before notifications are enabled, or after the link drops, are
        // discarded, not queued.
        if (!linked || !notifying) {
            return;
        }
        for (int i = 0; i < bytes.length; i += MTU_PAYLOAD) {
            app.onCharacteristicChanged(gatt, characteristic,
                    Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + MTU_PAYLOAD)));
        }
    }

    /** The app's GATT callback as the shadow calls it, seen by the box on the way. */
    private final class Link extends BluetoothGattCallback {
        private final ShadowBluetoothGatt sg;
        private final BluetoothGattCallback to;

        Link(ShadowBluetoothGatt sg, BluetoothGattCallback to) {
            this.sg = sg;
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            linked = newState == BluetoothProfile.STATE_CONNECTED;
            // A disconnect also clears notifying, so the app must enable notifications again after
            // it reconnects.
            notifying &= linked;
            to.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            to.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            // Any other descriptor write, or a disable value, leaves notifying false.
            notifying = CCCD.equals(d.getUuid())
                    && Arrays.equals(sg.getLatestWrittenBytes(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            to.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            // handed to the box before the app writes its next chunk from inside this callback
            final byte[] written = sg.getLatestWrittenBytes().clone();
            // Whatever the box answers to this chunk goes back through push, after any radio work
            // already queued.
            radio.execute(() -> push(box.consume(written)));
            to.onCharacteristicWrite(g, c, status);
        }
    }
}
