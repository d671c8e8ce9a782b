package com.dorvevel.dwuliu.notify;

import java.util.Observer;

/**
 * Observer with lifecycle hooks so a listener can be paused, refreshed or detached.
 */
public interface IListener extends Observer {
    public void release();

    public void reQueryData();

    public void enableListener(boolean enable);


}
