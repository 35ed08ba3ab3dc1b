package cn.dorrivex.wst.dao;

/**
 * 展示的栏目，启动banner左右滑动的view，首页的左右滑动的view，短消息列表中的photoview
 */
public class Banner
{
    //    (* 仅返回 IsAPP 值为 false 时)
    //    返回对应的类型：
    //    1 follow（主表中 MarketId）,
    //    2 visible（主表中 BgColor）,
    //    3 光色官网（主表中 Url）
    public int IdType;
    //广告标题
    public String Title;
    //地址(显示的图片地址)
    public String Image;
    //    唯一识别（主表中的 Id）
    public String Id;
}
