/*
 * Serializable delivery address record, so it can be passed as a whole object; all fields are
 * public and set directly.
 */
package cn.dorrivex.wst.dao;

import java.io.Serializable;

/**
 * 地址信息
 */
public class Address implements Serializable
{

    public boolean IsDefault;
    public long Id;
    /**
     * Label for the address, separate from ReceiverName below.
     */
    public String AddressAliasName;
    public String ReceiverName;
    //    (String)省份编码
    public String Province;
    //    (String)城市代码
    public String City;
    //    (String)区/县代码
    public String County;
    //    (String)详细地址
    public String DetailedAddress;
    //    (String)手机号
    public String Mobile;
    //    (String)固定电话区号
    //    (String)固定电话号码
    // (* 选填) (String)固定电话分机号
    public String Telephone;
    //    (String)电邮
    public String Email;
}
