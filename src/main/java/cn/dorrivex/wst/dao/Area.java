/*
 * Serializable region record that can be built empty or in one step.
 */
package cn.dorrivex.wst.dao;

import java.io.Serializable;

public class Area implements Serializable
{

    //地区代码(截取两位才是真正代码，余下的是填补0),
    // 比如浙江编码为 330000，区的编码为 330001-299，市的编码为 330100-330399
    public String AreaCode;
    //区域名称
    public String AreaName;
    //1 省 2 市 3区
    public int Level;

    public Area()
    {}

    /**
     * Arguments come as level, code, name, unlike the field order.
     */
    public Area(int level, String areaCode, String areaName)
    {
        AreaCode = areaCode;
        AreaName = areaName;
        Level = level;
    }
}
