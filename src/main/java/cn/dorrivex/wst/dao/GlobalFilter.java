/*
 * Serializable global filter entry for a category level, with a position in the filter.
 */
package cn.dorrivex.wst.dao;

import java.io.Serializable;

public class GlobalFilter implements Serializable {
    public long Id; // 全局过滤编号（第一级目录就为Id）
    public String Name; // 全局过滤名称
    public int Level; // 品类等级
    public long ParentId; // 所属上级品类编号
    public int position; // 在过滤器中的坐标

    @Override
    public String toString() {
        // Leaves out position, so two entries differing only there print the same.
        return "GlobalFilter{" +
                "Id=" + Id +
                ", Name='" + Name + '\'' +
                ", Level=" + Level +
                ", ParentId=" + ParentId +
                '}';
    }
}
