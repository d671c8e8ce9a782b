// Stand-in for AndroidEventBus's EventBus (org.simple.eventbus), which is not served by any package
// registry. register(obj) collects the @Subscriber methods of obj's class and its superclasses;
// post(event, tag) hands the event to every registered method whose tag is equal and whose single
// parameter type accepts the event, always through a Handler on the main looper (so delivery is on
// the main thread and in posting order); unregister(obj) stops delivery to obj.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class EventBus {
	private static final String TAG = "EventBus";
	private static volatile EventBus sDefault;

	/** One registered @Subscriber method of one object. */
	private static final class Subscription {
		final Object target;
		final Method method;
		final String tag;
		final Class<?> paramType;

		Subscription(Object target, Method method, String tag, Class<?> paramType) {
			this.target = target;
			this.method = method;
			this.tag = tag;
			this.paramType = paramType;
		}
	}

	private final List<Subscription> mSubscriptions = new ArrayList<Subscription>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private EventBus() {
	}

	public static EventBus getDefault() {
		if (sDefault == null) {
			synchronized (EventBus.class) {
				if (sDefault == null) {
					sDefault = new EventBus();
				}
			}
		}
		return sDefault;
	}

	/** 注册 subscriber 及其父类中所有带 @Subscriber 的方法（含 private） */
	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		synchronized (mSubscriptions) {
			for (Subscription s : mSubscriptions) {
				if (s.target == subscriber) {
					return; // 已注册，不重复
				}
			}
			for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				String name = c.getName();
				if (name.startsWith("android.") || name.startsWith("java.")) {
					break;
				}
				for (Method m : c.getDeclaredMethods()) {
					Subscriber ann = m.getAnnotation(Subscriber.class);
					if (ann == null) {
						continue;
					}
					Class<?>[] params = m.getParameterTypes();
					if (params.length != 1) {
						Log.e(TAG, "@Subscriber method needs one parameter: " + m);
						continue;
					}
					m.setAccessible(true);
					mSubscriptions.add(new Subscription(subscriber, m, ann.tag(), params[0]));
				}
			}
		}
	}

	public void unregister(Object subscriber) {
		synchronized (mSubscriptions) {
			for (int i = mSubscriptions.size() - 1; i >= 0; i--) {
				if (mSubscriptions.get(i).target == subscriber) {
					mSubscriptions.remove(i);
				}
			}
		}
	}

	/** 按 tag 发布事件，在主线程交给匹配的订阅方法 */
	public void post(final Object event, final String tag) {
		if (event == null) {
			return;
		}
		final List<Subscription> matched = new ArrayList<Subscription>();
		synchronized (mSubscriptions) {
			for (Subscription s : mSubscriptions) {
				if (s.tag.equals(tag) && s.paramType.isAssignableFrom(event.getClass())) {
					matched.add(s);
				}
			}
		}
		for (final Subscription s : matched) {
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isRegistered(s)) {
						return; // 发布之后、送达之前已注销
					}
					try {
						s.method.invoke(s.target, event);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					} catch (InvocationTargetException e) {
						Throwable cause = e.getCause();
						if (cause instanceof RuntimeException) {
							throw (RuntimeException) cause;
						}
						if (cause instanceof Error) {
							throw (Error) cause;
						}
						throw new RuntimeException(cause);
					}
				}
			});
		}
	}

	private boolean isRegistered(Subscription s) {
		synchronized (mSubscriptions) {
			return mSubscriptions.contains(s);
		}
	}
}
