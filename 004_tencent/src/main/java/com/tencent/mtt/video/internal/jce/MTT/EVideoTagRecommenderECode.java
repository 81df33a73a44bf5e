/*
 * Enum-like type for three recommender result codes, with int constants that mirror each
 * instance's value. The constructor registers every instance into __values at its index, and both
 * convert methods walk that array from index 0 to find a match by number or by name.
 */
package com.tencent.mtt.video.internal.jce.MTT;

import java.io.Serializable;

public final class EVideoTagRecommenderECode implements Serializable {
    public static final int _ERR_VideoTagRecommender_Exception = 1;
    public static final int _ERR_VideoTagRecommender_OK = 0;
    public static final int _ERR_VideoTagRecommender_Unknown = 2;
    // Must be initialized before the instances below, whose constructors register into it.
    private static EVideoTagRecommenderECode[] __values = new EVideoTagRecommenderECode[3];
    public static final EVideoTagRecommenderECode ERR_VideoTagRecommender_OK = new EVideoTagRecommenderECode(0, 0, "ERR_VideoTagRecommender_OK");
    public static final EVideoTagRecommenderECode ERR_VideoTagRecommender_Exception = new EVideoTagRecommenderECode(1, 1, "ERR_VideoTagRecommender_Exception");
    public static final EVideoTagRecommenderECode ERR_VideoTagRecommender_Unknown = new EVideoTagRecommenderECode(2, 2, "ERR_VideoTagRecommender_Unknown");
    private String __T = new String();
    private int __value;

    /**
     * The index picks the slot in __values and val becomes value(). Both are equal for all three
     * instances.
     */
    private EVideoTagRecommenderECode(int index, int val, String s) {
        this.__T = s;
        this.__value = val;
        __values[index] = this;
    }

    /**
     * Returns the first instance whose value() equals val. For example, convert(2) returns
     * ERR_VideoTagRecommender_Unknown. With no match, the assert fires if assertions are enabled,
     * and otherwise the result is null.
     */
    public static EVideoTagRecommenderECode convert(int val) {
        EVideoTagRecommenderECode code;
        int i = 0;
        while (true) {
            if (i >= __values.length) {
                assert false;
                code = null;
                break;
            }
            if (__values[i].value() == val) {
                code = __values[i];
                break;
            }
            ++i;
        }
        return code;
    }

    /**
     * Compares val with each constant's name through String.equals, so the match is exact and
     * case-sensitive. A null or unknown name finds nothing and yields null after the assert.
     */
    public static EVideoTagRecommenderECode convert(String val) {
        EVideoTagRecommenderECode code;
        int i = 0;
        while (true) {
            if (i >= __values.length) {
                assert false;
                code = null;
                break;
            }
            if (__values[i].toString().equals(val)) {
                code = __values[i];
                break;
            }
            ++i;
        }
        return code;
    }

    public int value() {
        return this.__value;
    }

    @Override
    public String toString() { return __T; }
}
