/*
 * Drives the app under Robolectric against a stub HTTP server and a simulated box installed by
 * BoxHarness, then checks what the screens show, what the box stores and which sentences it
 * received. Each test starts from the fresh server and box that setUp makes. connect() builds
 * MainActivity and links the box from the box-status tab, and openBoxInfo() continues from there
 * to the box info screen. Waits go through BoxHarness.waitFor, whose condition returns true once
 * met and null until then. Static fields of BeidouBoxParams carry the app's results to the
 * assertions, while two tests exercise the sentence checksum and the frame parser directly.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.drasalor.tdwt.Steps.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasalor.tdwt.activity.BoxInfoActivity;
import com.drasalor.tdwt.activity.CenterNumberSettingsActivity;
import com.drasalor.tdwt.activity.MainActivity;
import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.entity.Enum.MsgStatus;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.stubserver.StubServer;
import com.drasalor.tdwt.util.AesUtils;
import com.drasalor.tdwt.view.TurnToTdwtWarnDialog;
import com.valledex.command.CommandSentence;
import com.valledex.core.BaseMessageHandler;
import com.valledex.status.CardLevel;
import com.valledex.status.SendResult;
import com.valledex.util.DataConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The box over Bluetooth: connect, status on screen, centre settings, turn to the platform, disconnect. */
@RunWith(RobolectricTestRunner.class)
public class BoxLinkTest {

    /**
     * Sentences and frames are built and checked as GB18030 bytes, so Chinese text such as the OK
     * content checksums over the same bytes the box gets.
     */
    private static final Charset GB = Charset.forName("GB18030");
    private StubServer server;
    private BoxHarness box;
    private MainActivity main;
    private ActivityController<BoxInfoActivity> boxInfo;

    @Before
    public void setUp() throws Exception {
        // The stub's address goes into the tdwt.server system property before any activity is
        // built; tearDown clears it again.
        server = new StubServer().start();
        System.setProperty("tdwt.server", server.url());
        server.addBox("BD-BOX", "245240", "135790");
        box = BoxHarness.install("BD-BOX", "0245240");
    }

    @After
    public void tearDown() throws Exception {
        // Teardown runs in the reverse order of setUp: the box first, then the property, then the
        // server.
        box.uninstall();
        System.clearProperty("tdwt.server");
        server.shutdown();
    }

