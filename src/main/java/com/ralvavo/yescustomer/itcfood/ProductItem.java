/*
 * Carries one row of product, bill or order data as public String fields. Each constructor fills a
 * different subset and leaves the rest null, so readers must use the fields their constructor set:
 * the nine-argument form supplies everything BillProductAdapter shows, and the twelve-argument
 * form everything OrderAdapter shows.
 */
package com.ralvavo.yescustomer.itcfood;

public class ProductItem
{

    public String customerName;
    public String price;
    public String  total;
    public String orderNo;
    public String orderDate;
    public String categoryId;
    public String hsnCode;
    public String unit;
    public String packSize;
    public String cgstRate;
    public String productId;
    public String productName;
    public String stock;
    public String cgst;
    public String sgst;
    public String igst;
    public String imageUrl;
    public String totalAmount;
    public String description;
    public String orderId;
    public String note;
    public String  pack;
    public String status;
    public String  quantity;
    public String  rate;
    public String mainCatId;
    public String  vatRate;
    public String  vatTotal;
    public String  discount;
    public String deliveryDate;
    public String billNo;
    public String  customerId;
    public String shopName;
    public String priceType;



    /**
     * The first argument goes to productId, the second to productName and the third to total.
     */
    public ProductItem(String name, String newPriceValue, String newRateValue) {
        this.productId = name;
        this.productName = newPriceValue;
        this.total = newRateValue;
    }

    /**
     * Sets categoryId, hsnCode, unit, orderDate, packSize and cgstRate in argument order; the
     * seventh argument becomes orderNo and the eighth status.
     */
    public ProductItem(String cate,String i,String u,String o,String s,String cg,String notee,String statuss) {
        this.categoryId = cate;
        this.hsnCode = i;
        this.unit = u;
        this.orderDate = o;
        this.packSize = s;
        this.cgstRate = cg;
        this.orderNo = notee;
        this.status = statuss;
    }

    public ProductItem(String cate,String i,String u,String o,String rro,String ratee,String t,String vat,String dis) {
        this.mainCatId = cate;
        this.pack = i;
        this.quantity = u;
        this.rate = o;
        this.price = rro;
        this.vatRate = ratee;
        this.vatTotal = t;
        this.igst = vat;
        this.discount = dis;
    }

    /**
     * Arguments map in order, except that the seventh sets productId and the eighth packSize.
     */
    public ProductItem(String hsn,String prdname,String dealDate,String cusid,String total,String bill,String prdid,String pack,String shopname,String priceTypes) {

        this.hsnCode = hsn;
        this.productName = prdname;
        this.deliveryDate = dealDate;
        this.customerId = cusid;
        this.total = total;
        this.billNo = bill;
        this.packSize = pack;
        this.productId = prdid;
        this.shopName = shopname;
        this.priceType = priceTypes;
    }

    /**
     * Argument order differs from field order: the second argument is totalAmount, the third
     * orderNo, the fifth stock and the sixth customerId.
     */
    public ProductItem(String orderids,String totalAmount,String orderNo,String customer,String stock,String cusy,String cgst,String sgst,String image,String desc,String dates, String note) {
        this.orderId = orderids;
        this.orderNo = orderNo;
        this.totalAmount = totalAmount;
        this.customerName = customer;
        this.stock = stock;
        this.customerId = cusy;
        this.cgst = cgst;
        this.sgst = sgst;
        this.imageUrl = image;
        this.description = desc;
        this.orderDate = dates;
        this.note = note;
    }

    /**
     * Returns null unless the three- or ten-argument constructor was used, as only those set
     * total.
     */
    public String getTotal() {
        return total;
    }

}
