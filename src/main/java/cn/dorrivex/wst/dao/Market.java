/*
 * Serializable market record with name, catalogue text, image, address, shop count and a texSum
 * amount.
 */
package cn.dorrivex.wst.dao;

import java.io.Serializable;

public class Market implements Serializable {
    public long Id;
    public String Name;
    public double texSum;
    public String Catalogue;
    public String Image;
    public String Address;
    public long ShopQuantity;
}
