package cn.dorrivex.wst.dao;

/**
 * Each entry carries its own SortNo, and nothing here orders the entries.
 */
public class FilterEnum {
    public String EnumValue;//参数值
    public String EnumName; // 参数名
    public long EnumKey; // 展示数量
    public int SortNo; // 顺序
}
