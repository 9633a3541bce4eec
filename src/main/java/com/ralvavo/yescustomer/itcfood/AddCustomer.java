/*
 * Turns EditCustomer's form into a create form. It clears the stored edit id, lets the parent
 * build the screen, then gives it a fresh customer code, status "1" and the add endpoint. On save
 * it tags the request with operation=add and inserts the new customer row locally.
 */
package com.ralvavo.yescustomer.itcfood;

import android.os.Bundle;

import com.ralvavo.yescustomer.itcfood.database.AppState;

/**
 * EditCustomer's form used to create a customer: a new code for the salesman, its row written on
 * save, and the customer posted to the server with operation=add.
 */
public class AddCustomer extends EditCustomer {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getSharedPreferences("Preference", MODE_PRIVATE).edit().remove("CustomerEditid").apply();
        super.onCreate(savedInstanceState);
        setTitle("Add Customer");
        customerCode = AppState.session.newCustomerNumber(salesCode);
        customerStatus = "1";
        postUrl = "http://" + serverPath + "/AddCustNew.php";
    }

    @Override
    protected void prepareSave() {
        requestParams.put("operation", "add");
        // customerCode is passed in two places; every other field starts empty or "0" apart from
        // status, branch and sales code.
        AppState.session.insertCustomer(customerCode, "", "", "", "", "", "", customerStatus, branchCode,
                salesCode, "0", "", "", "", "", "", "0", "", "", "", "", "", "", "", customerCode, "");
    }
}
