package com.orange.vode.fr.vode.image;

/**
 * Told the payment details (ChargeLoadTask) and the outcome of an order (TvodPurchaseTask). An
 * error text is null on success.
 */
public interface PaymentListener {
    void onGetPaymentInfo(String errMsg, String prepaidCharge, String postpaidCharge, String balance, String situation);

    void onOrder(String errMsg, boolean retry);
}
