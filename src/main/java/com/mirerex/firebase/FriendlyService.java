package com.mirerex.firebase;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

/*
* FriendlyService is a simple wrapper on Service class, it helps you to use a handler easily to communicate between Main Thread and Services(Workthread)
* Override @gotDataOnUIThread method to receive events from service and to perform events on UI thread
* use @sendDataToUIThread to send events from service to UI thread
* */
public abstract class FriendlyService extends Service {

    /*
    * This internal interface helps to bind service with class providing context*/
    public interface OnServiceConnectedCallback<T extends FriendlyService> {
        /**
         * Hands over the connection too, so the caller can later unbind with it.
         */
        void onServiceConnected(T service , ServiceConnection serviceConnection);
    }

    public FriendlyService mService;

    private MyHandler mHander = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept as a field so sendDataToUIThread can build a handler if onCreate has not run yet.
        mService = this;
        mHander = new MyHandler(this);
    }

    /*
    * Handler design pattern to prevent memory leaks*/
    private static class MyHandler extends Handler {

        private final WeakReference<FriendlyService> mService;

         MyHandler(FriendlyService service){
            this.mService = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // get() returns null once the service has been collected, so a message still queued
            // then would throw here.
            mService.get().gotDataOnUIThread(msg.what, msg.getData(), msg.obj);
        }
    }

    /*
    * Simple binder class to bind service*/
    public class LocalBinder extends Binder{
        /**
         * Only works in the same process, because the binder is cast straight back to the service.
         */
        FriendlyService getService(){
            return FriendlyService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    /*
    * This is a method for service to communicate with UI thread, triggered from @sendDataToUIThread and your overrided method @gotDataOnUIThread,
    * @param data data from service
    * */
    public void gotDataOnUIThread(int action, Bundle data, Object object) {

    }

    /*
    * Service default method to get called when service bind is done
    * @param intent intent passed
    * @return object of binder
    * */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
    * @param context context to start service
    * @param serviceClass An class of type service to take action upon*/
    public static final <T extends FriendlyService> void startService(Context context, Class<T> serviceClass){
        context.startService(new Intent(context, serviceClass));
    }

    /*
    * This method is used to bind service with context and interface to use service*/
    public static final <T extends FriendlyService> void startOrBindService(final Context context, Class<T> serviceClass, final OnServiceConnectedCallback<T> serviceConnectedCallback){
        Intent service = new Intent(context, serviceClass);
        context.startService(service);
        context.bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The callback receives the service and this connection; the cast to T assumes
                // serviceClass really is a T.
                LocalBinder binder = (LocalBinder) service;
                if(serviceConnectedCallback!=null && binder.getService() instanceof FriendlyService)
                    serviceConnectedCallback.onServiceConnected((T)binder.getService(), this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, Context.BIND_AUTO_CREATE);
    }

    /*
    * triggered to call gotDataOnUIThread method of service on the UI thread
    * @param bundle data to pass to the UI thread
    * */
    public final void sendDataToUIThread(int action, Bundle bundle, Object object){
        // The handler is built on the thread that first calls here if onCreate has not set it, so
        // messages would then run on that thread.
        if( mHander == null )mHander = new MyHandler(mService);
        android.os.Message msg = new android.os.Message();
        msg.what = action;
        msg.setData(bundle);
        msg.obj = object;
        mHander.sendMessage(msg);
    }


    /*
    * To stop connection b/w service and context, if not done then clear it on your service destroy method
    * */
    public static void unbindService(Context context, ServiceConnection connection){
        context.unbindService(connection);
    }
}
