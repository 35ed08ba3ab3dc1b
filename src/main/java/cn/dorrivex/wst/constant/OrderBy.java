/*
 * Maps a numeric sort choice to a constant and then to the SQL ORDER BY text for goods listings.
 * parse turns 1 to 4 into the price, time and collection orders and any other number into DEFAULT;
 * getOrderBy supplies the text for the ordering %s slot in Select.GLOBAL_GOODS and Select.GOODS.
 */
package cn.dorrivex.wst.constant;

public enum OrderBy {

    DEFAULT(0, "DEFAULT"), PRICEASC(1, "PRICEASC"), PRICEDESC(2, "PRICEDESC"), PUTONTIME(3, "PUTONTIME"), COLLECT(4, "COLLECT");

    private int position;

    private String value;

    OrderBy(int position, String value) {
        this.position = position;
        this.value = value;
    }

    public static OrderBy parse(int position) {
        switch (position) {
            case 1:
                return PRICEASC;
            case 2:
                return PRICEDESC;
            case 3:
                return PUTONTIME;
            case 4:
                return COLLECT;
            default:
                return DEFAULT;
        }
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Example: parse(2).getOrderBy() gives "DiscountPrice DESC"; DEFAULT takes the last branch and
     * sorts by SalesVolume, highest first.
     */
    public String getOrderBy() {
        switch (this) {
            case PRICEASC:
                return "DiscountPrice ASC";
            case PRICEDESC:
                return "DiscountPrice DESC";
            case PUTONTIME:
                return "PutOnSaleTime DESC";
            case COLLECT:
                return "CollectionVolume DESC";
            default:
                return "SalesVolume DESC";
        }
    }

}
