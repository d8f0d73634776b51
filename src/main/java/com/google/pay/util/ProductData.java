package com.google.pay.util;

/**
 * One product of the ProductList message; Gson writes its fields as they are named here.
 */
public class ProductData {
    private final String id;
    private final String price;
    private final String currency;
    private final long micros;

    public ProductData(String id, String price, String currency, long micros) {
        this.id = id;
        this.price = price;
        this.currency = currency;
        this.micros = micros;
    }
}
