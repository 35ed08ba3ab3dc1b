// Stand-in for xUtils 2.x (com.lidroid.xutils): ViewUtils, the reflective view and event injector.
// Binds @ViewInject fields and the @OnClick, @OnItemClick, @OnRadioGroupCheckedChange,
// @OnCompoundButtonCheckedChange, @OnGroupClick and @OnChildClick handlers; nothing more.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnChildClick;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnGroupClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

public class ViewUtils {

	/** 事件注解 -> {设置监听的方法名, 监听接口} */
	private static final Map<Class<? extends Annotation>, Object[]> EVENTS = new LinkedHashMap<Class<? extends Annotation>, Object[]>();

	static {
		EVENTS.put(OnClick.class, new Object[] { "setOnClickListener", View.OnClickListener.class });
		EVENTS.put(OnItemClick.class, new Object[] { "setOnItemClickListener", AdapterView.OnItemClickListener.class });
		EVENTS.put(OnRadioGroupCheckedChange.class, new Object[] { "setOnCheckedChangeListener", RadioGroup.OnCheckedChangeListener.class });
		EVENTS.put(OnCompoundButtonCheckedChange.class, new Object[] { "setOnCheckedChangeListener", CompoundButton.OnCheckedChangeListener.class });
		EVENTS.put(OnGroupClick.class, new Object[] { "setOnGroupClickListener", ExpandableListView.OnGroupClickListener.class });
		EVENTS.put(OnChildClick.class, new Object[] { "setOnChildClickListener", ExpandableListView.OnChildClickListener.class });
	}

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 在 root 中查找 View, 注入到 handler 的字段并设置事件监听. 找不到的 id 直接跳过.
	 * 只看应用自己的类 (遇到 android.* / java.* 的父类即停止).
	 */
	public static void inject(Object handler, View root) {
		try {
			for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					View view = inject == null ? null : root.findViewById(inject.value());
					if (view != null) {
						field.setAccessible(true);
						field.set(handler, view);
					}
				}
				for (Method method : c.getDeclaredMethods()) {
					for (Map.Entry<Class<? extends Annotation>, Object[]> event : EVENTS.entrySet()) {
						Annotation annotation = method.getAnnotation(event.getKey());
						if (annotation != null) {
							bind(handler, root, method, (int[]) event.getKey().getMethod("value").invoke(annotation), (String) event.getValue()[0], (Class<?>) event.getValue()[1]);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failed field or listener stops the whole injection with a RuntimeException,
			// unlike xUtils, which catches and logs each failure and goes on with the rest.
			throw new RuntimeException(e);
		}
	}

	/** 为每个 id 的 View 设置一个代理监听, 回调时以监听自己的参数调用 method, 并返回它的结果 */
	private static void bind(final Object handler, View root, final Method method, int[] ids, String setter, Class<?> listenerType) throws Exception {
		method.setAccessible(true);
		Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] { listenerType }, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class) {
				return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "ViewUtils listener for " + method;
			}
			try {
				return method.invoke(handler, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
		for (int id : ids) {
			View view = root.findViewById(id);
			if (view != null) {
				view.getClass().getMethod(setter, listenerType).invoke(view, listener);
			}
		}
	}
}
