/*
 * Lists orders as cards built from ProductItem rows and turns taps on a card into delete, edit or
 * detail actions. createOrderHolder opens a DataAccess and stores it, a DatabaseHelper and the
 * "Preference" SharedPreferences in static AppState fields that the click handlers use later.
 * bindOrderHolder fills the card's TextViews and attaches three listeners each time a row is
 * bound, and the listeners read their values back from those TextViews. The edit handler copies
 * the order's lines into the cart, writes edit state to preferences and starts MainActivity; the
 * other two call into OrderBillReport when it hosts the adapter.
 */
package com.ralvavo.yescustomer.itcfood;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;

import java.util.HashMap;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter
 {
    /**
     * Stored by reference from the constructor; getItemCount and binding read it live.
     */
    private List<ProductItem> orders;
    Context context;
    HashMap cache = new HashMap<>();

    public OrderAdapter(Context context,List<ProductItem> orders)
    {
       this.orders = orders;
       this.context=context;
    }

    @Override
    public int getItemCount()
    {
        return orders.size();
    }
    /**
     * Each call builds a new DataAccess and replaces AppState.session, database and preferences,
     * so the most recently created holder decides which session every handler queries.
     */
    public OrderViewHolder createOrderHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v =layoutInflater.inflate(R.layout.order_booking_contents, parent, false);
        // The new session is opened here, before any click handler can query it.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);// To Open The Database Helper Class
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);

        return new OrderViewHolder(v);
    }
    /**
     * Several views show fields under other names: dueText holds customerId, dateText
     * customerName, deliverDateText and editOrderText description, paymentModeText stock, and
     * billNo and increaseText orderId. The handlers below depend on this mapping when they read
     * the views back.
     */
    public void bindOrderHolder(OrderViewHolder orderContentsHolder, int position) {

        final ProductItem orderContents = orders.get(position);
        orderContentsHolder.orderNo.setText(orderContents.orderNo);
        orderContentsHolder.dueText.setText(orderContents.customerId);
        orderContentsHolder.totalAmountText.setText(orderContents.totalAmount);
        orderContentsHolder.dateText.setText(orderContents.customerName);
        orderContentsHolder.deliverDateText.setText(orderContents.description);
        orderContentsHolder.paymentModeText.setText(orderContents.stock);
        orderContentsHolder.vatText.setText(orderContents.imageUrl);
        orderContentsHolder.netAmountText.setText(orderContents.orderDate);
        orderContentsHolder.increaseText.setText(orderContents.orderId);
        orderContentsHolder.editOrderText.setText(orderContents.description);
        orderContentsHolder.billNo.setText(orderContents.orderId);

        String paymentType = orderContents.stock;

        // A stock value of "2" hides the image and edit areas and any other value shows them; the
        // else branch is needed because a recycled holder keeps the visibility left by its earlier
        // row. A null stock throws here.
        if(paymentType.equals("2"))
        {
            orderContentsHolder.imageLayout.setVisibility(View.GONE);
            orderContentsHolder.editLayout.setVisibility(View.GONE);
        }
        else
        {
            orderContentsHolder.imageLayout.setVisibility(View.VISIBLE);
            orderContentsHolder.editLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind, replacing those of the row the holder showed
        // before, so each click acts on the current row.
        orderContentsHolder.increaseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends orderId, customerName and description, read from billNo, dateText and
                // deliverDateText; nothing happens unless the context is an OrderBillReport.
                String invoiceNo = orderContentsHolder.billNo.getText().toString().trim();
                String customerId = orderContentsHolder.dateText.getText().toString().trim();
                String dueAmt = orderContentsHolder.dueText.getText().toString().trim();
                String deliveryDate = orderContentsHolder.deliverDateText.getText().toString().trim();

                if(context instanceof OrderBillReport)
                {
                    ((OrderBillReport) context).confirmDeleteOrder(invoiceNo,customerId ,deliveryDate);
                }
            }
        });

        orderContentsHolder.editOrderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // customerId comes from dueText, and customerName from editOrderText, which holds
                // the order's description.
                String orderNo = orderContentsHolder.orderNo.getText().toString().trim();
                String customerId = orderContentsHolder.dueText.getText().toString().trim();
                String customerName = orderContentsHolder.editOrderText.getText().toString().trim();

                // Copies every line of the order into the cart, one insertCartItem call per cursor
                // row, before switching to MainActivity.
                Cursor cursor_pro = AppState.session.queryOrderBookingByStatus(orderNo);

                if (cursor_pro != null && cursor_pro.moveToFirst())
                {

                    cursor_pro.moveToFirst();

                    // Walks rows until the cursor passes the last one; moveToNext at the end of
                    // the body advances it.
                    while (cursor_pro.isAfterLast() == false)
                    {

                        String productId =cursor_pro.getString(cursor_pro.getColumnIndex("Product_idnew"));
                        String MainCatId = cursor_pro.getString(cursor_pro.getColumnIndex("Main_Catid"));
                        String product_Name = cursor_pro.getString(cursor_pro.getColumnIndex("Product_namenew"));
                        Double product_Rate = cursor_pro.getDouble(cursor_pro.getColumnIndex("product_ratenew"));
                        String Product_quantity = cursor_pro.getString(cursor_pro.getColumnIndex("prd_quantitynew"));
                        Double Product_igst = cursor_pro.getDouble(cursor_pro.getColumnIndex("product_igst"));
                        Double Product_igstNew = cursor_pro.getDouble(cursor_pro.getColumnIndex("product_igstnew"));
                        Double Product_Total = cursor_pro.getDouble(cursor_pro.getColumnIndex("Total_rateenew"));
                        String Product_Pack = cursor_pro.getString(cursor_pro.getColumnIndex("product_pack"));//Product Pack
                        String Product_HSN = cursor_pro.getString(cursor_pro.getColumnIndex("product_hsncode"));//Product HSN Code
                        Double Cgst_rate = cursor_pro.getDouble(cursor_pro.getColumnIndex("product_cgst"));//Product_Cgst
                        Double Sgst_rate = cursor_pro.getDouble(cursor_pro.getColumnIndex("product_sgst"));//Product_Sgst
                        Double vat_rate = cursor_pro.getDouble(cursor_pro.getColumnIndex("vat_rate"));//Product_vat_rate
                        Double vat_total = cursor_pro.getDouble(cursor_pro.getColumnIndex("vat_total"));//Product_vat_total
                        // Quantity must be integer text, or parseInt throws. The line total is
                        // recomputed as quantity times rate, and the per-unit VAT as vat_total
                        // divided by quantity: quantity "3", rate 25.0 and vat_total 9.0 give a
                        // total of 75.0 and 3.0 per unit. A quantity of 0 yields an infinite or
                        // NaN per-unit value rather than an exception, because the division is
                        // done in double.
                        int quantity = Integer.parseInt(Product_quantity);
                        Double total = quantity * product_Rate;

                        AppState.session.insertCartItem(MainCatId, productId, product_Name, product_Rate, Product_quantity, total, "1",vat_total / quantity,vat_total,Cgst_rate,Sgst_rate,Product_igst,Product_Pack,Product_HSN,Product_igstNew);
                        cursor_pro.moveToNext();
                    }
                }
                cursor_pro.close();

                // The customer's customer_categrory value is the fallback price type: it is kept
                // when no price row matches, and CusPriceType keeps its initial value when no
                // customer is found.
                Cursor cursor_cus = AppState.session.queryCustomersByShop(customerId);

                String CusPriceType = "";

                if (cursor_cus != null && cursor_cus.moveToFirst())
                {
                    cursor_cus.moveToFirst();
                    CusPriceType = cursor_cus.getString(cursor_cus.getColumnIndex("customer_categrory"));
                    String cname = cursor_cus.getString(cursor_cus.getColumnIndex("shop_name"));
                }
                cursor_cus.close();
                // PriceType is read by its name, as the customer card stores it.
                Cursor cursor_price = AppState.session.queryPriceTypeById(CusPriceType);
                if (cursor_price != null && cursor_price.moveToFirst())
                {
                    CusPriceType = cursor_price.getString(cursor_price.getColumnIndex("price_type"));
                }
                cursor_price.close();

                // Orders whose number starts with an upper-case "F" get MNcategory "1" and all
                // others "2"; for example "F102" gives "1", while "f102" or "A7" give "2".
                boolean invoicetype = billNoText(orderNo);
                String MNcategory = "";

                if (invoicetype == true)
                {
                    MNcategory = "1";
                }
                else
                {
                    MNcategory = "2";
                }

                // All edit state is written before MainActivity starts so that it can read it;
                // apply updates the in-memory preferences at once and writes to disk in the
                // background. CusNameid joins customerId and the description text with "$".
                SharedPreferences.Editor editor = AppState.preferences.edit();
                editor.putString("CusNameid", customerId + "$" + customerName);
                editor.putString("ABILLING", "Order");
                editor.putString("EDITBILL", orderNo);
                editor.putString("MNcategory", MNcategory);
                editor.putString("Touch", "True");//Touch
                editor.putString("OrderEdit", "True");
                editor.putString("PriceType", CusPriceType);
                editor.apply();

                // refreshTotals runs only when hosted by MainActivity. MainActivity is started
                // in every case.
                if(context instanceof MainActivity)
                {
                    ((MainActivity) context).refreshTotals();
                }

                // Starts MainActivity from the stored context only after the preferences are
                // written.
                Intent intent = new Intent(context,MainActivity.class);
                context.startActivity(intent);
            }

            // Case-sensitive prefix test on the order number; a null number would throw.
            private boolean billNoText(String s)
            {
                return s.startsWith("F");
            }
        });


        // Card click. customerFlag is dueText's text (customerId) and drives the customer lookup.
        // setOrderDetails receives dateText's text (customerName) as its customerId.
        orderContentsHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String orderNo = orderContentsHolder.orderNo.getText().toString().trim();
                String customerId = orderContentsHolder.dateText.getText().toString().trim();
                String customerFlag = orderContentsHolder.dueText.getText().toString().trim();
                String date = orderContentsHolder.deliverDateText.getText().toString().trim();
                String CusPriceType = "";
                String flag_status = "";
                // Resolves the customer's customer_type first and then its price_type, in that
                // order, since the second query is keyed on the first result.
                Cursor cursor_cus = AppState.session.queryCustomersByShop(customerFlag);
                if (cursor_cus != null && cursor_cus.moveToFirst())
                {
                    cursor_cus.moveToFirst();
                    flag_status = cursor_cus.getString(cursor_cus.getColumnIndex("customer_type"));
                    String cname = cursor_cus.getString(cursor_cus.getColumnIndex("shop_name"));
                }
                cursor_cus.close();
                Cursor cursor = AppState.session.queryPriceTypeById(flag_status);

                if (cursor != null && cursor.moveToFirst())
                {
                    cursor.moveToFirst();
                    CusPriceType = cursor.getString(cursor.getColumnIndex("price_type"));

                }
                cursor.close();

                // Passes the description text as the date argument; hosts other than
                // OrderBillReport get no callback.
                if(context instanceof OrderBillReport)
                {
                    ((OrderBillReport) context).setOrderDetails(orderNo,customerId ,date);
                }
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createOrderHolder(parent,viewType);
    }

    /**
     * Both RecyclerView entry points only delegate; the cast holds because every holder comes from
     * createOrderHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindOrderHolder((OrderViewHolder) holder, position);
    }


    /**
     * Caches every card view at construction; the two RelativeLayouts are the areas that binding
     * hides or shows by stock value.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
         TextView orderNo,billNo;
         TextView dueText,vatText,netAmountText,totalAmountText,editOrderText,dateText,paymentModeText,deliverDateText,increaseText;
         public CardView cardView;
        RelativeLayout imageLayout,editLayout;

        public OrderViewHolder(View itemView) {

            super(itemView);
            orderNo= (TextView) itemView.findViewById(R.id.txtorderbillNo);
            billNo= (TextView) itemView.findViewById(R.id.txtbillNo);
            dueText= (TextView) itemView.findViewById(R.id.txtdue);
            paymentModeText= (TextView) itemView.findViewById(R.id.txtPmode);
            dateText= (TextView) itemView.findViewById(R.id.txtD_date);
            vatText= (TextView) itemView.findViewById(R.id.txtVat);
            netAmountText= (TextView) itemView.findViewById(R.id.txtN_amount);
            totalAmountText= (TextView) itemView.findViewById(R.id.txtT_amount);
            increaseText= (TextView) itemView.findViewById(R.id.testingincrease);
            deliverDateText= (TextView) itemView.findViewById(R.id.deliverdate);

            imageLayout= (RelativeLayout) itemView.findViewById(R.id.rimag);
            editLayout= (RelativeLayout) itemView.findViewById(R.id.edit);
            editOrderText= (TextView) itemView.findViewById(R.id.editsaorder);

            cardView=(CardView) itemView.findViewById(R.id.cardview);


        }
    }

}
