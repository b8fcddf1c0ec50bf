/*
 * Callback interface with one method that receives a boolean synchronization flag.
 */
package com.example.netvmeet.newemail;

public interface CallBack {
    public void onSuccess(boolean DateSynchronization);
}
