/*
 * Shows bill rows in a list and lets each row's print button reprint that bill. Holder creation
 * opens the shared AppState session and reads the printer type from preferences. Binding fills the
 * row and attaches a click handler. That handler reads values back from the row and from the item,
 * then hands them to the hosting BillReport, which offers one print method per printer type.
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

/**
 * One row per ProductItem. The print action reads the bill number and customer name back from
 * the row's views.
 */
public class BillReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private List<ProductItem> items;
    Context context;
    /**
     * Holds the "PRINTERTYPE" preference, default "1", read again each time a holder is created.
     * The click handler uses it to choose the print method.
     */
    String printerType;
    HashMap cache = new HashMap<>();

    public BillReportAdapter(Context context, List<ProductItem> items){
        this.context=context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public BillViewHolder createHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.collcontent, parent, false);


        // Each holder creation replaces the shared AppState session, database helper and
        // preferences with new objects built on this adapter's context, and opens the session's
        // database.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);

        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);

        printerType = AppState.preferences.getString("PRINTERTYPE","1");

        return new BillViewHolder(row);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((BillViewHolder) viewHolder, position);
    }


    public void bindItem(final BillViewHolder holder, int position) {
        final ProductItem item = items.get(position);



        // The views are filled from item fields with other names. The click handler reads the
        // first two views back as bill number and customer name, so changing what they show
        // changes what gets printed.
        holder.billNoView.setText(item.categoryId);
        holder.customerIdView.setText(item.orderNo);
        holder.oldBalanceView.setText(item.unit);
        holder.paidView.setText(item.orderDate);
        holder.newBalanceView.setText(item.packSize);

        holder.increaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token number comes straight from the item, not from a view.
                String billNo = holder.billNoView.getText().toString().trim();
                String tokenNo = item.cgstRate;
                String customerName = holder.customerIdView.getText().toString().trim();

                Toast.makeText(context,R.string.procssing,Toast.LENGTH_SHORT).show();

                // Printing happens only when the context is a BillReport. A printerType other than
                // "1" or "2" still shows the toast but prints nothing.
                if(context instanceof BillReport){

                    if(printerType.equals("1"))
                        ((BillReport)context).printDuplicateCollection(billNo,tokenNo,customerName);

                    else if (printerType.equals("2"))
                        ((BillReport)context).printDuplicateCollectionCompact(billNo,tokenNo,customerName);
                }


            }
        });
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class BillViewHolder extends RecyclerView.ViewHolder {

        TextView billNoView,customerIdView,oldBalanceView,paidView,newBalanceView,increaseView;

        public CardView cardView;
        public BillViewHolder(View view) {
            super(view);
            billNoView=(TextView)view.findViewById(R.id.txtbillNo);
            customerIdView=(TextView)view.findViewById(R.id.cusid);
            oldBalanceView=(TextView)view.findViewById(R.id.oldbal);
            paidView=(TextView)view.findViewById(R.id.paid);
            newBalanceView=(TextView)view.findViewById(R.id.newbal);
            increaseView=(TextView)view.findViewById(R.id.testingincrease);

            cardView = (CardView) view.findViewById(R.id.cardview);
        }

    }
}
