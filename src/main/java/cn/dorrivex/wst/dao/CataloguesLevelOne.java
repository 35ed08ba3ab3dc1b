/*
 * First-level menu item with id, display name and image address.
 */
package cn.dorrivex.wst.dao;

/**
 * 一级菜单
 */
public class CataloguesLevelOne
{
    public long id;
    public String name;
    public String imageUrl;
}
