/*
 * Converts between hex strings, packed nibble byte arrays and uppercase hex text, and builds
 * card-reader key and data transforms on top of these conversions. Most public methods turn
 * hex-string inputs into bytes with str2Bcd, run a byte operation (an XOR here, or a DesUtils
 * encrypt or decrypt call), and render the result back with bytes2HexStr. getWorkKey derives a
 * working key in two rounds: the key index is encrypted under the master key and under a masked
 * master key, and then the random number and its complement are encrypted under that derived key.
 * The track, PIN and login helpers pad or reformat their input before taking the same encryption
 * path. The class holds no state.
 */
package com.minedex.bbpos.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * BbposEncode 数据加密转换
 */
public class BbposEncodeUtil {
    /**
     * @param bcd
     * @return String
     */
    public static String bcd2Str(byte[] bcd) {
        // Stays empty for null or zero-length input, so callers get an empty string rather than an
        // exception.
        String Hstring = "";
        if (bcd != null && bcd.length > 0) {
            StringBuffer temp = new StringBuffer(bcd.length * 2);
            int i;
            int j;
            for (i = 0; i < bcd.length; i++) {
                // append(byte) writes the nibble's numeric value in decimal, so nibbles 0..9 give
                // one digit each while 10..15 give two characters; for example, 0x1A gives "110".
                j = (int) ((bcd[i] & 0xf0) >>> 4);
                temp.append((byte) j);
                j = bcd[i] & 0xf;
                temp.append((byte) j);
            }
            // Drops one leading zero, matching the pad that str2Bcd adds for odd-length input:
            // {0x01,0x23} gives "0123" and then "123".
            if (temp.toString().substring(0, 1).equalsIgnoreCase("0")) {
                Hstring = temp.toString().substring(1);
            } else
                Hstring = temp.toString();
        }
        return Hstring;
    }

    /**
     * @param asc
     * @return byte[]
     */
    public static byte[] str2Bcd(String asc) {
        // Odd-length input gets a leading "0" so that each pair of characters fills one byte:
        // "123" becomes "0123" and yields {0x01,0x23}. Empty input yields an empty array.
        int len = asc.length();
        int mod = len % 2;
        if (mod != 0) {
            asc = "0" + asc;
            len = asc.length();
        }
        byte abt[] = new byte[len];
        if (len >= 2) {
            len = len / 2;
        }
        byte bbt[] = new byte[len];
        abt = asc.getBytes();
        int j, k;
        for (int p = 0; p < asc.length() / 2; p++) {
            // Digits map to 0..9 and any lowercase letter maps to its offset from 'a' plus 10;
            // every other character is treated as an uppercase letter, with no rejection of
            // non-hex characters.
            if ((abt[2 * p] >= '0') && (abt[2 * p] <= '9')) {
                j = abt[2 * p] - '0';
            } else if ((abt[2 * p] >= 'a') && (abt[2 * p] <= 'z')) {
                j = abt[2 * p] - 'a' + 0x0a;
            } else {
                j = abt[2 * p] - 'A' + 0x0a;
            }
            if ((abt[2 * p + 1] >= '0') && (abt[2 * p + 1] <= '9')) {
                k = abt[2 * p + 1] - '0';
            } else if ((abt[2 * p + 1] >= 'a') && (abt[2 * p + 1] <= 'z')) {
                k = abt[2 * p + 1] - 'a' + 0x0a;
            } else {
                k = abt[2 * p + 1] - 'A' + 0x0a;
            }
            // The first character supplies the upper nibble: "A5" gives (10<<4)+5 = 165, which is
            // stored as byte -91.
            int a = (j << 4) + k;
            byte b = (byte) a;
            bbt[p] = b;
        }
        return bbt;
    }

