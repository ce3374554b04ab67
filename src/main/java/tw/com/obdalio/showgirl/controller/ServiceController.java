/*
 * Ties a service's binding to a screen's lifecycle. It binds on start and unbinds on stop; on
 * destroy it unbinds if still bound and stops the service. The connection has to be given through
 * setConnection before onStart, since binding uses it. The stored binder is only what setBinder
 * last received.
 */
package tw.com.obdalio.showgirl.controller;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.lang.ref.WeakReference;

import tw.com.obdalio.gameresource.viewcontroller.ViewController;

public class ServiceController<SERVICE extends Service> implements ViewController{
    private ServiceConnection mConnection;

    private Class<SERVICE> serviceClass;
    /**
     * Weak so the controller does not hold the context; each call fetches it again.
     */
    private WeakReference<Context> mContext;
    private IBinder mBinder;
    // Whether mConnection is currently bound, so it is never unbound twice
    private boolean mBound;

    @Override
    public void onCreate() {

    }

    public ServiceController(Context context, Class<SERVICE> serviceClass){
        mContext = new WeakReference<>(context);
        this.serviceClass = serviceClass;
    }

    @Override
    public void onStart() {
        Intent intent = new Intent(mContext.get(), serviceClass);
        mContext.get().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Marked bound right after the bind request, so onStop or onDestroy will unbind it.
        mBound = true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPostResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {
        if (mBound) {
            mContext.get().unbindService(mConnection);
            mBound = false;
        }
    }

    @Override
    public void onDestroy() {
        if (mBound) {
            mContext.get().unbindService(mConnection);
            mBound = false;
        }
        // Stops the service even when it was also started separately through startService.
        mContext.get().stopService(new Intent(mContext.get(), serviceClass));
    }

    public void startService() {
        mContext.get().startService(new Intent(mContext.get(), serviceClass));
    }

    public void stopService() {
        mContext.get().stopService(new Intent(mContext.get(), serviceClass));
    }

    public IBinder getBinder(){
        return mBinder;
    }

    public void setBinder(IBinder binder){
        this.mBinder = binder;
    }

    public void setConnection(ServiceConnection serviceConnection){
        this.mConnection = serviceConnection;
    }
}
