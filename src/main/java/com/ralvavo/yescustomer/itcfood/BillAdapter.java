/*
 * Shows a list of bills as cards in a RecyclerView, filling each row from a ProductItem whose
 * fields are reused as bill values. createHolder inflates each row and also resets the shared
 * AppState database session and preferences and reads the printer type. bindBill then fills the
 * row and sets up two taps. Tapping the bill number label reprints a duplicate bill, and tapping
 * the card asks for a PDF, both by calling back into the hosting BillReport.
 */
package com.ralvavo.yescustomer.itcfood;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;

import java.util.HashMap;
import java.util.List;

public class BillAdapter extends RecyclerView.Adapter {

    /**
     * Both the row count and the row content come from this list, which is held as passed in
     * rather than copied.
     */
    private List<com.ralvavo.yescustomer.itcfood.ProductItem> items;
    Context context;
    HashMap cache=new HashMap<>();

    public class BillViewHolder extends RecyclerView.ViewHolder {
        TextView billNo,due,paymentMode,date,vat,netAmount,totalAmount,increaseText;
        public CardView cardView;
        public BillViewHolder(View itemView) {
            super(itemView);
            billNo= (TextView) itemView.findViewById(R.id.txtbillNo);
            due= (TextView) itemView.findViewById(R.id.txtdue);
            paymentMode= (TextView) itemView.findViewById(R.id.txtPmode);
            date= (TextView) itemView.findViewById(R.id.txtD_date);
            vat= (TextView) itemView.findViewById(R.id.txtVat);
            netAmount= (TextView) itemView.findViewById(R.id.txtN_amount);
            totalAmount= (TextView) itemView.findViewById(R.id.txtT_amount);
            increaseText=(TextView)itemView.findViewById(R.id.testingincrease);
            cardView = (CardView)itemView.findViewById(R.id.cardview);

        }
    }
    /**
     * Read from the "PRINTERTYPE" preference each time a holder is created, defaulting to "1";
     * binding only happens after creation, so it is always set before a click handler reads it.
     */
    String printerType;
    public BillAdapter(Context context,List<ProductItem> items)
    {
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public BillViewHolder createHolder(ViewGroup parent, int i) {

        View itemView =LayoutInflater.from(parent.getContext()).inflate(R.layout.bill_contents,parent,false);
        // Every holder creation replaces the static AppState session, database helper and
        // preferences with new ones built from this adapter's context.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        printerType=AppState.preferences.getString("PRINTERTYPE", "1");
        return new BillViewHolder(itemView);



    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindBill((BillViewHolder) viewHolder, i);
    }
    public void bindBill(final BillViewHolder holder, int i) {

        final ProductItem item = items.get(i);
        // ProductItem fields are shown under bill labels: orderId as bill number, stock as payment
        // mode, customerId as due, imageUrl as VAT, orderDate as net amount and customerName as
        // date.
        holder.billNo.setText(item.orderId);
        holder.paymentMode.setText(item.stock);
        holder.due.setText(item.customerId);
        holder.vat.setText(item.imageUrl);
        holder.totalAmount.setText(item.totalAmount);
        holder.netAmount.setText(item.orderDate);
        holder.date.setText(item.customerName);
        holder.increaseText.setText(item.orderId);
        holder.increaseText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read back from the views, so the bill number is the item's
                // orderId, the date is its customerName and the customer id is its customerId.
                String bill_no=holder.billNo.getText().toString().trim();
                String b_date=holder.date.getText().toString().trim();
                String customerId=holder.due.getText().toString().trim();
                Toast.makeText(context, R.string.procssing, Toast.LENGTH_SHORT).show();
                // Only a BillReport host can act on the tap; any other context gets just the
                // toast.
                if(context instanceof BillReport)
                {
                    // "1" selects the standard duplicate bill and "2" the compact one; any other
                    // stored value shows the toast but prints nothing.
                    if (printerType.equals("1"))
                    {
                        ((BillReport)context).printDuplicateBill(bill_no,b_date,customerId);
                    }
                    else if(printerType.equals("2"))
                    {
                        ((BillReport)context).printDuplicateBillCompact(bill_no,b_date,customerId);
                    }



                }
            }
        });
        // Tapping elsewhere on the card sends the same three values to generateBillPdf instead of
        // printing.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bill_no=holder.billNo.getText().toString().trim();
                String b_date=holder.date.getText().toString().trim();
                String customerId=holder.due.getText().toString().trim();
                Toast.makeText(context, R.string.procssing, Toast.LENGTH_SHORT).show();
                if(context instanceof BillReport)
                {
                    ((BillReport)context).generateBillPdf(bill_no,b_date,customerId);
                }
            }
        });




    }

    /**
     * Delegates to createHolder, so each new holder also rereads the printer setting.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }
}
