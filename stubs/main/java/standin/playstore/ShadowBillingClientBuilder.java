// Stand-in hook for the Play Billing Library (billing service): a Robolectric shadow of
// BillingClient.Builder whose build() returns the Play Store stand-in's client.
package standin.playstore;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BillingClient.Builder.class)
public class ShadowBillingClientBuilder
{
    @RealObject
    private BillingClient.Builder builder;
    private PurchasesUpdatedListener listener;

    @Implementation
    protected BillingClient.Builder setListener(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
        return builder;
    }

    @Implementation
    protected BillingClient build()
    {
        return new StoreBillingClient(listener);
    }
}
