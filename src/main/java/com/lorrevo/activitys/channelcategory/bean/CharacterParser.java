/*
 * Maps each character to a lowercase pinyin initial. It encodes the character in GBK, turns the
 * two bytes into one code, and finds which letter range that code falls in. getSelling walks the
 * string, firstLetter rejects ASCII and out-of-range codes, and gbCode does the encoding; anything
 * without an initial is copied through unchanged. The parser holds no mutable state and is used
 * through its single eager instance.
 */
package com.lorrevo.activitys.channelcategory.bean;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母，用于 A-Z 品牌列表的排序和索引。
 * <p>
 * GB2312 一级汉字（16-55 区）按拼音排序，所以每个字母开始的区位码就能确定一个汉字的拼音首字母。
 * 二级汉字（56-87 区）按部首排序，查不到首字母；这类字和其他非汉字字符原样保留。
 * 多音字按它在一级字库中的位置（通常是常用读音）取首字母。
 */
public class CharacterParser {

    /** 各字母第一个汉字的区位码（高字节 << 8 | 低字节），与 LETTERS 一一对应 */
    private static final int[] LETTER_CODES = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE,
            0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA,
            0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1};

    /** 没有 i、u、v 开头的汉字拼音 */
    private static final char[] LETTERS = {
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q',
            'r', 's', 't', 'w', 'x', 'y', 'z'};

    /** 一级汉字最后一个字（“座”）的区位码 */
    private static final int LAST_CODE = 0xD7F9;

    /**
     * If the GBK charset is missing, every lookup returns 0 and strings pass through unchanged.
     */
    private static final String CHARSET = "GBK";

    private static CharacterParser characterParser = new CharacterParser();

    public static CharacterParser getInstance() {
        return characterParser;
    }

    private CharacterParser() {
    }

    /**
     * 取一个字符串的拼音首字母串：一级汉字换成小写拼音首字母，其他字符原样保留。
     * 例如 “兰芝 Laneige” → “lz Laneige”。调用者只看第一个字符是否 A-Z。
     *
     * @param chs 字符串，null 当作空串
     * @return 与输入等长的字符串
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(chs.length());
        for (int i = 0; i < chs.length(); i++) {
            char ch = chs.charAt(i);
            char letter = firstLetter(ch);
            buffer.append(letter != 0 ? letter : ch);
        }
        return buffer.toString();
    }

    /**
     * 一个汉字的拼音首字母，查不到时返回 0
     */
    private char firstLetter(char ch) {
        // ASCII characters are left as they are without being encoded.
        if (ch < 0x80) {
            return 0;
        }
        int code = gbCode(ch);
        // Codes below the first range start or above LAST_CODE have no initial.
        if (code < LETTER_CODES[0] || code > LAST_CODE) {
            return 0;
        }
        // Scanning from the end returns the letter of the largest start not above the code; a code
        // at or above LETTER_CODES[1] but below LETTER_CODES[2] gives 'b'. The table must stay
        // ascending and aligned with LETTERS.
        for (int i = LETTER_CODES.length - 1; i >= 0; i--) {
            if (code >= LETTER_CODES[i]) {
                return LETTERS[i];
            }
        }
        return 0;
    }

    /**
     * 字符的 GB2312 区位码（两个字节），不是 GB2312 双字节字符时返回 0。
     * 用 GBK 编码：GB2312 字符的编码与 GBK 相同；GBK 扩展字符的低字节小于 0xA1，这里排除掉。
     */
    private int gbCode(char ch) {
        try {
            byte[] bytes = String.valueOf(ch).getBytes(CHARSET);
            if (bytes.length != 2 || (bytes[1] & 0xFF) < 0xA1) {
                return 0;
            }
            // Masking with 0xFF undoes Java's signed bytes; for example, byte -80 becomes 176
            // (0xB0).
            return ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        } catch (UnsupportedEncodingException e) {
            return 0;
        }
    }
}
