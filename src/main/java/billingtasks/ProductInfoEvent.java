/*
 * Carries one product's details to the native side; when run, it passes the id, title, display
 * price text, numeric price and currency code unchanged to nativeOnProductInfoReceived.
 */
package billingtasks;

import com.lorritix.billing.BillingInterface;

public class ProductInfoEvent implements Runnable
{
    public final String productId;
    public final String title;
    public final String priceString;
    /**
     * The numeric amount, sent alongside the display text in priceString.
     */
    public final double price;
    public final String currencyCode;

    public ProductInfoEvent(String productId, String title, String priceString, double price, String currencyCode)
    {
        this.productId = productId;
        this.title = title;
        this.priceString = priceString;
        this.price = price;
        this.currencyCode = currencyCode;
    }

    @Override
    public void run()
    {
        BillingInterface.nativeOnProductInfoReceived(productId, title, priceString, price, currencyCode);
    }
}
