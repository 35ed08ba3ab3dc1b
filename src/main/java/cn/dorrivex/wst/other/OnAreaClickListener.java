/*
 * Single-method callback that carries the fragment a level was picked in, together with the picked
 * Area.
 */
package cn.dorrivex.wst.other;

import android.support.v4.app.Fragment;

import cn.dorrivex.wst.dao.Area;

/**
 * 地区列表某一级选中后通知宿主：结束选择或进入下一级
 */
public interface OnAreaClickListener {

	void next(Fragment chooseFragment, Area area);
}
