/*
 * Checks the application payload of Beidou card messages from end to end. BeidouMessageBuilder
 * builds the messages, their hex content goes back through BeidouManager.onCardMessage as though
 * the box had received it, and the stored result is read from UserMessageDao. setUp empties the
 * static listener list and the partial offline-news frames, and it resets the box parameters with
 * ME as this side's card number, so no test sees another test's state. The helpers hex4, gb and
 * len assemble raw payloads field by field for frames that no builder makes, such as platform
 * answers (2F) and offline news (1D).
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasalor.tdwt.beidou.BeidouManager;
import com.drasalor.tdwt.constant.BeidouBoxParams;
import com.drasalor.tdwt.constant.GlobalParams;
import com.drasalor.tdwt.entity.Position;
import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ByteUtils;
import com.drasalor.tdwt.util.TimeUtils;
import com.valledex.dto.CardMessageDto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

/**
 * The application payload inside $CCTXA / $BDTXR: what the builders put in, read back the way the
 * app reads what the box hands it (BeidouManager's dispatch on the type byte).
 */
@RunWith(RobolectricTestRunner.class)
public class MessagePayloadTest {

    /**
     * ME is this side's card and FRIEND is the other card; outgoing() sets ME as the send number,
     * so the built message is addressed back to ME.
     */
    static final String ME = "424002", FRIEND = "424001";

    @Before
    public void setUp() {
        // Listeners are static, so a listener left by an earlier test would otherwise also receive
        // these messages.
        BeidouManager.listeners.clear();
        BeidouBoxParams.init();
        // Set after init(), because init() resets the box parameters and would otherwise overwrite
        // the card number.
        BeidouBoxParams.userCardNumber = ME;
        // Frames of offline news are held in this static map until the last frame arrives, so an
        // unfinished packet from an earlier test is dropped here.
        GlobalParams.offlineNewsMap.clear();
    }

    /** Content as the box reports a received message: sender card and hex payload. */
    static void receive(String from, String hex) {
        // The receiving side is always ME, and the created time is the current moment.
        CardMessageDto dto = new CardMessageDto();
        dto.setFromCardNumber(from);
        dto.setToCardNumber(ME);
        dto.setContent(hex);
        dto.setCreatedTime(Calendar.getInstance());
        BeidouManager.getInstance().onCardMessage(dto);
        // Runs whatever the manager posted to the main looper, so the message is stored before the
        // caller queries the DAO.
        ShadowLooper.idleMainLooper();
    }

    static UserMessage outgoing(String text, boolean withPosition) {
        UserMessage msg = new UserMessage();
        // A fixed creation time is used because the payload carries it, and the read-back check
        // compares it with the same string.
        msg.setCreatedTime("2026-05-01 08:30:00");
        msg.setFromNumber(FRIEND);
        msg.setSendNumber(ME);
        msg.setContent(text);
        // Only the located variant gets coordinates; the plain one leaves them null, and the
        // read-back loop tells the two apart that way.
        if (withPosition) {
            msg.setLongitude("116.391234");
            msg.setLatitude("39.904211");
            msg.setAltitude("52");
        }
        return msg;
    }

    static List<UserMessage> received() {
        return UserMessageDao.getInstance().getAllInUserMessage();
    }

    @Test
    public void cardToCardTextAndLocationReadBackAsSentAndCommandCentreAnswersAreRead() {
        // Both builders return a CardMessageDto whose content is the payload as a hex string.
        CardMessageDto text = BeidouMessageBuilder.getInstance().buildMessage(outgoing("今晚在二号营地汇合", false));
        CardMessageDto located = BeidouMessageBuilder.getInstance().buildMessageWithLocation(outgoing("我在这里", true));
        assertEquals(ME, text.getToCardNumber());
        // The first payload byte is the type: 90 for plain text, 91 for text with a position.
        assertTrue(text.getContent().startsWith("90") && located.getContent().startsWith("91"));

        receive(FRIEND, text.getContent());
        receive(FRIEND, located.getContent());
        List<UserMessage> in = received();
        // Both payloads were sent by FRIEND, so each one must come back as its own incoming
        // message.
        assertEquals(2, in.size());
        for (UserMessage m : in) {
            assertEquals(FRIEND, m.getFromNumber());
            assertEquals("2026-05-01 08:30:00", m.getCreatedTime());
            // A null longitude marks the message built without a position.
            if (m.getLongitude() == null) {
                assertEquals("今晚在二号营地汇合", m.getContent());
            } else {
                assertEquals("我在这里", m.getContent());
                // Coordinates are compared as numbers within 1e-9, so formatting differences such
                // as trailing zeros do not matter.
                assertEquals(116.391234, Double.parseDouble(m.getLongitude()), 1e-9);
                assertEquals(39.904211, Double.parseDouble(m.getLatitude()), 1e-9);
                assertEquals("52", m.getAltitude());
            }
        }

        // The command centre answers through the platform (2F): its number, position and text.
        receive("424524", "2F0000" + ByteUtils.longToHex(110110110L).substring(6)
                + ByteUtils.encodePosition(116.391234, 39.904211, 52) + gb("原地等待救援"));
        // The centre's number, 110110110, is taken from the 2F payload and not from the sending
        // card 424524, so the message is filed under that number.
        UserMessage centre = UserMessageDao.getInstance().getTargetUserMessagesByToWho("110110110").get(0);
        assertEquals("消息来自指挥中心", centre.getMessageType());
        assertEquals("原地等待救援", centre.getContent());
        assertEquals("116.391234", centre.getLongitude());
    }

