/*
 * Callback CustomTimer invokes with null when a reset timer fires.
 */
package com.cyroza.nad_remote;

public interface MyHandlerInterface
{
    void onHandle(Object object);
}
