/*
 * Cocos2d-x activity that, on creation, gives itself to the billing, IAB and AppLovin helpers and
 * fills the Supertracker SDK's static application fields. Later it forwards start, stop and
 * activity results to the billing and IAB helpers.
 */
package com.lorritix;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lorritix.ads.AppLovinHelper;
import com.lorritix.billing.BillingHelper;
import com.lorritix.iab.IABHelper;
import com.lorritix.supertracker.SupertrackerSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: hands itself to the helpers and forwards its lifecycle to them.
 */
public class AppActivity extends Cocos2dxActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The helpers reach the activity through these fields, for example to run work on the UI
        // or GL thread, so the fields must be set before any such call.
        BillingHelper.getInstance().activity = this;
        IABHelper.getInstance().activity = this;
        AppLovinHelper.getInstance().activity = this;

        SupertrackerSDK._application = getApplication();
        SupertrackerSDK._targetActivityClass = AppActivity.class;
        // A missing package leaves _applicationInfo as it was; the class loader below is set
        // either way.
        try
        {
            SupertrackerSDK._applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        }
        catch (PackageManager.NameNotFoundException ignored)
        {
        }
        SupertrackerSDK.setMainClassLoader(getClassLoader());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        BillingHelper.getInstance().onStart();
        IABHelper.getInstance().onStart();
    }

    @Override
    protected void onStop()
    {
        // Helpers stop before super.onStop, the reverse of onStart, where they start after super.
        BillingHelper.getInstance().onStop();
        IABHelper.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers receive every result, whatever its requestCode.
        BillingHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        IABHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