    /**
     * @param bs
     * @return String
     */
    public static final String bytes2HexStr(final byte[] bs) {
        // Each byte becomes exactly two hex characters, with single-digit values padded by '0', so
        // 0x0F renders as "0F" and the output is twice the input length.
        final StringBuffer sb = new StringBuffer(bs.length);
        for (int i = 0; i < bs.length; i++) {
            String sTemp = Integer.toHexString(0xFF & bs[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp);
        }
        return sb.toString().toUpperCase();
    }

    /**
     * XORs b2 into b1 in place over the shorter length and returns b1 itself, so the caller's
     * first array changes. Bytes of b1 past the end of b2 are kept.
     */
    public static byte[] getXor(final byte[] b1, final byte[] b2) {
        int i;
        int len;
        if (b1.length < b2.length) {
            len = b1.length;
        } else {
            len = b2.length;
        }
        for (i = 0; i < len; i++) {
            b1[i] = (byte) (b1[i] ^ b2[i]);
        }
        return b1;
    }

    /**
     * Takes the 16 characters that end two before the end of the input; input shorter than 18
     * characters throws StringIndexOutOfBoundsException.
     */
    public static String deTrack(String encTrack) {
        String track = "";
        if (StringUtils.isNotBlank(encTrack)) {
            int begin = encTrack.length();
            track = encTrack.substring(begin - 18, begin - 2);
        }
        return track;
    }

    public static String getXor(final String s1, final String s2) {
        // The result length follows s1 because the XOR writes into the bytes of s1; for example,
        // "12" XOR "FF" gives "ED".
        return bytes2HexStr(getXor(str2Bcd(s1), str2Bcd(s2)));
    }

    /**
     * 得到冲正反算 加密数据
     *
     * @param str
     * @return
     */
    public static String getReversal(String str) {
        // Complements each hex digit by XOR with an all-'F' string of the same length, so "1A"
        // becomes "E5".
        return getXor(str, getCharByLen("F", str.length()));
    }

    public static String getCharByLen(String str, int len) {
        StringBuffer sb = new StringBuffer();
        // Appends whole copies of str until the length reaches len, so a multi-character str can
        // overshoot len. A zero or negative len gives an empty string.
        if (len > 0) {
            while (sb.length() < len) {
                sb.append(str);
            }
        }
        return sb.toString();
    }

    public static String decodeDes(String src, String key) {
        String str = "";
        // Both inputs are hex and must be non-empty, otherwise the result is empty; the bytes from
        // DesUtils.decrypt come back as uppercase hex.
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(key)) {
            str = bytes2HexStr(DesUtils.decrypt(str2Bcd(src), str2Bcd(key)));
        }
        return str;
    }

