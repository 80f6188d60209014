package com.lorritix.iab;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.lorritix.utils.Console;

/**
 * The connection to the Play Store's billing service. Once connected it asks whether billing is
 * supported; billingResponseCode keeps that last answer (-1 while there is none) and
 * billingSupportStatus the status cached for the native side.
 */
public class IABServiceConnection implements ServiceConnection
{
    public Activity activity;
    public boolean bound = false;
    public boolean unbound = false;
    public IInAppBillingService service;
    public int billingSupportStatus = -1;
    public int billingResponseCode = -1;

    public int getBillingResponseCode()
    {
        return billingResponseCode;
    }

    /** Asks the service again and refreshes billingSupportStatus. */
    public void updateBillingSupportStatus()
    {
        IABHelper.getInstance().queryBillingSupport(true);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        Console.trace("IABServiceConnection", "[IAB] IABServiceConnection::onServiceConnected", Console.Level.DEBUG);
        service = IInAppBillingService.Stub.asInterface(binder);
        bound = true;
        unbound = false;
        IABHelper.getInstance().queryBillingSupport(false);
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Console.trace("IABServiceConnection", "[IAB] IABServiceConnection::onServiceDisconnected", Console.Level.DEBUG);
        // service stays set, so that onStop still releases the binding; -1 makes canMakePurchases false.
        billingResponseCode = -1;
    }
}
