package com.dorvevel.dwuliu.widget.wheel;

/**
 * WheelView 的选项：一个数组，每项显示它的 toString()。
 */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	/** 选项个数 */
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/** 第 index 项的文字，越界时为 null */
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(items[index]);
	}
}
