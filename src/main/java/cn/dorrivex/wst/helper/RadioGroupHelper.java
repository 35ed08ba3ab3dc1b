/*
 * Turns a RadioGroup's checked button id into that button's index among the group's direct
 * children. With nothing checked the id is -1, findViewById finds no view and indexOfChild returns
 * -1. A button nested inside a child container also yields -1.
 */
package cn.dorrivex.wst.helper;

import android.widget.RadioGroup;

/**
 * RadioGroup 工具
 */
public class RadioGroupHelper {

	/**
	 * 选中按钮在子 View 中的位置，未选中时为 -1
	 */
	public static int getCheckedPosition(RadioGroup group) {
		return getCheckedPosition(group, group.getCheckedRadioButtonId());
	}

	public static int getCheckedPosition(RadioGroup group, int checkedId) {
		return group.indexOfChild(group.findViewById(checkedId));
	}
}
