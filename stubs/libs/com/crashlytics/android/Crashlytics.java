package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit, which is not served: a kit handed to Fabric.with(), doing
 * nothing.
 */
public class Crashlytics
{
}