    @Test
    public void connectingFromTheDialogShowsCardSignalAndBatteryOnTheBoxStatusTab() {
        connect();
        // Fragment index 3 of MainActivity is the box-status tab; the card text only fills in once
        // the handshake has been answered, hence the wait before the other fields.
        final View page = main.getSupportFragmentManager().getFragments().get(3).getView();
        BoxHarness.waitFor("the card on the box-status tab", () -> "245240".equals(text(page, R.id.box_card_num_tv)) ? true : null);
        assertEquals("76%", text(page, R.id.box_energy_tv));
        assertEquals("60秒卡", text(page, R.id.box_frequency_tv));
        // Expected level per channel, 1 to 10; the icon id is signal_0 plus the level, so channel
        // 4 at level 2 must show signal_0 + 2, which relies on the signal_N resource ids being
        // consecutive.
        int[] levels = {4, 3, 4, 2, 4, 0, 1, 4, 0, 3};
        int[] ids = {R.id.singal1_img, R.id.singal2_img, R.id.singal3_img, R.id.singal4_img, R.id.singal5_img,
                R.id.singal6_img, R.id.singal7_img, R.id.singal8_img, R.id.singal9_img, R.id.singal10_img};
        for (int i = 0; i < ids.length; i++) {
            ImageView icon = page.findViewById(ids[i]);
            assertEquals("channel " + (i + 1), R.mipmap.signal_0 + levels[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        assertEquals(CardLevel.LEVEL_3, BeidouBoxParams.cardType);
        // The handshake is the first sentence the box received, and the box refused none of them.
        assertEquals("$CCMDQ,", box.lastSentences().get(0));
        assertEquals(0, box.box().rejectedCount());
    }

    @Test
    public void settingTheSosCentreInBoxInfoChangesTheBoxAndShowsItReadBackThenDisconnects() {
        final BoxInfoActivity info = openBoxInfo();
        // Before the update the box's SOS centre is "0", as openBoxInfo waits for.
        assertEquals("中心号码：0", text(info, R.id.sos_number_edit));
        tap(info.findViewById(R.id.sos_update_btn));
        BoxHarness.waitFor("the SOS centre read back", () -> "中心号码：424524".equals(text(info, R.id.sos_number_edit)) ? true : null);
        // The box stores the number as "0424524", while the screen shows "424524".
        assertArrayEquals(new String[]{"0424524", "60", "SOS"}, box.box().getSos());
        assertEquals("频度：60秒/次", text(info, R.id.sos_frequency_edit));
        assertEquals("求救内容：SOS", text(info, R.id.sos_content_edit));
        // The update button is hidden once the centre has been read back.
        assertEquals(View.GONE, info.findViewById(R.id.sos_update_btn).getVisibility());

        // Disconnecting needs the warn dialog's confirm; the wait then requires both the dropped
        // link and the finishing screen.
        tap(info.findViewById(R.id.disconnect_btn));
        tap(dialogView(info, R.id.warn_confirm_btn));
        BoxHarness.waitFor("the link dropped", () -> !box.isLinked() && info.isFinishing() ? true : null);
        assertFalse(BeidouBoxParams.isBoxConnectNormal);
        final View page = main.getSupportFragmentManager().getFragments().get(3).getView();
        // The box-status tab resets its card field to its unknown text after the link drops.
        BoxHarness.waitFor("the tab back to unknown", () -> "未知".equals(text(page, R.id.box_card_num_tv)) ? true : null);
    }

    @Test
    public void okAndTrackCentresAreSetFromTheCentreNumberSettingsScreen() {
        connect();
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        tap(main.getSupportFragmentManager().getFragments().get(4).getView().findViewById(R.id.central_number_setting_layout));
        // Robolectric only records startActivity, so the screen is built by hand from the recorded
        // intent.
        final CenterNumberSettingsActivity screen = Robolectric.buildActivity(CenterNumberSettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // the screen asks the box again; its last query is the SOS centre
        BoxHarness.waitFor("the screen's queries answered", () -> box.lastSentences().lastIndexOf("$CCSHM,0,,,,")
                > box.lastSentences().indexOf("$CCSHM,0,,,,") ? true : null);
        // Lets the main looper hand the box's answers to the screen before its fields are filled
        // in.
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.center_ok_number_edit)).setText("424524");
        ((EditText) screen.findViewById(R.id.center_ok_content_edit)).setText("我很好");
        tap(screen.findViewById(R.id.center_ok_save_btn));
        // BeidouBoxParams.okReceiveNumber is set only after the box confirms, so waiting on it
        // orders the box check after the exchange.
        BoxHarness.waitFor("the OK centre set", () -> "424524".equals(BeidouBoxParams.okReceiveNumber) ? true : null);
        assertArrayEquals(new String[]{"424524", "我很好"}, box.box().getOk());
        ((EditText) screen.findViewById(R.id.center_track_number_edit)).setText("424524");
        ((EditText) screen.findViewById(R.id.center_track_frequency_edit)).setText("300");
        tap(screen.findViewById(R.id.center_track_save_btn));
        BoxHarness.waitFor("the track centre set", () -> "424524".equals(BeidouBoxParams.trackReceiveNumber) ? true : null);
        // The box keeps the number, the frequency and a third field of "1" for the track centre.
        assertArrayEquals(new String[]{"424524", "300", "1"}, box.box().getTrack());
    }

    @Test
    public void turningTheBoxToThePlatformRenamesItResetsItsPasswordDeletesItsRecordAndDisconnects() throws Exception {
        final BoxInfoActivity info = openBoxInfo();
        tap(info.findViewById(R.id.turn_to_tdwt_btn));
        // The confirm button is only taken after both boxes are ticked and the agreement text is
        // typed.
        Fragment warn = dialog(info, TurnToTdwtWarnDialog.class);
        ((CheckBox) warn.getView().findViewById(R.id.read_privacy_protocol_checkbox)).setChecked(true);
        ((CheckBox) warn.getView().findViewById(R.id.read_fee_standard_checkbox)).setChecked(true);
        ((EditText) warn.getView().findViewById(R.id.agree_edit)).setText("同意");
        tap(warn.getView().findViewById(R.id.turntdwt_confirm_btn));
        BoxHarness.waitFor("the link dropped", () -> !box.isLinked() ? true : null);
        // Turning resets the box password to six zeros and renames its Bluetooth name to the card
        // number.
        assertEquals("000000", box.box().getPassword());
        assertEquals("245240", box.box().getBluetoothName());
        // The result message appears in a dialog after the link has dropped, so it is awaited
        // separately.
        BoxHarness.waitFor("the turned message", () -> dialogView(info, R.id.warn_dialog_tv) != null ? true : null);
        assertEquals("转网成功，请重新连接蓝牙。", ((TextView) dialogView(info, R.id.warn_dialog_tv)).getText().toString());
        // Reads the box list straight from the stub server, outside the app, to see that the
        // record was removed.
        String list = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/api/bdbox/getAll").build())
                .execute().body().string();
        // The response body is a JSON string, so its quotes are stripped before decryption; an
        // empty list decrypts to "[]".
        assertEquals("[]", AesUtils.decrypt(list.replace("\"", ""), "AES_KEY_PLACEHOLDER", "AES_IV_PLACEHOLDER"));
    }

    /** Re-created by the system (a rotation) with the turn warning open: the warning closes, the button opens a new one. */
    @Test
    public void turnWarningReCreatedByTheSystemClosesAndTheButtonOpensANewOne() throws Exception {
        tap(openBoxInfo().findViewById(R.id.turn_to_tdwt_btn));
        // Asserts that the warning is really showing before the activity is re-created.
        dialog(boxInfo.get(), TurnToTdwtWarnDialog.class);
        BoxInfoActivity info = boxInfo.recreate().get();
        // The re-created warning may or may not come back with a view, so it is cancelled only if
        // present; either way none may remain afterwards.
        View restored = dialogView(info, R.id.turntdwt_cancel_btn);
        if (restored != null) {
            tap(restored);
        }
        assertNull(dialogView(info, R.id.turntdwt_cancel_btn));
        tap(info.findViewById(R.id.turn_to_tdwt_btn));
        tap(dialog(info, TurnToTdwtWarnDialog.class).getView().findViewById(R.id.turntdwt_cancel_btn));
        assertNull(dialogView(info, R.id.turntdwt_cancel_btn));
    }

    /** Each $CCTXA gets the box's $BDFKI; a second one within the card's send frequency is refused. */
    @Test
    public void sendFeedbackMarksTheWaitingMessageAndShowsTheBoxsReason() {
        // Each send goes through waitingMessage first, so the feedback is applied to that message.
        connect();
        UserMessage first = waitingMessage();
        BeidouManager.getInstance().encodeCommand("0123456", "1", "A4B1B1B6B7");
        // The app clears lastMsg once it has applied a feedback, which makes that the signal to
        // wait on.
        BoxHarness.waitFor("the first feedback", () -> BeidouBoxParams.lastMsg == null ? true : null);
        assertEquals(MsgStatus.Sent.str(), first.getDataStatusType());
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        UserMessage second = waitingMessage();
        // A nonzero wait makes the app send while the card's 60-second frequency has not yet
        // passed since the first send, so the box refuses.
        BeidouBoxParams.sentWaitSec = 40;
        BeidouManager.getInstance().encodeCommand("0123456", "1", "A4B1B1B6B7");
        BoxHarness.waitFor("the second feedback", () -> BeidouBoxParams.lastMsg == null ? true : null);
        assertEquals(MsgStatus.Fail.str(), second.getDataStatusType());
        // A refusal resets the app's wait counter to 0.
        assertEquals(0, BeidouBoxParams.sentWaitSec);
        assertEquals("当前入站申请距离上次入站申请的时间间隔小于授权的服务频度", ShadowToast.getTextOfLatestToast());

        // Moving the box's clock 60 seconds past the card frequency lets the third send through.
        box.box().advanceSeconds(60);
        UserMessage third = waitingMessage();
        BeidouManager.getInstance().encodeCommand("0123456", "1", "A4B1B1B6B7");
        BoxHarness.waitFor("the third feedback", () -> BeidouBoxParams.lastMsg == null ? true : null);
        assertEquals(MsgStatus.Sent.str(), third.getDataStatusType());
    }

    /** Sentences carry "*" + the XOR of the bytes between "$" and "*" (GB18030) as 2 hex digits + CR LF. */
    @Test
    public void commandSentencesCarryTheirChecksum() {
        // Each case pairs the hex the builder returns with the text between "$" and "*" it must
        // contain.
        CommandSentence cs = CommandSentence.getInstance();
        String[][] cases = {
                {cs.getHandshake(), "CCMDQ,"},
                {cs.getVrqCommand(), "CCVRQ,"},
                {cs.buildShm("0", "", "", ""), "CCSHM,0,,,,"},
                {cs.buildOks("1", "10", "安全"), "CCOKS,1,10,安全,"},        // checksum 06: padded
                {cs.buildTxa("0123456", "1", "A4B1B1"), "CCTXA,0123456,1,1,A4B1B1"},
        };
        // Worked case: for "CCMDQ," the XOR runs 0x43^0x43=0, ^0x4D=0x4D, ^0x44=0x09, ^0x51=0x58,
        // ^0x2C=0x74, giving "$CCMDQ,*74\r\n".
        for (String[] c : cases) {
            byte[] body = c[1].getBytes(GB);
            int xor = 0;
            for (byte b : body) {
                xor ^= b & 0xFF;
            }
            String expected = "$" + c[1] + String.format("*%02X\r\n", xor);
            assertEquals(expected, new String(DataConverter.hexToBytes(c[0]), GB));
        }
    }

    /** Binary frames: $ICXX card info and $FKXX send feedback, whose state maps to SendResult. */
    @Test
    public void framesGiveCardInfoAndFeedbackCodes() {
        // The parser is used only for parsing, so both write methods are no-ops and nothing
        // reaches a box.
        BaseMessageHandler parser = new BaseMessageHandler(BeidouManager.getInstance()) {
            @Override
            protected void writeBytes(byte[] data) {
            }

            @Override
            protected void writeBytesWithLength(byte[] data, int length) {
            }
        };
        // card 245240, command machine 123456, frequency 60 s, level 3
        parser.parseCardData(frame("$ICXX", 0x03, 0xBD, 0xF8, 0, 0x01, 0xE2, 0x40, 0, 0x00, 0x3C, 3));
        assertEquals("245240", BeidouBoxParams.userCardNumber);
        assertEquals(60, BeidouBoxParams.sendFreq);
        assertEquals(CardLevel.LEVEL_3, BeidouBoxParams.cardType);

        // Each row holds the feedback state, the expected message status and the expected toast
        // text.
        String[][] feedback = {{"0", MsgStatus.Sent.str(), "发送成功"}, {"4", MsgStatus.Fail.str(), "发送频度未到"},
                {"5", MsgStatus.Fail.str(), "加解密错误"}, {"6", MsgStatus.Fail.str(), "CRC错误"}};
        for (String[] f : feedback) {
            UserMessage msg = waitingMessage();
            // The state from the table is the fourth body value, after the three bytes shared with
            // the card frame; "TXA" names the command it answers.
            parser.parseCardData(frame("$FKXX", 0x03, 0xBD, 0xF8, Integer.parseInt(f[0]), 'T', 'X', 'A'));
            // Status and toast are applied on the main looper, so it is idled before the asserts.
            ShadowLooper.idleMainLooper();
            assertEquals("state " + f[0], f[1], msg.getDataStatusType());
            assertEquals("state " + f[0], f[2], ShadowToast.getTextOfLatestToast());
        }
        // Every SendResult must come back from its own code, and an unused code such as 9 yields
        // null.
        for (SendResult r : SendResult.values()) {
            assertEquals(r, SendResult.fromCode(r.getCode()));
        }
        assertNull(SendResult.fromCode(9));
    }

    // ---- helpers ---------------------------------------------------------------------------

    private void connect() {
        // Each call builds a new MainActivity and keeps it in main for the tab lookups.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        box.connectFromBoxStatusTab(main);
    }

    /** Connected, then the communication tab's box row opens the box's info screen. */
    private BoxInfoActivity openBoxInfo() {
        connect();
        // Waits until the box's SOS centre is known, so the info screen opens with values read
        // from the box.
        BoxHarness.waitFor("the box's SOS centre", () -> "0".equals(BeidouBoxParams.sosReceiveNumber) ? true : null);
        ((ViewPager) main.findViewById(R.id.vp_container)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        // Fragment 0 is the communication tab; its box row starts BoxInfoActivity, which is built
        // from the recorded intent.
        tap(main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.connect_box_layout));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BoxInfoActivity.class.getName(), next.getComponent().getClassName());
        // The controller is kept in boxInfo so a test can re-create the activity later.
        boxInfo = Robolectric.buildActivity(BoxInfoActivity.class, next).setup();
        return boxInfo.get();
    }

    /**
     * Saves a message in the Wait state and makes it BeidouBoxParams.lastMsg, which is the message
     * the next send feedback updates.
     */
    private static UserMessage waitingMessage() {
        UserMessage msg = new UserMessage();
        msg.setToWho("0123456");
        msg.setContent("你好");
        msg.setDataStatusType(MsgStatus.Wait.str());
        UserMessageDao.getInstance().saveUserMessage(msg);
        BeidouBoxParams.lastMsg = msg;
        return msg;
    }

    /**
     * Idles first so pending fragment transactions commit; only a fragment of the given type with
     * a view counts, and AssertionError is thrown otherwise.
     */
    private static Fragment dialog(android.app.Activity a, Class<?> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Unlike dialog, returns null when nothing matches; isAdded keeps a removed fragment with a
     * stale view from being found.
     */
    private static View dialogView(android.app.Activity a, int id) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : a.getFragmentManager().getFragments()) {
            View v = f.getView() == null ? null : f.getView().findViewById(id);
            if (v != null && f.isAdded()) {
                return v;
            }
        }
        return null;
    }

    /** "$" + 4 letters, 2-byte total length, body, XOR of all bytes before it; as hex. */
    private static String frame(String head, int... body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = head.length() + 2 + body.length + 1;
        out.write(head.getBytes(GB), 0, head.length());
        out.write(len >> 8);
        out.write(len & 0xFF);
        for (int b : body) {
            out.write(b);
        }
        int xor = 0;
        for (byte b : out.toByteArray()) {
            xor ^= b & 0xFF;
        }
        // The checksum covers head, length and body, and it comes last, as the length already
        // counts it.
        out.write(xor);
        return DataConverter.bytesToHexUpper(out.toByteArray());
    }

    /**
     * Takes either a View or an Activity as the place to look up the TextView.
     */
    private static String text(Object screen, int id) {
        View v = screen instanceof View ? ((View) screen).findViewById(id) : ((android.app.Activity) screen).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
