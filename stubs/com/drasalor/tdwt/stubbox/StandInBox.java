/*
 * Stand-in for the Beidou box (the Bluetooth LE satellite-messaging terminal with its Beidou card),
 * a device no test can reach. Plain Java: it takes the bytes the app writes to the box and returns
 * the bytes the box notifies back; the Bluetooth side is glue in the tests (BoxHarness).
 * It speaks the box's sentence mode only: "$" + fields + "*" + XOR checksum (2 hex digits) + CR LF,
 * text in GB18030, "$CC..." from the app, "$BD..." from the box. Written chunks are reassembled,
 * a sentence whose checksum does not match is dropped, as a box drops a corrupted one.
 * Answers come from the sentence and the box's state (field layouts as BeidouManager reads them):
 *   $CCMDQ (handshake)          -> $BDMDX,<rdss 0/1>,<rnss 0-3>
 *   $CCLCT (signal lock query)  -> $BDZDX,<card>,<battery %>,<10 signal levels 0-4>,<send frequency s>,<card level>
 *   $CCICA (card check)         -> $BDICI,<card>,<box id>,<command machine>,0,<send frequency>,<card level>,0,0
 *   $CCVRQ (version)            -> $BDVRX,<version>
 *   $CCSHM,0 / ,1,number,freq,text  (SOS centre)   -> $BDHMX,<number>,<freq>,<text>
 *   $CCOKS,0 / ,1,number,text       (OK centre)    -> $BDOKX,<number>,<text>
 *   $CCZZM,0 / ,1,number,freq,type  (track centre) -> $BDZZX,<number>,<freq>,<type>
 *   $CCPWD,1,password  (Bluetooth password)        -> $BDPWX,1,<password>
 *   $CCBTI,name        (Bluetooth name)            -> no answer; the new name is advertised
 *   $CCTXA,dest,1,1,hex (send over satellite)      -> $BDFKI,TXA,Y,,0 | $BDFKI,TXA,N,3,<s to wait>
 *       (sent before the card's send frequency has elapsed)
 *       | nothing at all while setSendFeedback(false) (a box that never reports the send)
 * A set with an unusable value leaves the setting as it was; the answer reports the setting.
 * Unknown sentences get no answer. incomingText gives the $BDTXR of a message from another card.
 */
