/*
 * Checks the hex payloads that BeidouMessageBuilder makes for the platform card. For MsgType 0 to
 * 4 it builds each kind with and without a position and checks the card number and the leading
 * type byte. It then feeds the payload to CardMessageParser and reads the newest row of
 * UserMessageDao to get the recipient, time, text and position back. A second test compares the
 * e-mail and Weibo layouts hex for hex. Both tests start from message(), which fills a UserMessage
 * the way the screens do.
 */
package com.drasalor.tdwt;

import static org.junit.Assert.assertEquals;

import com.drasalor.tdwt.entity.UserMessage;
import com.drasalor.tdwt.entity.UserMessageDao;
import com.drasalor.tdwt.util.BeidouMessageBuilder;
import com.drasalor.tdwt.util.ByteUtils;
import com.drasalor.tdwt.util.CardMessageParser;
import com.valledex.dto.CardMessageDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Public-network payloads to the platform card 424524, by message type (entity/Enum/MsgType), as both public
 * network screens build them: each goes through the app's own reader of that layout and back.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicNetworkPayloadTest {

    static final String TO = "13900000002", TIME = "2026-03-01 12:34:56", TEXT = "北斗你好ab";
    /**
     * Degrees are carried as millionths, so 116.397128 becomes intToHex(116397128). The altitude
     * 52 is the four hex digits 0034, since 0x34 = 52.
     */
    static final String POSITION = ByteUtils.intToHex(116397128) + ByteUtils.intToHex(39916527) + "0034"; // 116.397128, 39.916527, 52 m

    /** Terminal, WeChat, SMS, e-mail user and web (MsgType 0..4): type, recipient, time, [position,] text. */
    @Test
    public void typedMessagesCarryTheRecipientTimePositionAndText() {
        BeidouMessageBuilder b = BeidouMessageBuilder.getInstance();
        // These are the expected first bytes of each payload, indexed by MsgType. Each
        // with-position byte is the plain one plus one, for example 0x96 and 0x97 for type 1.
        int[] plain = {0x90, 0x96, 0x94, 0x98, 0x92}, located = {0x91, 0x97, 0x95, 0x99, 0x93};
        for (int type = 0; type <= 4; type++) {
            UserMessage m = message(false);
            // Slot 0 holds the plain payload. Slot 1 stays null until a second UserMessage, this
            // one with a position, is built from it.
            CardMessageDto[] dtos = {type == 0 ? b.buildMessage(m) : type == 1 ? b.buildNotice(m) : type == 2 ? b.buildForwardMessage(m)
                    : type == 3 ? b.buildAlert(m) : b.buildReplyMessage(m), null};
            m = message(true);
            dtos[1] = type == 0 ? b.buildMessageWithLocation(m) : type == 1 ? b.buildNoticeWithLocation(m)
                    : type == 2 ? b.buildForwardMessageWithLocation(m) : type == 3 ? b.buildAlertWithLocation(m) : b.buildReplyMessageWithLocation(m);
            for (int loc = 0; loc < 2; loc++) {
                String what = "MsgType " + type + (loc == 1 ? " with position" : "");
                CardMessageDto dto = dtos[loc];
                assertEquals(what, "424524", dto.getToCardNumber());
                // %02X gives two upper-case hex digits, so type 1 with a position expects "97" as
                // the first two characters of the content.
                assertEquals(what, String.format("%02X", loc == 0 ? plain[type] : located[type]), dto.getContent().substring(0, 2));
                // the app's reader of the same layout (public message A0 / A1), which takes the number inside as the party
                if (loc == 0) CardMessageParser.getInstance().parsePublicMessage(dto);
                else CardMessageParser.getInstance().parsePublicLocationMessage(dto);
                // The parser's result is not returned but stored, so the test takes the last entry
                // of the DAO's list as the message just parsed.
                List<UserMessage> read = UserMessageDao.getInstance().getAllUserMessage();
                UserMessage back = read.get(read.size() - 1);
                // The real recipient that message() puts in toWho must come back as fromNumber.
                assertEquals(what, TO, back.getFromNumber());
                assertEquals(what, TIME, back.getCreatedTime());
                assertEquals(what, TEXT, back.getContent());
                if (loc == 1) {
                    // The values are compared as strings, so the reader must give back all six
                    // decimals exactly.
                    assertEquals(what, "116.397128", back.getLongitude());
                    assertEquals(what, "39.916527", back.getLatitude());
                    assertEquals(what, "52", back.getAltitude());
                }
            }
        }
    }

    /** With a position, e-mail (0x9B) puts it after the address, Weibo (0x1A, no recipient) right after the type. */
    @Test
    public void mailAndWeiboWithPosition() {
        UserMessage mail = message(true);
        mail.setToWho("a.b@example.com");
        // After 9B comes 0F, which is 15, the number of characters in the address. Then follow the
        // address, the position and only then the text.
        assertEquals("9B0F" + ByteUtils.gb18030ToHex("a.b@example.com") + POSITION + ByteUtils.gb18030ToHex(TEXT),
                BeidouMessageBuilder.getInstance().buildTextMessageWithLocation(mail).getContent());
        UserMessage post = message(true);
        // With no recipient, the Weibo layout is the type byte followed directly by the position.
        post.setToWho(null);
        assertEquals("1A" + POSITION + ByteUtils.gb18030ToHex(TEXT), BeidouMessageBuilder.getInstance().buildShortMessageWithLocation(post).getContent());
    }

    /** A message as the screens fill it before building: to the platform card, the real recipient in toWho. */
    static UserMessage message(boolean withPosition) {
        UserMessage m = new UserMessage();
        m.setCreatedTime(TIME);
        // This is the card the payload is addressed to; the typed test checks getToCardNumber()
        // against it.
        m.setSendNumber("424524");
        m.setToWho(TO);
        m.setContent(TEXT);
        // Without a position these fields stay unset, which is how the plain builders receive
        // them.
        if (withPosition) {
            m.setLongitude("116.397128");
            m.setLatitude("39.916527");
            m.setAltitude("52");
        }
        return m;
    }
}
