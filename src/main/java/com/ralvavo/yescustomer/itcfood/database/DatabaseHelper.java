/*
 * Creates the app's local schema and rebuilds it when the version changes. SQLiteOpenHelper calls
 * onCreate the first time the database file is opened, and onUpgrade when the stored version is
 * lower than DATABASE_VERSION. onCreate runs every statement in CREATE_TABLES; onUpgrade drops
 * every name in TABLE_NAMES and then calls onCreate. The two arrays must stay in step. A table
 * that is created but not listed for dropping still exists when onUpgrade calls onCreate, so its
 * CREATE TABLE fails.
 */
package com.ralvavo.yescustomer.itcfood.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database, "yescustomer.db" (the file Settings backs up and restores), with the tables
 * DataAccess reads and writes. Dates are stored as yyyy-MM-dd text. The constructor only keeps
 * the context, so a helper may be built before its activity is attached.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "yescustomer.db";
    /**
     * Raising this value makes onUpgrade run on existing installs, which drops every table and all
     * locally stored rows with it.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Lists every table created in CREATE_TABLES, under the same names, and onUpgrade drops them
     * in this order. No table references another, so the order does not matter. orderitemTable and
     * order_booking_table have identical columns, and so do bill_table and order_bill_table.
     */
    private static final String[] TABLE_NAMES = { "beat_table", "category_table", "product",
            "product_stock_table", "tax_table", "price_type_table", "price_table", "count_table",
            "customer_table", "cart_table", "collectiont_table", "orderitemTable", "order_booking_table",
            "bill_table", "order_bill_table" };

    /**
     * Most columns are TEXT, including rates and amounts in product, price_table and
     * customer_table. The cart, order item and bill tables store rates, totals and taxes as REAL.
     * beat_table, category_table, customer_table and cart_table have no primary key, so inserting
     * the same row twice keeps both. product's PID is an INTEGER PRIMARY KEY, so a row inserted
     * without it gets the next rowid. The AUTOINCREMENT keys never reuse a deleted row's id.
     * count_table and collectiont_table use TEXT keys, and collectiont_table's updatedflagnew
     * defaults to '0'.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE beat_table ("
                    + "beat_id TEXT, beat_name TEXT, status TEXT)",
            "CREATE TABLE category_table ("
                    + "Main_Catid TEXT, Category_name TEXT, Category_status TEXT, flag_id TEXT, level TEXT, "
                    + "arrange TEXT, updatedflagnew TEXT)",
            "CREATE TABLE product ("
                    + "PID INTEGER PRIMARY KEY, Product_idnew TEXT, Product_namenew TEXT, Main_Catid TEXT, "
                    + "product_ratenew TEXT, product_desc TEXT, product_status TEXT, product_uom TEXT, "
                    + "product_image TEXT, product_barcode TEXT, product_cgst TEXT, product_sgst TEXT, "
                    + "product_igst TEXT, product_cess TEXT, product_arrange TEXT, product_hsncode TEXT, "
                    + "product_pack TEXT, product_item_variant TEXT, uom_id TEXT, hsn_desc TEXT, mrp TEXT, "
                    + "unit TEXT, product_adcess TEXT, supplier_id TEXT, updatedflagnew TEXT)",
            "CREATE TABLE product_stock_table ("
                    + "PID INTEGER PRIMARY KEY AUTOINCREMENT, Product_idnew TEXT, stock INTEGER, "
                    + "issued_stock TEXT, spcode TEXT, status TEXT)",
            "CREATE TABLE tax_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, tax_code TEXT, tax_name TEXT, tax_value REAL, "
                    + "tax_float REAL, status TEXT)",
            "CREATE TABLE price_type_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, price_typeid TEXT, price_type TEXT, "
                    + "status TEXT)",
            "CREATE TABLE price_table ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, price_id TEXT, price_typeid TEXT, "
                    + "Product_idnew TEXT, basic_rate TEXT, status TEXT, mrp TEXT, net_amountt TEXT, "
                    + "total_tax TEXT)",
            "CREATE TABLE count_table ("
                    + "_id TEXT PRIMARY KEY, count_fmcg TEXT, count_cig TEXT, updated_date_fieldnew TEXT)",
            "CREATE TABLE customer_table ("
                    + "customer_id TEXT, customer_name TEXT, shop_name TEXT, address TEXT, address1 TEXT, "
                    + "area TEXT, pincode TEXT, mobilenumber TEXT, contact_number TEXT, owner_name TEXT, "
                    + "athar_number TEXT, email TEXT, status TEXT, branchoode TEXT, spcode TEXT, "
                    + "balance_amount TEXT, tin_no TEXT, image TEXT, customer_reg TEXT, customer_type TEXT, "
                    + "latitude TEXT, longitude TEXT, pancard TEXT, gst_number TEXT, beat TEXT, city TEXT, "
                    + "customer_code TEXT, customer_categrory TEXT)",
            "CREATE TABLE cart_table ("
                    + "Main_Catid TEXT, Product_idnew TEXT, Product_namenew TEXT, product_ratenew REAL, "
                    + "Total_rateenew REAL, prd_quantitynew INTEGER, cart_stat TEXT, vat_rate REAL, "
                    + "vat_total REAL, product_cgst REAL, product_sgst REAL, product_igst REAL, "
                    + "product_igstnew REAL, product_hsncode TEXT, product_pack TEXT)",
            "CREATE TABLE collectiont_table ("
                    + "row_id TEXT PRIMARY KEY, spcode TEXT, customer_id TEXT, prev_amt TEXT, "
                    + "net_amountt TEXT, balance_amount TEXT, remark TEXT, bill_time TEXT, "
                    + "updated_date_fieldnew TEXT, updatedflagnew TEXT DEFAULT '0')",
            "CREATE TABLE orderitemTable ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, bill_nonew INTEGER, Main_Catid TEXT, "
                    + "Product_idnew TEXT, Product_namenew TEXT, product_ratenew REAL, "
                    + "prd_quantitynew INTEGER, Total_rateenew REAL, updated_date_fieldnew TEXT, "
                    + "updatedflagnew INTEGER, product_status TEXT, vat_rate TEXT, vat_total REAL, "
                    + "bill_time TEXT, customer_id TEXT, product_cgst REAL, product_sgst REAL, "
                    + "product_igst REAL, product_igstnew REAL, product_hsncode TEXT, product_pack TEXT, "
                    + "bill_type TEXT, type TEXT)",
            "CREATE TABLE order_booking_table ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, bill_nonew INTEGER, Main_Catid TEXT, "
                    + "Product_idnew TEXT, Product_namenew TEXT, product_ratenew REAL, "
                    + "prd_quantitynew INTEGER, Total_rateenew REAL, updated_date_fieldnew TEXT, "
                    + "updatedflagnew INTEGER, product_status TEXT, vat_rate TEXT, vat_total REAL, "
                    + "bill_time TEXT, customer_id TEXT, product_cgst REAL, product_sgst REAL, "
                    + "product_igst REAL, product_igstnew REAL, product_hsncode TEXT, product_pack TEXT, "
                    + "bill_type TEXT, type TEXT)",
            "CREATE TABLE bill_table ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, bill_nonew INTEGER, cardtype TEXT, "
                    + "net_amountt REAL, Total_rateenew REAL, shift REAL, discount TEXT, advancae REAL, "
                    + "due_amount TEXT, due_date TEXT, updated_date_fieldnew TEXT, updatedflagnew INTEGER, "
                    + "bill_time TEXT, bill_statuss TEXT, vat_total REAL, par_charge TEXT, con_charge TEXT, "
                    + "spcode TEXT, customer_id TEXT, product_cgst REAL, product_sgst REAL, "
                    + "product_igst REAL, product_igstnew REAL, product_dsft TEXT, product_rsft TEXT, "
                    + "product_longs TEXT, product_ksft TEXT, product_TOTALPAY TEXT, prev_amt TEXT, "
                    + "bill_type TEXT, type TEXT)",
            "CREATE TABLE order_bill_table ("
                    + "row_id INTEGER PRIMARY KEY AUTOINCREMENT, bill_nonew INTEGER, cardtype TEXT, "
                    + "net_amountt REAL, Total_rateenew REAL, shift REAL, discount TEXT, advancae REAL, "
                    + "due_amount TEXT, due_date TEXT, updated_date_fieldnew TEXT, updatedflagnew INTEGER, "
                    + "bill_time TEXT, bill_statuss TEXT, vat_total REAL, par_charge TEXT, con_charge TEXT, "
                    + "spcode TEXT, customer_id TEXT, product_cgst REAL, product_sgst REAL, "
                    + "product_igst REAL, product_igstnew REAL, product_dsft TEXT, product_rsft TEXT, "
                    + "product_longs TEXT, product_ksft TEXT, product_TOTALPAY TEXT, prev_amt TEXT, "
                    + "bill_type TEXT, type TEXT)"
    };

    public DatabaseHelper(Context context) {
        // The null CursorFactory selects the default cursor. No file is opened until a readable or
        // writable database is first requested.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction, so if any statement fails no table
        // is kept and the version stays unset.
        for (String createTable : CREATE_TABLES)
            db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop succeed for a table the file does not have.
        for (String tableName : TABLE_NAMES)
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        // Recreates every table empty at the new version.
        onCreate(db);
    }
}