package com.drasalor.tdwt.stubbox;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class StandInBox {

    private static final Charset GB18030 = Charset.forName("GB18030");
    private static final int MAX_PENDING = 4096;

    private String bluetoothName;
    private String password = "000000";
    private String cardNumber;
    private String boxId = "BX20190315";
    private String commandMachineNumber = "0";
    private int cardLevel = 3;
    private int sendFrequency = 60;
    private int battery = 76;
    private final int[] signals = {4, 3, 4, 2, 4, 0, 1, 4, 0, 3};
    private int rdss = 1;
    private int rnss = 3;
    private String version = "Q09base Sw1.0.3 20190315";

    /** Factory centre settings: no centre number yet. */
    private String sosNumber = "0";
    private String sosFrequency = "300";
    private String sosContent = "求救";
    private String okNumber = "0";
    private String okContent = "平安";
    private String trackNumber = "0";
    private String trackFrequency = "600";
    private String trackType = "1";

    private long lastSendAt = -1;
    private boolean sendFeedback = true;
    private long clockOffset;

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private final List<String> received = new ArrayList<String>();
    private int rejected;

    public StandInBox(String bluetoothName, String cardNumber) {
        this.bluetoothName = bluetoothName;
        this.cardNumber = cardNumber;
    }

    /**
     * Takes bytes the app wrote (any chunking) and returns what the box notifies in answer to
     * the sentences they complete (empty when none).
     */
    public synchronized byte[] consume(byte[] written) {
        pending.write(written, 0, written.length);
        byte[] buf = pending.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (true) {
            int start = indexOf(buf, (byte) '$', pos);
            if (start < 0) {
                pos = buf.length;
                break;
            }
            int end = -1;
            for (int i = start + 1; i + 1 < buf.length; i++) {
                if (buf[i] == '\r' && buf[i + 1] == '\n') {
                    end = i;
                    break;
                }
            }
            if (end < 0) {
                pos = start;
                break;
            }
            byte[] answer = handle(Arrays.copyOfRange(buf, start + 1, end));
            out.write(answer, 0, answer.length);
            pos = end + 2;
        }
        pending.reset();
        if (buf.length - pos <= MAX_PENDING) {
            pending.write(buf, pos, buf.length - pos);
        }
        return out.toByteArray();
    }

    /** $BDTXR of a text message from another card; hexPayload is the message as the app codes it. */
    public synchronized byte[] incomingText(String fromCard, String hexPayload) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(now());
        String time = String.format("%02d%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        return sentence("BDTXR", "1", fromCard, "1", time, hexPayload);
    }

    /** $BDZDX with the box's current terminal status. */
    private synchronized byte[] statusReport() {
        String[] fields = new String[15];
        fields[0] = "BDZDX";
        fields[1] = cardNumber;
        fields[2] = String.valueOf(battery);
        for (int i = 0; i < signals.length; i++) {
            fields[3 + i] = String.valueOf(signals[i]);
        }
        fields[13] = String.valueOf(sendFrequency);
        fields[14] = String.valueOf(cardLevel);
        return sentence(fields);
    }

    private byte[] handle(byte[] raw) {
        int star = lastIndexOf(raw, (byte) '*');
        if (star < 0 || raw.length - star != 3 || !checksumMatches(raw, star)) {
            rejected++;
            return new byte[0];
        }
        String text = new String(raw, 0, star, GB18030);
        received.add("$" + text);
        String[] f = text.split(",", -1);
        switch (f[0]) {
            case "CCMDQ":
                return sentence("BDMDX", String.valueOf(rdss), String.valueOf(rnss));
            case "CCLCT":
                return statusReport();
            case "CCICA":
                return sentence("BDICI", cardNumber, boxId, commandMachineNumber, "0",
                        String.valueOf(sendFrequency), String.valueOf(cardLevel), "0", "0");
            case "CCVRQ":
                return sentence("BDVRX", version);
            case "CCSHM":
                if (isSet(f, 4) && isNumber(f[2], 7) && isNumber(f[3], 5) && f[4].length() > 0) {
                    sosNumber = f[2];
                    sosFrequency = f[3];
                    sosContent = f[4];
                }
                return sentence("BDHMX", pad7(sosNumber), sosFrequency, sosContent);
            case "CCOKS":
                if (isSet(f, 3) && isNumber(f[2], 7) && f[3].length() > 0) {
                    okNumber = f[2];
                    okContent = f[3];
                }
                return sentence("BDOKX", pad7(okNumber), okContent);
            case "CCZZM":
                if (isSet(f, 4) && isNumber(f[2], 7) && isNumber(f[3], 5) && f[4].matches("[123]")) {
                    trackNumber = f[2];
                    trackFrequency = f[3];
                    trackType = f[4];
                }
                return sentence("BDZZX", pad7(trackNumber), trackFrequency, trackType);
            case "CCPWD":
                if (isSet(f, 2) && f[2].length() > 0) {
                    password = f[2];
                }
                return sentence("BDPWX", "1", password);
            case "CCBTI":
                if (f.length > 1 && f[1].trim().length() > 0) {
                    bluetoothName = f[1].trim();
                }
                return new byte[0];
            case "CCTXA":
                return sendFeedback ? send(f) : new byte[0];
            default:
                return new byte[0];
        }
    }

    /** $CCTXA: the card sends at most once per send frequency. */
    private byte[] send(String[] f) {
        if (f.length < 5 || !isNumber(f[1], 7) || f[4].length() == 0 || f[4].length() % 2 != 0
                || !f[4].matches("[0-9A-Fa-f]+")) {
            return sentence("BDFKI", "TXA", "N", "", "0");
        }
        long now = now();
        long left = lastSendAt < 0 ? 0 : sendFrequency * 1000L - (now - lastSendAt);
        if (left > 0) {
            return sentence("BDFKI", "TXA", "N", "3", String.valueOf((left + 999) / 1000));
        }
        lastSendAt = now;
        return sentence("BDFKI", "TXA", "Y", "", "0");
    }

    private static boolean isSet(String[] f, int lastField) {
        return f.length > lastField && f[1].equals("1");
    }

    private static boolean isNumber(String s, int maxDigits) {
        return s.matches("[0-9]{1," + maxDigits + "}");
    }

    private static String pad7(String number) {
        StringBuilder sb = new StringBuilder();
        for (int i = number.length(); i < 7; i++) {
            sb.append('0');
        }
        return sb.append(number).toString();
    }

    private static boolean checksumMatches(byte[] raw, int star) {
        try {
            return Integer.parseInt(new String(raw, star + 1, 2, GB18030), 16) == xor(raw, star);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static int xor(byte[] b, int len) {
        int cs = 0;
        for (int i = 0; i < len; i++) {
            cs ^= b[i] & 0xFF;
        }
        return cs;
    }

    private static byte[] sentence(String... fields) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            body.append(i == 0 ? "" : ",").append(fields[i]);
        }
        byte[] b = body.toString().getBytes(GB18030);
        byte[] tail = String.format("*%02X\r\n", xor(b, b.length)).getBytes(GB18030);
        byte[] out = new byte[1 + b.length + tail.length];
        out[0] = '$';
        System.arraycopy(b, 0, out, 1, b.length);
        System.arraycopy(tail, 0, out, 1 + b.length, tail.length);
        return out;
    }

    private static int indexOf(byte[] b, byte v, int from) {
        for (int i = from; i < b.length; i++) {
            if (b[i] == v) {
                return i;
            }
        }
        return -1;
    }

    private static int lastIndexOf(byte[] b, byte v) {
        for (int i = b.length - 1; i >= 0; i--) {
            if (b[i] == v) {
                return i;
            }
        }
        return -1;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    // ---- for the tests: what the app sent, and the box's state ------------------------------

    /** The sentences received with a good checksum, oldest first, as "$CCSHM,1,..." (no checksum). */
    public synchronized List<String> receivedSentences() {
        return new ArrayList<String>(received);
    }

    /** Sentences dropped for a bad checksum or form. */
    public synchronized int rejectedCount() {
        return rejected;
    }

    /** Lets the box's clock run on, e.g. past its send frequency. */
    public synchronized void advanceSeconds(int seconds) {
        clockOffset += seconds * 1000L;
    }

    public synchronized String getBluetoothName() {
        return bluetoothName;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized void setSendFeedback(boolean on) {
        sendFeedback = on;
    }

    public synchronized String[] getSos() {
        return new String[]{sosNumber, sosFrequency, sosContent};
    }

    public synchronized String[] getOk() {
        return new String[]{okNumber, okContent};
    }

    public synchronized String[] getTrack() {
        return new String[]{trackNumber, trackFrequency, trackType};
    }
}
