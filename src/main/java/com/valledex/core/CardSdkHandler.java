/*
 * Three kinds of thread meet here: callbacks of the Bluetooth stack enter through GattCallback,
 * one daemon timer thread runs the ack, retry and probe timeouts, and the main thread delivers
 * events. Every change to the link state, the write queue and the receive buffer happens under the
 * instance lock. Each link gets a fresh GattCallback, and every callback and timer checks that it
 * still belongs to the current link, by callback identity or by writeSeq, so events of a closed
 * link do nothing. LinkState moves forward one step at a time from IDLE to READY, and closeLink
 * returns it to IDLE from any step.
 */
package com.valledex.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Build;
import android.util.Log;

import com.valledex.SdkConfig;
import com.valledex.ValleDexState;
import com.valledex.callback.CardEventListener;
import com.valledex.command.CommandFrames;
import com.valledex.command.CommandSentence;
import com.valledex.util.DataConverter;
import com.valledex.util.DebugLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * The Bluetooth LE link to the box, and the parser of what it sends.
 * <p>
 * Link: connectGatt to SdkConfig.initCommand, discover the services, take the write and notify
 * characteristics (see SdkConfig.SERVICE_UUID), switch notifications on, then detect the
 * protocol of the box. Commands are hex strings; their bytes go out in writes of at most
 * SdkConfig.CHUNK_SIZE bytes, one at a time, each waiting for its write callback.
 * <p>
 * Input: notified bytes are cut into units. A unit starts at '$'. If the 4 bytes after it are
 * capital letters and the next byte is below 0x20, the unit is a binary frame whose 2-byte
 * big-endian length (bytes 5 and 6) is its total size including the closing XOR byte; it goes to
 * parseCardData. Anything else is a text sentence that ends at CR LF; it goes to
 * dispatchMessage. Bytes before a '$', a sentence cut short by a new '$', and units over
 * MAX_UNIT bytes are dropped.
 * <p>
 * Protocol detection: once notifications are on, the handshake sentence ($CCMDQ) is written. The
 * first unit the box sends decides the session (frame or sentence); if none arrives within
 * SESSION_PROBE_MS the box is taken for a frame box, which speaks only when asked.
 * <p>
 * Events go to {@link #delegate} on one event thread, in order: a made link as
 * {@code onError(DeviceSession name)}, a lost, failed or stopped link as {@code onDone()}
 * (which CardEventListener passes to onTimeout), and the parsed input.
 */
public class CardSdkHandler extends BaseMessageHandler {

    private static final String TAG = "CardSdkHandler";

    /**
     * Receiver of every SDK event; the app registers its manager here.
     */
    public static CardEventListener delegate;

    /**
     * The time the box has to send its first unit after the handshake; if it stays silent past
     * this, startProbe's timer picks FRAME_MODE.
     */
    private static final long SESSION_PROBE_MS = 3000;
    /**
     * How long a chunk the stack accepted may wait for onCharacteristicWrite before it is dropped
     * and the next chunk goes out.
     */
    private static final long WRITE_ACK_TIMEOUT_MS = 1000;
    /**
     * A refused write is retried every WRITE_RETRY_MS; on the 51st refusal in a row, about 1.5 s
     * at 30 ms apart, the head chunk is dropped.
     */
    private static final long WRITE_RETRY_MS = 30;
    private static final int WRITE_RETRY_LIMIT = 50;
    /**
     * '$', 4 letters, 2 length bytes and the XOR byte make 8 bytes, so a length field below 8
     * cannot describe a frame, and its '$' is skipped.
     */
    private static final int MIN_FRAME = 8;
    /**
     * Caps a frame's declared length and how far a sentence without CR LF may grow before its '$'
     * is given up.
     */
    private static final int MAX_UNIT = 2048;

    private static CardSdkHandler instance;

    /**
     * Created on first use; the constructor hands the delegate registered at that moment, possibly
     * null, to the base class.
     */
    public static synchronized CardSdkHandler getInstance() {
        if (instance == null) {
            instance = new CardSdkHandler();
        }
        return instance;
    }

    /**
     * enqueueWrite accepts data only in PROBING and READY, and onNotified takes input only from
     * ENABLING on.
     */
    private enum LinkState {IDLE, CONNECTING, DISCOVERING, ENABLING, PROBING, READY}

    /** Events reach the delegate on the main thread, in arrival order: the screens update views in them. */
    private final Handler events = new Handler(Looper.getMainLooper());
    /**
     * One thread runs every ack timeout, write retry, probe timeout and scheduleQueries task; each
     * takes the instance lock, so they run strictly one after another.
     */
    private final ScheduledExecutorService timers = Executors.newSingleThreadScheduledExecutor(daemon("valledex-link"));

    /**
     * Guarded by the instance lock, like every mutable field below.
     */
    private LinkState state = LinkState.IDLE;
    /**
     * Identity of the current link: callbacks carrying another GattCallback are ignored; null
     * while IDLE.
     */
    private GattCallback callback;
    /**
     * Set by connect or by the first state callback, whichever runs first, because connectGatt can
     * report before it returns.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeChar;
    private BluetoothGattCharacteristic notifyChar;
    /**
     * Null until the protocol is detected; scheduleQueries sends nothing while it is null.
     */
    private DeviceSession session;
    /**
     * The pending SESSION_PROBE_MS timer; cancelled when the first unit arrives or the link
     * closes.
     */
    private ScheduledFuture<?> probeTimeout;

    /**
     * Chunks of at most SdkConfig.CHUNK_SIZE bytes; the head stays queued until its write
     * completes, times out or is given up.
     */
    private final ArrayDeque<byte[]> writeQueue = new ArrayDeque<byte[]>();
    /**
     * True from the first writeNext of a batch until the queue runs empty or the link closes;
     * while it is true, enqueueWrite only appends.
     */
    private boolean writing;
    /**
     * True between a write the stack accepted and its callback; onWriteDone ignores callbacks
     * while it is false.
     */
    private boolean awaitingAck;
    /**
     * Bumped on every attempt, every completed write and every close, so a timer holding an older
     * number knows its chunk is no longer current.
     */
    private int writeSeq;
    /**
     * Refusals in a row for the head chunk; reset when a write is accepted or the chunk is
     * dropped.
     */
    private int busyRetries;

    /**
     * Receive buffer that grows by doubling and never shrinks; the bytes of an unfinished unit
     * stay at its start between notifications.
     */
    private byte[] rx = new byte[256];
    /**
     * Count of valid bytes at the start of rx.
     */
    private int rxLen;

    private CardSdkHandler() {
        // The base class gets the delegate as it is when getInstance first runs; target() later
        // resets the parser's listener to the current delegate before each event.
        super(delegate);
    }

    /**
     * Opens the link to the box with the given MAC address, closing any earlier link first.
     * Returns at once; the outcome reaches the delegate.
     */
    public synchronized void connect(Context context, String address) {
        // An open link is closed first, which already tells the delegate it is gone.
        boolean told = state != LinkState.IDLE;
        closeLink(true);
        // Null becomes "", which fails checkBluetoothAddress; that check wants uppercase hex, so "
        // aa:bb:cc:dd:ee:ff " is passed on as "AA:BB:CC:DD:EE:FF".
        String mac = address == null ? "" : address.trim().toUpperCase(Locale.US);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter, Bluetooth off or a malformed address: the delegate hears onDone, unless
        // closing the old link already told it.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            DebugLog.logErrorMessage("蓝牙不可用或地址无效:" + mac);
            if (!told) {
                postDone();
            }
            return;
        }
        try {
            BluetoothDevice device = adapter.getRemoteDevice(mac);
            // CONNECTING is set before connectGatt, so a state callback that arrives at once is
            // accepted by onStateChange.
            state = LinkState.CONNECTING;
            // A new callback object turns every callback of the previous link into a no-op.
            callback = new GattCallback();
            BluetoothGatt g = device.connectGatt(context, false, callback);
            if (g == null) {
                DebugLog.logErrorMessage("蓝牙连接失败: connectGatt");
                // The state is CONNECTING here, so closeLink(!told) sends onDone only if the old
                // link's close did not already send one.
                closeLink(!told);
                return;
            }
            // onStateChange may already have set gatt; a null callback means a callback already
            // closed this link, and then the handle is not stored.
            if (gatt == null && callback != null) {
                gatt = g;
            }
        } catch (RuntimeException e) {
            // getRemoteDevice and connectGatt can throw, for example SecurityException without the
            // Bluetooth permission; the link is then dropped the same way.
            DebugLog.logErrorMessage("蓝牙连接失败:" + e);
            closeLink(!told);
        }
    }

    /**
     * Closes the link at the user's request; the delegate hears onDone if a link was open or
     * opening.
     */
    public synchronized void stop() {
        // From IDLE this changes nothing and sends nothing; from any other state the delegate gets
        // one onDone.
        closeLink(true);
    }

    /**
     * Writes a command given as hex (e.g. from CommandSentence or CommandFrames).
     *
     * @return the hex written (uppercase), or "" when there is no open link or the text is not
     *         whole bytes of hex
     */
    public String sendCommand(String hexCommand) {
        if (hexCommand == null) {
            return "";
        }
        // Only spaces are removed and case is ignored, so "24 cc" becomes "24CC"; any other
        // separator fails the check below.
        String hex = hexCommand.replace(" ", "").toUpperCase(Locale.US);
        // Odd length such as "24C", or any non-hex character, is refused without writing anything.
        if (hex.length() == 0 || hex.length() % 2 != 0 || !hex.matches("[0-9A-F]+")) {
            DebugLog.logErrorMessage("指令不是十六进制:" + hexCommand);
            return "";
        }
        // The hex is returned once the bytes are queued, which is before they are actually sent;
        // with no open link nothing is queued and "" comes back.
        return enqueueWrite(DataConverter.hexToBytes(hex)) ? hex : "";
    }

    /**
     * Hands the Bluetooth password of the box to it, off the caller's thread, with the
     * password command of the current session: the time-scrambled binary frame in frame mode,
     * $CCPWD,1,&lt;password&gt; in sentence mode (the same pair the app uses to set "000000").
     */
    public void scheduleQueries(final String password) {
        if (password == null) {
            return;
        }
        // Runs on the timer thread so the caller does not wait for the lock; the link may still
        // close before sendCommand, which then returns "".
        timers.execute(new Runnable() {
            @Override
            public void run() {
                DeviceSession s;
                synchronized (CardSdkHandler.this) {
                    s = session;
                }
                if (s == null) {
                    DebugLog.logErrorMessage("未连接，无法发送蓝牙密码");
                    return;
                }
                String command = s == DeviceSession.FRAME_MODE
                        ? CommandFrames.getInstance().buildBinaryMessage(password)
                        : CommandSentence.getInstance().buildPwd("1", password);
                sendCommand(command);
            }
        });
    }

    @Override
    protected void writeBytes(byte[] data) {
        // Base-class writes use the same chunked queue; with no open link they are dropped without
        // notice.
        if (data != null) {
            enqueueWrite(data);
        }
    }

    @Override
    protected void writeBytesWithLength(byte[] data, int length) {
        if (data != null) {
            // The length is clamped to 0..data.length: a negative length queues nothing, and one
            // past the end sends the whole array.
            enqueueWrite(Arrays.copyOf(data, Math.max(0, Math.min(length, data.length))));
        }
    }

    // ---- writing -------------------------------------------------------------------------

    private synchronized boolean enqueueWrite(byte[] data) {
        // Writes are refused until notifications are set up, so the handshake written by
        // startProbe is the first thing the box receives.
        if (gatt == null || writeChar == null
                || (state != LinkState.PROBING && state != LinkState.READY)) {
            return false;
        }
        // Example: 45 bytes with a CHUNK_SIZE of 20 become chunks of 20, 20 and 5 bytes.
        for (int i = 0; i < data.length; i += SdkConfig.CHUNK_SIZE) {
            writeQueue.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + SdkConfig.CHUNK_SIZE)));
        }
        // While a write is in flight the new chunks only wait; write callbacks drain them in
        // order.
        if (!writing) {
            writeNext();
        }
        return true;
    }

    /**
     * Writes the head of the queue; it leaves the queue when its write callback (or the ack
     * timeout) arrives. Under the lock.
     */
    private void writeNext() {
        // g is captured so the timers can tell whether the link they were scheduled for is still
        // the open one.
        final BluetoothGatt g = gatt;
        byte[] chunk = writeQueue.peek();
        if (chunk == null || g == null || writeChar == null) {
            writing = false;
            return;
        }
        writing = true;
        awaitingAck = true;
        // This attempt's sequence number, which the timers compare with writeSeq.
        final int seq = ++writeSeq;
        boolean ok;
        try {
            // Write without response is used whenever the characteristic allows it.
            int writeType = (writeChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                    ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
            if (Build.VERSION.SDK_INT >= 33) {
                // The value travels with the call, so a notification on the same characteristic
                // cannot overwrite it before it is sent.
                ok = g.writeCharacteristic(writeChar, chunk, writeType) == BluetoothStatusCodes.SUCCESS;
            } else {
                // Before API 33 the value sits in the shared characteristic object and is sent
                // from there.
                writeChar.setWriteType(writeType);
                writeChar.setValue(chunk);
                ok = g.writeCharacteristic(writeChar);
            }
        } catch (RuntimeException e) {
            DebugLog.logErrorMessage(e.toString());
            ok = false;
        }
        if (seq != writeSeq) {
            // the write callback already ran (synchronously) and moved the queue on
            return;
        }
        if (ok) {
            busyRetries = 0;
            // Ack timeout: if this attempt is still current after WRITE_ACK_TIMEOUT_MS, its chunk
            // is treated as sent and the queue moves on.
            timers.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (CardSdkHandler.this) {
                        if (writing && writeSeq == seq && gatt == g) {
                            DebugLog.logErrorMessage("写入无应答，继续下一段");
                            writeQueue.poll();
                            writeNext();
                        }
                    }
                }
            }, WRITE_ACK_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } else {
            // No callback follows a refused write, so nothing is awaited.
            awaitingAck = false;
            // The stack is busy with another operation: try again shortly, give up on the
            // chunk after WRITE_RETRY_LIMIT tries.
            if (++busyRetries > WRITE_RETRY_LIMIT) {
                DebugLog.logErrorMessage("写入失败，丢弃一段数据");
                busyRetries = 0;
                writeQueue.poll();
            }
            // Retries the same head chunk, or the next one if the head was just dropped.
            timers.schedule(new Runnable() {
                @Override
                public void run() {
                    synchronized (CardSdkHandler.this) {
                        // writing false or a different seq means the link closed in the meantime.
                        if (writing && writeSeq == seq && gatt == g) {
                            writeNext();
                        }
                    }
                }
            }, WRITE_RETRY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private synchronized void onWriteDone(GattCallback cb, int status) {
        // Any completion removes the chunk, even one with a failed status: failures are logged,
        // not resent.
        if (cb != callback || !writing || !awaitingAck) {
            return;
        }
        awaitingAck = false;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            DebugLog.logErrorMessage("写入状态:" + status);
        }
        // Bumped so that the ack timer of the finished chunk no longer matches.
        writeSeq++;
        writeQueue.poll();
        writeNext();
    }

    // ---- link setup ----------------------------------------------------------------------

    private synchronized void onStateChange(GattCallback cb, BluetoothGatt g, int status, int newState) {
        // Callbacks of a replaced or closed link are ignored.
        if (cb != callback) {
            return;
        }
        if (gatt == null) {
            gatt = g;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            // Only the first successful connect of a link starts discovery; a repeated connected
            // report in a later state changes nothing.
            if (state == LinkState.CONNECTING) {
                state = LinkState.DISCOVERING;
                // false means discovery was not started, so no onServicesDiscovered would follow.
                if (!g.discoverServices()) {
                    failLink("discoverServices refused");
                }
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            // Any non-success status counts as a loss, even with newState CONNECTED; closeLink
            // tells the delegate onDone once.
            Log.d(TAG, "link down, status " + status);
            closeLink(true);
        }
    }

    private synchronized void onDiscovered(GattCallback cb, BluetoothGatt g, int status) {
        // Only one discovery result per link is used.
        if (cb != callback || state != LinkState.DISCOVERING) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS || !pickCharacteristics(g.getServices())) {
            failLink("no usable service, status " + status);
            return;
        }
        // Read now, under the lock, because writeChar may be cleared before the posted task runs.
        final String uuid = writeChar.getUuid().toString();
        post(new Runnable() {
            @Override
            public void run() {
                // onUuidReceived of the base class runs only while a delegate is registered.
                if (target() != null) {
                    onUuidReceived(uuid);
                }
            }
        });
        // From here on, notifications that arrive are already buffered by onNotified.
        state = LinkState.ENABLING;
        // A refusal is only logged; the descriptor write below still runs.
        if (!g.setCharacteristicNotification(notifyChar, true)) {
            DebugLog.logErrorMessage("setCharacteristicNotification refused");
        }
        BluetoothGattDescriptor cccd = notifyChar.getDescriptor(SdkConfig.CCCD_UUID);
        // Without the configuration descriptor there is no write to wait for, so the probe starts
        // at once.
        if (cccd == null) {
            startProbe();
            return;
        }
        // Notify wins over indicate when the characteristic offers both.
        cccd.setValue((notifyChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        // No onDescriptorWrite follows a refused request, so the probe starts now instead of
        // waiting for it.
        if (!g.writeDescriptor(cccd)) {
            DebugLog.logErrorMessage("writeDescriptor refused");
            if (state == LinkState.ENABLING) {
                startProbe();
            }
        }
    }

    private synchronized void onDescriptorDone(GattCallback cb, BluetoothGattDescriptor d, int status) {
        // Only the configuration descriptor write of the current link, during ENABLING, moves the
        // link on to probing.
        if (cb != callback || state != LinkState.ENABLING || !SdkConfig.CCCD_UUID.equals(d.getUuid())) {
            return;
        }
        // A failed status is logged and the probe starts anyway: a box that still sends data is
        // detected, and a silent one gets FRAME_MODE after the timeout.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            DebugLog.logErrorMessage("通知开启状态:" + status);
        }
        startProbe();
    }

    /**
     * Takes the box characteristic SdkConfig.CHARACTERISTIC_UUID of SdkConfig.SERVICE_UUID, else
     * the write and notify characteristics of the first service that has both.
     */
    private boolean pickCharacteristics(List<BluetoothGattService> services) {
        // Cleared first, so a false result leaves no half-chosen pair.
        writeChar = null;
        notifyChar = null;
        if (services == null) {
            return false;
        }
        // First choice: one characteristic in the configured service that both takes writes and
        // notifies.
        for (BluetoothGattService service : services) {
            if (SdkConfig.SERVICE_UUID.equals(service.getUuid())) {
                BluetoothGattCharacteristic c = service.getCharacteristic(SdkConfig.CHARACTERISTIC_UUID);
                if (c != null && canWrite(c) && canNotify(c)) {
                    writeChar = c;
                    notifyChar = c;
                    return true;
                }
            }
        }
        // Fallback: the first service, in discovery order, with any writable and any notifying
        // characteristic; these may be the same one.
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic w = null;
            BluetoothGattCharacteristic n = null;
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                // The first matching characteristic of each kind wins.
                if (w == null && canWrite(c)) {
                    w = c;
                }
                if (n == null && canNotify(c)) {
                    n = c;
                }
            }
            if (w != null && n != null) {
                writeChar = w;
                notifyChar = n;
                return true;
            }
        }
        return false;
    }

    private static boolean canWrite(BluetoothGattCharacteristic c) {
        // With or without response; writeNext chooses the write type.
        return (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0;
    }

    private static boolean canNotify(BluetoothGattCharacteristic c) {
        // Notify or indicate; onDiscovered chooses which one to enable.
        return (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0;
    }

    /**
     * Notifications are on: writes are allowed from now; send the handshake and wait for the
     * first unit to tell the protocol. Under the lock.
     */
    private void startProbe() {
        // PROBING is set before the handshake write, since enqueueWrite refuses every earlier
        // state.
        state = LinkState.PROBING;
        // cb ties the timer to this link, so a timer that outlives it cannot set a session on a
        // newer link.
        final GattCallback cb = callback;
        probeTimeout = timers.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (CardSdkHandler.this) {
                    // No unit arrived in time, so the silent box is taken for a frame box.
                    if (cb == callback && state == LinkState.PROBING) {
                        sessionDetected(DeviceSession.FRAME_MODE);
                    }
                }
            }
        }, SESSION_PROBE_MS, TimeUnit.MILLISECONDS);
        // The handshake goes through the same queue as any command; whatever unit comes back first
        // ends the probe in onNotified.
        enqueueWrite(DataConverter.hexToBytes(CommandSentence.getInstance().getHandshake()));
    }

    /**
     * Under the lock.
     */
    private void sessionDetected(DeviceSession s) {
        if (probeTimeout != null) {
            // cancel(false): a timer already running waits for the lock, then sees READY and does
            // nothing.
            probeTimeout.cancel(false);
            probeTimeout = null;
        }
        session = s;
        state = LinkState.READY;
        // Every mode field in SdkConfig and ValleDexState gets the same number, 1 for frames and 2
        // for sentences.
        SdkConfig.mode = s.getMode();
        SdkConfig.protocolType = s.getMode();
        SdkConfig.workMode = s.getMode();
        ValleDexState.sdkMode = s.getMode();
        ValleDexState.sendMode = s.getMode();
        ValleDexState.protocolVersion = s.getMode();
        ValleDexState.FINAL_DEFINE = s == DeviceSession.FRAME_MODE ? 1 : 0;
        final String name = s.toString();
        // Posted before the unit that triggered detection, so the delegate hears of the session
        // before that unit's data.
        post(new Runnable() {
            @Override
            public void run() {
                CardEventListener l = target();
                if (l != null) {
                    // The manager takes its "link made" event through onError(session name).
                    l.onError(name);
                }
            }
        });
    }

    private void failLink(String why) {
        // Setup failures end like a lost link: the delegate hears onDone.
        DebugLog.logErrorMessage("蓝牙连接失败:" + why);
        closeLink(true);
    }

    /**
     * Drops the link and its buffers; with notify, the delegate hears onDone once if a link was
     * open or opening. Under the lock.
     */
    private void closeLink(boolean notify) {
        // Read before the reset, so a second close of the same link sends no second onDone.
        boolean wasOpen = state != LinkState.IDLE;
        state = LinkState.IDLE;
        session = null;
        // A null callback turns every later callback of this link into a no-op.
        callback = null;
        if (probeTimeout != null) {
            probeTimeout.cancel(false);
            probeTimeout = null;
        }
        writeQueue.clear();
        writing = false;
        // Bumping writeSeq makes pending ack and retry timers miss their match.
        writeSeq++;
        // Half-received units are discarded; a new link starts parsing from an empty buffer.
        rxLen = 0;
        BluetoothGatt g = gatt;
        // The fields are cleared before disconnect and close, so anything those calls trigger
        // finds no link.
        gatt = null;
        writeChar = null;
        notifyChar = null;
        if (g != null) {
            // disconnect and close are tried separately, so a throw in one still lets the other
            // run; close releases the handle for good.
            try {
                g.disconnect();
            } catch (RuntimeException e) {
                Log.d(TAG, e.toString());
            }
            try {
                g.close();
            } catch (RuntimeException e) {
                Log.d(TAG, e.toString());
            }
        }
        if (notify && wasOpen) {
            postDone();
        }
    }

    // ---- reading -------------------------------------------------------------------------

    private synchronized void onNotified(GattCallback cb, BluetoothGattCharacteristic c, byte[] value) {
        // Empty notifications, other characteristics and links that are no longer current are
        // ignored.
        if (cb != callback || value == null || value.length == 0 || notifyChar == null
                || !notifyChar.getUuid().equals(c.getUuid())) {
            return;
        }
        // Input is dropped before notifications are being enabled, that is in CONNECTING and
        // DISCOVERING.
        if (state != LinkState.ENABLING && state != LinkState.PROBING && state != LinkState.READY) {
            return;
        }
        // Growth example: 250 bytes held plus a 20-byte packet need 270, more than 256, so rx
        // grows to max(512, 270) = 512.
        if (rxLen + value.length > rx.length) {
            rx = Arrays.copyOf(rx, Math.max(rx.length * 2, rxLen + value.length));
        }
        System.arraycopy(value, 0, rx, rxLen, value.length);
        rxLen += value.length;
        // Every complete unit is passed on; a partial one stays in rx until the next notification.
        for (final Unit unit : takeUnits()) {
            // The first unit of a link, frame or sentence, sets the session; later units do not
            // change it.
            if (state != LinkState.READY) {
                sessionDetected(unit.frame ? DeviceSession.FRAME_MODE : DeviceSession.SENTENCE_MODE);
            }
            // Parsing runs on the main thread on hex text; the unit is dropped if no delegate is
            // registered at that moment.
            post(new Runnable() {
                @Override
                public void run() {
                    if (target() == null) {
                        return;
                    }
                    String hex = DataConverter.bytesToHexUpper(unit.bytes);
                    if (unit.frame) {
                        parseCardData(hex);
                    } else {
                        dispatchMessage(hex);
                    }
                }
            });
        }
    }

    /**
     * One complete unit cut from rx: its bytes from '$' to its end, and whether it is a binary
     * frame.
     */
    private static final class Unit {
        final byte[] bytes;
        final boolean frame;

        Unit(byte[] bytes, boolean frame) {
            this.bytes = bytes;
            this.frame = frame;
        }
    }

    /**
     * Cuts the complete units off the receive buffer (rules in the class comment). Under the
     * lock.
     */
    private List<Unit> takeUnits() {
        List<Unit> units = new ArrayList<Unit>();
        // pos only moves forward; every byte before it is discarded at the end.
        int pos = 0;
        while (true) {
            // Bytes before a '$' are skipped, including what is left of a dropped unit.
            while (pos < rxLen && rx[pos] != '$') {
                pos++;
            }
            int avail = rxLen - pos;
            // isFrameStart reads up to pos+5, so fewer than 6 bytes cannot be classified yet and
            // wait for more data.
            if (avail < 6) {
                break;
            }
            if (isFrameStart(pos)) {
                // The length field ends at pos+6, so 7 bytes are needed before it can be read.
                if (avail < 7) {
                    break;
                }
                // Example: bytes 0x00 0x0C at positions 5 and 6 give a frame of 12 bytes, counting
                // the '$' and the XOR byte.
                int len = ((rx[pos + 5] & 0xFF) << 8) | (rx[pos + 6] & 0xFF);
                // A length out of range means this '$' does not start a frame; the scan resumes at
                // the next byte.
                if (len < MIN_FRAME || len > MAX_UNIT) {
                    pos++;
                    continue;
                }
                // The frame is not complete yet; it waits in rx from its '$'.
                if (avail < len) {
                    break;
                }
                units.add(new Unit(Arrays.copyOfRange(rx, pos, pos + len), true));
                pos += len;
                continue;
            }
            int end = -1;
            int nextStart = -1;
            // The sentence scan stops at the next '$' or at the first CR LF.
            for (int i = pos + 1; i < rxLen; i++) {
                if (rx[i] == '$') {
                    nextStart = i;
                    break;
                }
                // A CR that is the last byte of the buffer does not end the sentence; the scan
                // waits for its LF.
                if (rx[i] == '\r' && i + 1 < rxLen && rx[i + 1] == '\n') {
                    end = i + 2;
                    break;
                }
            }
            if (end > 0) {
                units.add(new Unit(Arrays.copyOfRange(rx, pos, end), false));
                pos = end;
            } else if (nextStart > 0) {
                // A new '$' before CR LF cuts the sentence short; it is dropped and the new unit
                // is parsed.
                pos = nextStart;
            } else if (avail > MAX_UNIT) {
                // Over MAX_UNIT bytes with no end in sight: this '$' is given up, which keeps the
                // buffer from growing without bound.
                pos++;
            } else {
                // Otherwise the incomplete sentence waits for more bytes.
                break;
            }
        }
        // The kept tail moves to the front: with rxLen 30 and pos 24, 6 bytes move to index 0 and
        // rxLen becomes 6.
        System.arraycopy(rx, pos, rx, 0, rxLen - pos);
        rxLen -= pos;
        return units;
    }

    private boolean isFrameStart(int pos) {
        // Bytes are signed, so values above 0x7F are negative and fail this range check.
        for (int i = pos + 1; i <= pos + 4; i++) {
            if (rx[i] < 'A' || rx[i] > 'Z') {
                return false;
            }
        }
        // A high length byte below 0x20 is a non-printing character, which cannot appear at this
        // place in a text sentence; that is what tells the two kinds apart.
        return (rx[pos + 5] & 0xFF) < 0x20;
    }

    // ---- events --------------------------------------------------------------------------

    /**
     * The current delegate, also made the parser's listener; null while none is registered.
     */
    private CardEventListener target() {
        // Read once, so a delegate swapped by another thread cannot change between the check and
        // its use.
        CardEventListener l = delegate;
        if (l != null) {
            // Keeps the base class's listener in step with the current delegate; while delegate is
            // null the listener keeps its previous value.
            listener = l;
        }
        return l;
    }

    private void postDone() {
        // Queued behind every event already posted, so units received before the loss still reach
        // the delegate first.
        post(new Runnable() {
            @Override
            public void run() {
                if (target() != null) {
                    notifyDone();
                }
            }
        });
    }

    private void post(final Runnable r) {
        events.post(new Runnable() {
            @Override
            public void run() {
                // An exception from parsing or from the delegate is logged here instead of
                // reaching the main looper, where it would end the app.
                try {
                    r.run();
                } catch (RuntimeException e) {
                    DebugLog.logErrorMessage(e.toString());
                }
            }
        });
    }

    private static ThreadFactory daemon(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                // Daemon threads do not keep the JVM running on their own.
                t.setDaemon(true);
                return t;
            }
        };
    }

    /**
     * Forwards each stack callback with itself as the link identity, which the handler methods
     * compare with callback.
     */
    private final class GattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            onStateChange(this, g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            onDiscovered(this, g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            onDescriptorDone(this, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onWriteDone(this, status);
        }

        /**
         * Up to API 32 the value comes in the characteristic.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onNotified(this, c, c.getValue());
        }

        /**
         * From API 33 the value comes as an argument, and this does not call the one above.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            onNotified(this, c, value);
        }
    }
}
