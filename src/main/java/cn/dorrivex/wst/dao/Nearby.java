/*
 * Nearby shop with its coordinates, a Distance value and a hideDistance flag; Id is boxed and may
 * be null.
 */
package cn.dorrivex.wst.dao;

/**
 * 附近的商铺的
 */
public class Nearby
{
    /**
     * 商铺Id
     */
    public Long Id;
    public String Name;
    public String Introduction;
    public String Logo;
    public String Address;
    public double Longitude;
    public double Latitude;
    public double Distance;
    public boolean hideDistance;
}
