package com.sf.sdk;

import com.sf.sdk.data.SFProductDetails;

import java.util.List;

/**
 * Gets the store's products with their prices in the user's local currency.
 */
public interface SFLocaleCurrencyListener {

    void onLocaleCurrency(List<SFProductDetails> products);
}
