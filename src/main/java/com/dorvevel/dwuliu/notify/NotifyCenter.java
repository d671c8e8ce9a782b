package com.dorvevel.dwuliu.notify;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 按名称分发通知：监听者(Observer，也可以是IListener)用名称注册，
 * notify 把数据发给该名称下的所有监听者，名称下没有监听者时丢弃。
 */
public class NotifyCenter {

	/**
	 * 每个名称一个被观察者
	 */
	private static class Channel extends Observable {
		void send(Object data) {
			setChanged();
			notifyObservers(data);
		}
	}

	private static final Map<String, Channel> channels = new HashMap<String, Channel>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void register(String name, Observer observer) {
		synchronized (channels) {
			Channel channel = channels.get(name);
			if (channel == null) {
				channel = new Channel();
				channels.put(name, channel);
			}
			channel.addObserver(observer);
		}
	}

	/**
	 * 必须和register成对调用，否则监听者(如Activity)不会被释放
	 */
	public static void unregister(String name, Observer observer) {
		synchronized (channels) {
			Channel channel = channels.get(name);
			if (channel != null) {
				channel.deleteObserver(observer);
				if (channel.countObservers() == 0) {
					channels.remove(name);
				}
			}
		}
	}

	/**
	 * 发送通知
	 * 
	 * @param name 注册时的名称
	 * @param data 传给 Observer.update 的数据
	 * @param onUiThread 为true时在主线程上通知(从其它线程调用时转到主线程)；为false时在调用线程上立即通知
	 */
	public static void notify(final String name, final Object data, boolean onUiThread) {
		if (onUiThread && Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					send(name, data);
				}
			});
		} else {
			send(name, data);
		}
	}

	private static void send(String name, Object data) {
		Channel channel;
		synchronized (channels) {
			channel = channels.get(name);
		}
		if (channel != null) {
			channel.send(data);
		}
	}
}
