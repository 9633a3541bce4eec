/*
 * Shows one bill line per ProductItem in a RecyclerView, inflating bill_product_contents for each
 * row. RecyclerView calls onCreateViewHolder and onBindViewHolder, which delegate to
 * createBillProductHolder and bindBillProductHolder; the holder caches the row's eight TextViews
 * so binding only copies item fields into them.
 */
package com.ralvavo.yescustomer.itcfood;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class BillProductAdapter  extends RecyclerView.Adapter

{

    /**
     * Keeps the caller's list itself, so getItemCount reflects later changes to it and fails if
     * the list is null.
     */
    private List<ProductItem> items;
    Context context;

    public BillProductAdapter(Context context,List<ProductItem> items)
    {
       this.items = items;
       this.context=context;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public BillProductViewHolder createBillProductHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v =layoutInflater.inflate(R.layout.bill_product_contents, parent, false);

        return new BillProductViewHolder(v);
    }
    /**
     * Every field read here is one set by ProductItem's nine-argument constructor; items built
     * with another constructor leave these fields null.
     */
    public void bindBillProductHolder(BillProductViewHolder billProductViewHolder, int position) {

        ProductItem productItem = items.get(position);
        billProductViewHolder.productName.setText(productItem.pack);
        billProductViewHolder.quantityText.setText(productItem.quantity);
        billProductViewHolder.cgstText.setText(productItem.mainCatId);
        billProductViewHolder.sgstText.setText(productItem.rate);
        // price and vatRate must hold numeric text, since parseDouble throws on null or
        // non-numeric input; for price "100" and vatRate "18" igstText shows "118.0".
        Double price = Double.parseDouble(productItem.price);
        Double vatRate = Double.parseDouble(productItem.vatRate);
        Double total = price + vatRate;
        billProductViewHolder.igstText.setText(String.valueOf(total));
        billProductViewHolder.totalText.setText(productItem.discount);
        billProductViewHolder.rateText.setText(productItem.igst);
          billProductViewHolder.accessText.setText(productItem.vatTotal);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createBillProductHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindBillProductHolder((BillProductViewHolder) holder, position);
    }


    /**
     * Looks up its views once when created, so each rebind only sets text.
     */
    public class BillProductViewHolder extends RecyclerView.ViewHolder {
         TextView productName;
         TextView quantityText,rateText,cgstText,sgstText,igstText,totalText,accessText;

        public BillProductViewHolder(View itemView) {

            super(itemView);
            productName= (TextView) itemView.findViewById(R.id.proname);
            quantityText= (TextView) itemView.findViewById(R.id.qty);
            rateText= (TextView) itemView.findViewById(R.id.rate);
            cgstText= (TextView) itemView.findViewById(R.id.cgst);
            sgstText= (TextView) itemView.findViewById(R.id.ssgst);
            igstText= (TextView) itemView.findViewById(R.id.igst);
            totalText= (TextView) itemView.findViewById(R.id.total);
            accessText= (TextView) itemView.findViewById(R.id.acess);

        }
    }



}
