/*
 * Logs into the app and then speaks the union-pay XML protocol directly through
 * BusinessUtils.doPost. In @Before, a LOGIN exchange returns SRND and the encrypted TDK and TPK.
 * These are decrypted under DRND+SRND and stored in BusinessUtils' static fields. consume needs
 * those keys: it puts the PIN block under TPK and track 2 under TDK, encrypts the whole envelope
 * under DRND+SRND, decrypts the data field of the reply and reads RETCODE. balance reads the
 * card's balance from the server.
 */
package com.minedex.bbpos;

import static org.junit.Assert.assertEquals;

import com.app.ApiConfig;
import com.minedex.bbpos.utils.BbposEncodeUtil;
import com.minedex.bbpos.utils.BusinessUtils;
import com.minedex.bbpos.utils.UserServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;

/** The union-pay exchange as the payment screens make it: LOGIN, then CONSUME with track 2 and PIN block. */
@RunWith(RobolectricTestRunner.class)
public class UnionPayTest {

    final Start app = new Start();

    @Before
    public void logIn() throws Exception {
        app.open();
        for (String c : new String[] {"type et_username 13800000001", "type et_password 123456", "tap btn_login"}) {
            app.command(c);
        }
        // post sends the term code as devid, and the login password is encoded with it, so it must
        // be set before the LOGIN post.
        UserServer.getUser().setTermCode("10000001"); // the reader bound to the seed merchant
        String body = "<BODY><SUBSERCODE>LOGIN</SUBSERCODE><TRACENO>000001</TRACENO><PWD>"
                + BbposEncodeUtil.encodeLoginPwd("31415926", "10000001", BusinessUtils.DRND) + "</PWD><DRND>"
                + BusinessUtils.DRND + "</DRND></BODY>";
        String result = post("<DEV>" + BusinessUtils.returnHead(body, "LOGIN", "000001") + body + "</DEV>");
        // The full reply is the failure message. Only SYSCODE 0000 lets the keys below be read.
        assertEquals(result, "0000", BusinessUtils.getXMLTagValue(result, "SYSCODE"));
        // SRND must be stored first, because both keys are decrypted under DRND followed by SRND.
        BusinessUtils.SRND = BusinessUtils.getXMLTagValue(result, "SRND");
        BusinessUtils.TDK = BbposEncodeUtil.decodeDes(BusinessUtils.getXMLTagValue(result, "TDK"), BusinessUtils.DRND + BusinessUtils.SRND);
        BusinessUtils.TPK = BbposEncodeUtil.decodeDes(BusinessUtils.getXMLTagValue(result, "TPK"), BusinessUtils.DRND + BusinessUtils.SRND);
    }

    String post(String data) {
        return BusinessUtils.doPost(ApiConfig.SERVER_UNION_PAY_HOST, "data=" + data + "&mercode="
                + UserServer.getUser().getMerCode() + "&devid=" + UserServer.getUser().getTermCode(), "gbk");
    }

    /** The RETCODE of a CONSUME of that many fen. */
    String consume(String pan, String track2, String pin, int fen) {
        // AMT is a whole number of fen. Date, time and trace number are fixed.
        String body = "<BODY><SUBSERCODE>CONSUME</SUBSERCODE><TRACENO>000002</TRACENO><CARDNO>" + pan + "</CARDNO><AMT>"
                + fen + "</AMT><CNYCODE>156</CNYCODE><CPWD>" + BbposEncodeUtil.encodePin(pin, pan, BusinessUtils.TPK)
                + "</CPWD><TXNDATE>1217</TXNDATE><TXNTIME>101010</TXNTIME><RTEGRP>APP</RTEGRP><CONSUMETYPE>0</CONSUMETYPE><TRACK2>"
                + BbposEncodeUtil.encodeTrack2(track2, BusinessUtils.TDK) + "</TRACK2></BODY>";
        String xml = "<DEV>" + BusinessUtils.returnHead(body, "CONSUME", "000002") + body + "</DEV>";
        // Unlike LOGIN, the whole CONSUME envelope is encrypted before posting.
        String str = post(BbposEncodeUtil.encodeByteDesFillStr(xml, BusinessUtils.DRND + BusinessUtils.SRND));
        // The reply must carry data= before its first &, or the substring bounds are wrong.
        String reply = BbposEncodeUtil.decodeByteDes(str.substring(str.indexOf("data=") + 5, str.indexOf("&")),
                BusinessUtils.DRND + BusinessUtils.SRND, "gbk");
        return BusinessUtils.getXMLTagValue(reply, "RETCODE");
    }

    long balance(String pan) {
        return Start.server.findCard(pan).get("balance").getAsLong();
    }

    @Test
    public void rightPinPaysAndDebitsTheCard() {
        assertEquals("00", consume("6225880123456789", "6225880123456789=30121010000000000", "123456", 12345));
        // 12345 fen taken from the 500000 balance leaves 487655.
        assertEquals(500000 - 12345, balance("6225880123456789"));
        assertEquals(6, Start.server.findMerchant("13800000001").getAsJsonArray("translogs").size());
    }

    @Test
    public void wrongPinAndEmptyCardAreRefused() {
        // A wrong PIN gives 55, and the second card gives 51. Neither refusal may touch the first
        // card's balance.
        assertEquals("55", consume("6225880123456789", "6225880123456789=30121010000000000", "111111", 100));
        assertEquals("51", consume("6222600110012345678", "6222600110012345678=29101010000000000", "654321", 100));
        assertEquals(500000, balance("6225880123456789"));
    }
}
