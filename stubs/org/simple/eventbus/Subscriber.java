// Stand-in for AndroidEventBus's @Subscriber annotation (org.simple.eventbus), which is not served
// by any package registry. It marks a one-parameter method that EventBus calls for events posted
// under the same tag.
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {
	/** 事件的 tag：post(event, tag) 只交给 tag 相同的方法 */
	String tag();
}
