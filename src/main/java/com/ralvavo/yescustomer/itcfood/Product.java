/*
 * Holds one product's text fields for the list adapters. The full constructor stores each value
 * under both of its names, so adapters that read either name see the same data.
 */
package com.ralvavo.yescustomer.itcfood;

/**
 * One product as the product lists show it. ProductAdapter reads name, cgstId, sgstId and igstId;
 * StockAdapter and ProductDetailsAdapter read the same values as productName, cgst, sgst and igst.
 */
public class Product {
    public String productId;
    public String name;
    public String productName;
    public String imageUrl;
    public String rate;
    public String categoryId;
    public String description;
    public String cgstId;
    public String cgst;
    public String sgstId;
    public String sgst;
    public String igstId;
    public String igst;
    public String pack;
    public String hsnCode;
    public String stock;
    /** Tax code of the additional cess. */
    public String taxId;
    public String quantity;

    /**
     * Every argument is stored as given. name is also copied to productName, and each tax id is
     * also copied to cgst, sgst or igst. quantity stays null.
     */
    public Product(String productId, String name, String imageUrl, String rate, String categoryId,
                   String description, String cgstId, String sgstId, String igstId, String pack,
                   String hsnCode, String stock, String taxId) {
        this.productId = productId;
        this.name = name;
        this.productName = name;
        this.imageUrl = imageUrl;
        this.rate = rate;
        this.categoryId = categoryId;
        this.description = description;
        this.cgstId = cgstId;
        this.cgst = cgstId;
        this.sgstId = sgstId;
        this.sgst = sgstId;
        this.igstId = igstId;
        this.igst = igstId;
        this.pack = pack;
        this.hsnCode = hsnCode;
        this.stock = stock;
        this.taxId = taxId;
    }

    /**
     * ProductDetails' form, shown by ProductDetailsAdapter: imageUrl shows in the pack view and quantity in
     * the stock view.
     */
    public Product(String productId, String productName, String rate, String imageUrl, String quantity) {
        // Only these five fields are set. description, the tax fields, pack, hsnCode, stock and
        // taxId stay null, so an adapter that reads them gets nothing for this kind of item.
        this.productId = productId;
        this.name = productName;
        this.productName = productName;
        this.rate = rate;
        this.imageUrl = imageUrl;
        this.quantity = quantity;
    }
}
