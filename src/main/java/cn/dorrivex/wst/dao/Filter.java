/*
 * Filter parameter whose key setter keeps KeyValue and its text EnumValue in step.
 */
package cn.dorrivex.wst.dao;

public class Filter {
    public long catalogueId;
    public String ParaName; // 参数名称
    public String EnumName;
    public String EnumValue;
    public int KeyValue;

    public Filter() {
    }

    public Filter(String ParaName, int KeyValue) {
        this.ParaName = ParaName;
        setKeyValue(KeyValue);
    }

    /**
     * For 5, EnumValue becomes "5"; 0 also sets EnumName to 全部, other keys leave EnumName as it
     * was.
     */
    public void setKeyValue(int KeyValue) {
        this.KeyValue = KeyValue;
        EnumValue = String.valueOf(KeyValue);
        if (KeyValue == 0) {
            EnumName = "全部";
        }
    }
}