    @Test
    public void textBudgetsFillOneShortMessageAndReportSafeCarriesContactAndPosition() throws Exception {
        // The screens allow 68 bytes of text, 58 when the position is carried: both fill the
        // 78 bytes of one short message, so the position costs exactly the 10 bytes held back.
        String text68 = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四";
        // The 68-byte text is 34 two-byte GB18030 characters; its first 29 characters give 58
        // bytes.
        String text58 = text68.substring(0, 29);
        assertEquals(68, text68.getBytes("GB18030").length);
        // Hex content has two digits per byte, so halving its length gives the byte count; both
        // payloads must come to exactly 78.
        int plain = BeidouMessageBuilder.getInstance().buildMessage(outgoing(text68, false)).getContent().length() / 2;
        int located = BeidouMessageBuilder.getInstance().buildMessageWithLocation(outgoing(text58, true)).getContent().length() / 2;
        assertEquals(78, plain);
        assertEquals(78, located);

        // Report safe offline (0x14, to the platform): the contact's number, then the position
        // in millionths of a degree and metres.
        Position pos = new Position();
        pos.setLongitude(116.391234);
        pos.setLatitude(39.904211);
        pos.setAltitude(52);
        // The report goes to the platform card 424524, whatever contact number is given.
        CardMessageDto safe = BeidouMessageBuilder.getInstance().buildPositionQuery("13900000002", pos);
        assertEquals("424524", safe.getToCardNumber());
        // The expected hex holds type 14 and two zero bytes, then a 5-byte contact number, two
        // 4-byte coordinates and a 2-byte altitude.
        assertEquals("140000" + "033C812B02" + "06EFFD42" + "0260E3D3" + "0034", safe.getContent());
    }

    @Test
    public void offlineNewsInSeveralFramesIsSavedOnceTheLastFrameIsIn() throws Exception {
        // Two timestamps in seconds; the second is later, which sets the order in which the DAO
        // list is read back below.
        long t1 = 1777595400L, t2 = 1777599000L;
        // A record has a 4-byte time, a 5-byte sender taken from the low-order end of the long's
        // hex, a kind byte (00 for a Beidou card), then the text.
        String first = hex4(t1) + ByteUtils.longToHex(424513L).substring(6) + "00" + gb("山口有积雪");
        // Kind 01 marks a public-network sender, and such a record also carries an encoded
        // position before its text.
        String second = hex4(t2) + ByteUtils.longToHex(13900000002L).substring(6) + "01"
                + ByteUtils.encodePosition(103.823557, 30.5, 3650) + gb("已到营地");
        // Each record is preceded by one length byte, counted in bytes (half the hex length).
        String pack = len(first) + first + len(second) + second;
        // Thirty hex digits are 15 bytes, which cuts the packet inside the first record, so the
        // first frame alone can produce no message.
        int cut = 30;
        // Header: type, two reserved bytes, data id, messages left, frames, frame number.
        receive("424524", "1D0000" + "07" + "05" + "02" + "01" + pack.substring(0, cut));
        // After frame one of two, nothing is saved.
        assertEquals(0, received().size());
        receive("424524", "1D0000" + "07" + "05" + "02" + "02" + pack.substring(cut));
        List<UserMessage> in = received();
        assertEquals(2, in.size());
        // The later record (t2) is expected first in the list.
        UserMessage beidou = in.get(1), phone = in.get(0);
        assertEquals("424513", beidou.getFromNumber());
        assertEquals("山口有积雪", beidou.getContent());
        // The stored time is the 4-byte seconds value, formatted the way the app formats it.
        assertEquals(TimeUtils.formatTimestamp(String.valueOf(t1), null), beidou.getCreatedTime());
        assertEquals("消息来自北斗网", beidou.getMessageType());
        assertEquals("13900000002", phone.getFromNumber());
        assertEquals("已到营地", phone.getContent());
        assertEquals("103.823557", phone.getLongitude());
        assertEquals("消息来自公网", phone.getMessageType());
        assertEquals("3650", phone.getAltitude());
        // Five left on the server, three of them came in this round.
        assertEquals(2, GlobalParams.unObtainNewsNum);
        // Once the packet is complete, its data id (07) no longer has an entry holding frames.
        assertTrue(!GlobalParams.offlineNewsMap.containsKey(7));
    }

    @Test
    public void positionsWestOf100EastAndNearTheEquatorReadBack() {
        UserMessage out = outgoing("在海上", true);
        out.setLongitude("95.123456");
        out.setLatitude("5.123456");
        receive(FRIEND, BeidouMessageBuilder.getInstance().buildMessageWithLocation(out).getContent());
        String phone = hex4(1777599000L) + ByteUtils.longToHex(13900000002L).substring(6) + "01"
                + ByteUtils.encodePosition(95.5, 5.5, 10) + gb("已到港");
        // Data id 08, one message left, one frame and frame one, so this single frame completes
        // the packet at once.
        receive("424524", "1D0000" + "08" + "01" + "01" + "01" + len(phone) + phone);
        List<UserMessage> in = received();
        assertEquals(2, in.size());
        for (UserMessage m : in) {
            // The card message is recognised by its text; the other message is the public-network
            // one.
            boolean card = m.getContent().equals("在海上");
            assertEquals(card ? 95.123456 : 95.5, Double.parseDouble(m.getLongitude()), 1e-9);
            assertEquals(card ? 5.123456 : 5.5, Double.parseDouble(m.getLatitude()), 1e-9);
        }
    }

    static String hex4(long v) {
        // Keeps only the last eight hex digits, the four low-order bytes, as the timestamp field.
        return ByteUtils.longToHex(v).substring(8);
    }

    static String gb(String text) {
        return ByteUtils.gb18030ToHex(text);
    }

    /**
     * The cast to byte keeps only the low eight bits, so a record longer than 255 bytes would get
     * a wrong length byte.
     */
    static String len(String hex) {
        return ByteUtils.byteToHex((byte) (hex.length() / 2));
    }
}
