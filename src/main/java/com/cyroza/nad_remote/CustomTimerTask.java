/*
 * TimerTask whose subclasses set isDone when they fire; reset() clears it.
 */
package com.cyroza.nad_remote;

import java.util.TimerTask;

class CustomTimerTask extends TimerTask
{
    volatile boolean isDone = false;
    public void run() {}
    boolean isDone()
    {
        return isDone;
    }
    void reset()
    {
        isDone = false;
    }
}
