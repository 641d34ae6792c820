/*
 * Runs a one-shot delay on a java.util.Timer and reports through isRunning() whether that delay is
 * still pending. resetTimer() cancels the old timer and task and builds new ones, because a
 * cancelled Timer or TimerTask cannot be scheduled again. Only tasks made by resetTimer() call the
 * registered handler when they fire.
 */
package com.cyroza.nad_remote;

import android.util.Log;

import java.util.Timer;

public class CustomTimer
{
    private String TAG = "Custom Timer";
    private Timer myTimer;
    private CustomTimerTask myTask;
    private MyHandlerInterface myHandler;

    private boolean bRunning = false;
    public CustomTimer()
    {
        // No task is scheduled here, so isRunning() stays false until resetTimer() runs.
        Log.e(TAG,"Timer Created");
        myTimer = new Timer();

        myTask = new CustomTimerTask(){
            public void run() {
                isDone = true;
            }

        };
    }

    public CustomTimer(int nDelay)
    {
        Log.e(TAG,"Timer Created:" + nDelay);
        myTimer = new Timer();

        myTask = new CustomTimerTask(){
            public void run() {
                isDone = true;
            }

        };

        myTimer.schedule(myTask, nDelay);
        bRunning = true;
    }

    public void setHandlerListener(MyHandlerInterface listener)
    {
        myHandler = listener;
    }

    public boolean isRunning()
    {
        // Both flags are needed: a fired task sets isDone, while stopTimer() clears bRunning and
        // the done flag.
        if(myTask.isDone() == false && bRunning == true)
            return true;

        return false;
    }

    public void resetTimer(int nDelay)
    {
        myTimer.cancel();
        myTimer.purge();

        myTask.cancel();
        myTask.reset();

        myTimer = new Timer();
        myTask = new CustomTimerTask(){
            public void run() {

                isDone = true;
                if(myHandler != null)
                    myHandler.onHandle(null);
            }

        };

        myTimer.schedule(myTask, nDelay);
        bRunning = true;
    }

    public void stopTimer()
    {
        myTimer.cancel();
        myTimer.purge();

        myTask.cancel();
        myTask.reset();
        bRunning = false;
    }
}
