/*
 * Enumerates the category kinds with numeric codes 0 to 3 and converts to and from them. Both
 * parse(int) and parse(String) fall back to All for anything they don't recognise. toString gives
 * the code as text, and getCount returns 3, the number of kinds besides All.
 */
package cn.dorrivex.wst.constant;

/**
 * 类别 全部 商场 商店 商品
 */
public enum Type {

    All(0), Market(1), Shop(2), Commodity(3);

    private int value;

    Type(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static Type parse(int position) {
        switch (position) {
            case 1:
                return Market;
            case 2:
                return Shop;
            case 3:
                return Commodity;
            default:
                return All;
        }
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

    public static int getCount() {
        return 3;
    }

    /**
     * Matching ignores case because the tag is upper-cased first, so "shop" gives Shop; a null tag
     * throws NullPointerException at toUpperCase.
     */
    public static Type parse(String tag) {
        tag = tag.toUpperCase();
        if ("COMMODITY".equals(tag)) {
            return Commodity;
        } else if ("SHOP".equals(tag)) {
            return Shop;
        } else if ("MARKET".equals(tag)) {
            return Market;
        } else {
            return All;
        }
    }

}