    public static String encodeDes(String src, String key) {
        String str = "";
        if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(key)) {
            // Uses the same packing as decodeDes but goes through DesUtils.encrypt.
            str = bytes2HexStr(DesUtils.encrypt(str2Bcd(src), str2Bcd(key)));
        }
        return str;
    }

    /**
     * 登陆加密密码得到 加密密码
     *
     * @param pwd
     * @return
     */
    public static String encodeLoginPwd(String pwd, String termCode, String drnd) {
        String str = "";
        if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(termCode) && !TextUtils.isEmpty(drnd)) {
            // The key is termCode followed by drnd as hex, and the password is wrapped in "FFFF"
            // on both sides: pwd "1234" is encrypted as "FFFF1234FFFF".
            String key = termCode + drnd;
            String value = "FFFF" + pwd + "FFFF";
            str = encodeDes(value, key);
        }
        return str;
    }

    public static String stringToHexString(String strPart) {
        String hexString = "";
        for (int i = 0; i < strPart.length(); i++) {
            int ch = strPart.charAt(i);
            // Each char's code goes out as lowercase hex with no padding or separator, so 'A'
            // gives "41" but '\n' gives "a".
            String strHex = Integer.toHexString(ch);
            hexString += strHex;
        }
        return hexString;
    }

    public static String encodeByteDes(String src, String key, String charset) {
        String str = "";
        // src is treated as text, not hex: its bytes come from charset, or from the platform
        // default when charset is blank. The key is still packed from hex.
        if (StringUtils.isNotBlank(src) && StringUtils.isNotBlank(key)) {
            byte[] srcBs = null;
            if (StringUtils.isNotBlank(charset)) {
                try {
                    srcBs = src.getBytes(charset);
                } catch (UnsupportedEncodingException e) {
                }
            } else {
                srcBs = src.getBytes();
            }
            str = bytes2HexStr(DesUtils.encrypt(srcBs, str2Bcd(key)));
        }
        return str;
    }

    public static String decodeByteDes(String src, String key, String charset) {
        String str = "";
        if (StringUtils.isNotBlank(src) && StringUtils.isNotBlank(key)) {
            // Reverse of encodeByteDes: src is hex ciphertext, and the decrypted bytes are decoded
            // as text in charset. An unsupported charset leaves the result empty.
            byte[] bs = DesUtils.decryptDes(str2Bcd(src), str2Bcd(key));
            try {
                str = new String(bs, charset);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return str;
    }

    /**
     * Prints each stage of the getWorkKey derivation for fixed sample inputs; here the final key
     * joins randomNum itself with the second encrypted half.
     */
    public static void main(String[] args) {
        String masterKey = "02000000000000000000000000000002";
        String ksn = "0001987600010000";
        String enc1 = encodeDes(ksn, masterKey);
        System.out.println("encode key:" + enc1);
        String tmpKey = "C0C0C0C000000000C0C0C0C000000000";
        tmpKey = getXor(masterKey, tmpKey);
        System.out.println("temp key:" + tmpKey);
        String enc2 = encodeDes(ksn, tmpKey);
        System.out.println("encode 2 key:" + enc2);
        tmpKey = enc1 + enc2;
        System.out.println("temp 2 key:" + tmpKey);

        String randomNum = "af3c49f3ac40e4f2".toUpperCase();
        enc1 = encodeDes(randomNum, tmpKey);
        System.out.println("encode key 1:" + enc1);
        enc2 = getReversal(randomNum);
        System.out.println("reversal randomNum:" + enc2);
        enc2 = encodeDes(enc2, tmpKey);
        System.out.println("encode key 2:" + enc2);
        String working_key = randomNum + enc2;
        System.out.println("working key:" + working_key);
    }

    /**
     * Stage one encrypts ksn under masterKey and under masterKey XOR the fixed mask, then joins
     * the two results into a session key. Stage two encrypts randomNum and its nibble complement
     * under that session key and joins them as the working key.
     */
    public static String getWorkKey(String ksn, String randomNum, String masterKey) {
        randomNum = randomNum.toUpperCase();// 随机数
        // Only the first 16 characters of ksn are used; a shorter ksn throws.
        ksn = ksn.substring(0,16);// 密钥索引
        String enc1 = encodeDes(ksn, masterKey);
        String tmpKey = "C0C0C0C000000000C0C0C0C000000000";
        tmpKey = getXor(masterKey, tmpKey);
        String enc2 = encodeDes(ksn, tmpKey);
        tmpKey = enc1 + enc2;

        enc1 = encodeDes(randomNum, tmpKey);
        enc2 = getReversal(randomNum);
        enc2 = encodeDes(enc2, tmpKey);
        String working_key = enc1 + enc2;

        return working_key;
    }

    /**
     * Writes the first length bytes as signed decimal numbers with no separators, so {1,-2} gives
     * "1-2". A length beyond the array throws.
     */
    static String byte2String(byte[] b, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(b[i]);
        }
        return builder.toString();
    }

    /**
     * 加密二磁道
     *
     * @param str 二磁道内容=号 会换D
     * @param tdk 加密密钥
     * @return 返回加密后二磁道
     */
    public static String encodeTrack2(String str, String tdk) {
        if (StringUtils.isNotBlank(str) && StringUtils.isNotBlank(tdk)) {
            // 二道换D 数据长度加前两位
            str = str.replaceAll("=", "D");
            str = (StringUtils.fillZeroBefore(Integer.toString(str.length()), 2).toUpperCase() + str);
            // 不足16倍数位
            if (str.length() % 16 > 0) {
                // Pads the end up to the next multiple of 16 hex characters, which is 8 bytes once
                // packed: 18 characters target 32, since 18 + (16 - 2) = 32.
                str = StringUtils.fillZeroEnd(str, str.length() + (16 - str.length() % 16));
            }
            // 加密
            str = encodeDes(str, tdk);
        }
        return str;
    }

    /**
     * 加密三磁道
     *
     * @param str 三磁道内容=号 会换D
     * @param tdk 加密密钥
     * @return 返回加密后三磁道
     */
    public static String encodeTrack3(String str, String tdk) {
        if (StringUtils.isNotBlank(str) && StringUtils.isNotBlank(tdk)) {
            // 三道换D 数据长度加添加4位
            str = str.replaceAll("=", "D");
            // Track 3 uses a four-digit length prefix instead of two digits; the rest matches
            // encodeTrack2.
            str = (StringUtils.fillZeroBefore(Integer.toString(str.length()), 4).toUpperCase() + str);
            // 不足16倍数位
            if (str.length() % 16 > 0) {
                str = StringUtils.fillZeroEnd(str, str.length() + (16 - str.length() % 16));
            }
            // 加密
            str = encodeDes(str, tdk);
        }
        return str;
    }

    public static String encodeByteDesFillStr(String src, String key) {
        String str = "";
        if (StringUtils.isNotBlank(src) && StringUtils.isNotBlank(key)) {
            // src is space-padded to a multiple of 8 characters and key is zero-padded to a
            // multiple of 8 hex digits, so a 5-character src targets 8. The padded src is then
            // encrypted as GBK text.
            int size = 8;
            int tmpLen = src.length() % size;
            String s = tmpLen > 0 ? StringUtils.fillSpaceEnd(src, src.length() + (size - tmpLen)) : src;
            tmpLen = key.length() % size;
            key = tmpLen > 0 ? StringUtils.fillZeroEnd(key, key.length() + (size - tmpLen)) : key;
            str = encodeByteDes(s, key, "GBK");
        }
        return str;
    }

    /**
     * @desc 获取数据的MD5加密
     * @return
     */
    public static String getHexMd5Str(String origString) {
        String origMD5 = null;
        try {
            // The digest covers the uppercase hex text of the GBK bytes, not the raw bytes, so "A"
            // is hashed as the two characters "41". Any failure is printed and null is returned.
            String s = byteArray2HexStr(origString.getBytes("GBK"));
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] result = md5.digest(s.getBytes("GBK"));
            origMD5 = byteArray2HexStr(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return origMD5;
    }

    private static String byteArray2HexStr(byte[] bs) {
        StringBuffer sb = new StringBuffer();
        for (byte b : bs) {
            sb.append(byte2HexStr(b));
        }

        return sb.toString();
    }

    private static String byte2HexStr(byte b) {
        // Negative bytes are lifted to 0..255 before being split into two hex digits, so -1
        // becomes 255 and gives "FF".
        int n = b;
        if (n < 0) {
            n = b & 0xFF;
        }

        return (Integer.toHexString(n / 16) + Integer.toHexString(n % 16)).toUpperCase();
    }

    public static String encodePin(String pin, String pan, String pinKey) {
        // The PIN field is the two-digit PIN length followed by the PIN, filled with "F" to 16
        // characters.
        byte[] pinBs = str2Bcd(StringUtils
                .fillCharEnd(StringUtils.sureZeroBefore(Integer.toString(pin.length()), 2) + pin, 16, "F"));
        // The PAN field takes the 12 digits before the last PAN digit; a PAN shorter than 13
        // characters throws.
        byte[] panBs = str2Bcd(
                StringUtils.fillZeroBefore(pan.substring(pan.length() - 13, pan.length() - 1), 16));
        String txt = bytes2HexStr(getXor(pinBs, panBs));

        return encodeDes(txt, pinKey);
    }

    public static String decode_ANSIX9_8(String pan, String str2) {
        String pin_block = "";
        int pan_length = pan.length();
        for (int i = 0; i < (12 - pan.length()); i++) {
            pan = "0" + pan;
        }
        // Four zeros followed by the 12 characters that end one before the original end give a
        // 16-character block.
        String pan_block = "0000" + pan.substring(pan_length - 12 - 1, pan_length - 1);
        String str = pan_block;

        byte[] bytes1 = new byte[str.length()];
        byte[] bytes2 = new byte[str.length()];
        // XORs the block with str2 one hex pair at a time and zero-pads each result to two
        // lowercase digits; str2 needs at least 16 characters.
        for (int i = 0; i < str.length(); i = i + 2) {
            String temp = str.substring(i, i + 2);
            String temp2 = str2.substring(i, i + 2);
            Integer temp_i = Integer.valueOf(temp, 16);
            Integer temp2_i = Integer.valueOf(temp2, 16);
            int result = temp_i ^ temp2_i;
            String result_str = Integer.toHexString(result & 0xff);
            if (result_str.length() < 2) {
                result_str = "0" + result_str;
            }
            pin_block += result_str;
        }
        // Returns the six characters that follow the first two of the clear block.
        String pin = pin_block.substring(2, 8);
        return pin;
    }

    /**
     * 天喻方案解密（银商）
     *
     * @param encTrack
     * @param randomNum
     * @return
     */
    public static String decodeTyTrack(String encTrack, String randomNum) {
        String track = "";
        if (StringUtils.isNotBlank(encTrack) && StringUtils.isNotBlank(randomNum)) {
            // key1 is randomNum encrypted under the all-F double-length key, and key2 is randomNum
            // complemented and then encrypted under the same key. The track is decrypted with key1
            // followed by key2.
            String defKey = "FFFFFFFFFFFFFFFF";
            String def2Key = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            String key1 = encodeDes(randomNum, def2Key);
            String key2 = getXor(randomNum, defKey);
            key2 = encodeDes(key2, def2Key);
            track = decodeDes(encTrack, key1 + key2);
        }
        return track;
    }


    /**
     * 解密pin
     *
     * @param pinTxt
     * @return
     */
    public static String decodePinTxt(String pinTxt, String pan) {
        // Reverses the XOR of encodePin: the first two result characters are read as a decimal
        // length, and that many characters after them are returned, so "041234FFFFFFFFFF" yields
        // "1234".
        byte[] pinBs = str2Bcd(pinTxt);
        byte[] panBs = str2Bcd("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        String s = bytes2HexStr(getXor(pinBs, panBs));
        int len = Integer.parseInt(s.substring(0, 2));
        return s.substring(2, len + 2);
    }

}
