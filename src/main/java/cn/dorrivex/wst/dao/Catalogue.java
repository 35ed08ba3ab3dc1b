/*
 * Serializable catalogue entry whose ParentId links it to a parent entry and whose Level gives its
 * depth.
 */
package cn.dorrivex.wst.dao;

import java.io.Serializable;

/**
 * 分类目录
 */
public class Catalogue implements Serializable
{
    public long Id;
    public String Name;
    public String Url;
    public String Image;
    public int Level;
    //各个品类的数量
    public int First;
    /**
     * Second to Fifth follow First, one count per level.
     */
    public int Second;
    public int Third;
    public int Forth;
    public int Fifth;

    public String Comments;
    public int SortNo;
    public long ParentId;
}
