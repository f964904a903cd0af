/*
 * Hands out process-wide ids from a shared atomic counter starting at zero, so the first call
 * returns 1.
 */
package com.mirerex.fcm;

import java.util.concurrent.atomic.AtomicInteger;

public class AutomicIntegerHelper {
    private static final AtomicInteger idCounter=new AtomicInteger(0);

    public static int getID(){
        return idCounter.incrementAndGet();
    }
}
