package com.lorritix.helpers;

import java.text.NumberFormat;
import java.util.Currency;

public class OsUtilsHelper
{
    /** The price in its currency's format, for example 4.99 and "USD" give "$4.99". */
    public static String getFormattedPrice(double price, String currencyCode)
    {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currencyCode));
        return format.format(price);
    }
}
