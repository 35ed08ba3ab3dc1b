// Stand-in for xUtils 2.x (com.lidroid.xutils): the @OnClick handler annotation, read by ViewUtils.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 为 value 中每个 id 的 View 设置 View.OnClickListener, 回调时调用该方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
	int[] value();
}
