/*
 * Fixed string ids, one per ad placement, numbered "1" to "24" with no gaps and no repeats.
 */
package com.branolin.wtzj.util;

// Ad-position ids sent to abill/getpos.
public class AdsUtils {
    /**
     * Callers pass these as text, so a new placement takes the next unused number, "25", and must
     * not reuse one. Ids are matched as strings, not numbers.
     */
    public static final String SPLASH = "1";
    public static final String EXIT_NATIVE = "2";
    public static final String EXIT_REWARD = "3";
    public static final String DIALOG_COIN_NATIVE = "4";
    public static final String DIALOG_COIN_REWARD = "5";
    public static final String DIALOG_COIN2_NATIVE = "6";
    public static final String DIALOG_COIN2_REWARD = "7";
    public static final String DIALOG_INFO_NATIVE = "8";
    public static final String DIALOG_INFO_COIN_NATIVE = "9";
    public static final String DIALOG_LIXIAN_NATIVE = "10";
    public static final String DIALOG_LIXIAN_REWARD = "11";
    public static final String DIALOG_SIGNIN_REWARD = "12";
    public static final String EXAM_TEST_NATIVE = "13";
    public static final String EXAM_TILI_REWARD = "14";
    public static final String FULI_DIALOG_NATIVE = "15";
    public static final String FULI_DIALOG_REWARD = "16";
    public static final String FULI_VIDEO_REWARD = "17";
    public static final String FULI_XIANGZI_REWARD = "18";
    public static final String SUIPIAN_FRAGMENT_NATIVE = "19";
    public static final String SUIPIAN_VIDEO_REWARD = "20";
    public static final String SUIPIAN_WAKUANG_REWARD = "21";
    public static final String SUIPIAN_WANNENG_REWARD = "22";
    public static final String CHUANG_3_REWARD = "23";
    public static final String USER_VIDEO_REWARD = "24";
}
