/*
 * Minimal catalogue entry: id, name and the id of its parent.
 */
package cn.dorrivex.wst.dao;

public class Catalogues
{
    public long Id;
    public String Name;
    public long ParentId;
}
