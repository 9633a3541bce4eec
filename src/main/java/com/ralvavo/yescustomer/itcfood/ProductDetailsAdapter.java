/*
 * Binds a list of Product items into rows of the news layout. RecyclerView calls
 * onCreateViewHolder, which inflates a row and wraps it in a NewsViewHolder, then
 * onBindViewHolder, which fills that holder from the item at the position. Each bind sets the
 * name, the pack text, the formatted rate and the quantity, so a recycled row shows only the new
 * item's values. The list is held by reference, so changes to it appear once the adapter is
 * notified.
 */
package com.ralvavo.yescustomer.itcfood;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavo.yescustomer.itcfood.database.AppState;

import java.text.DecimalFormat;
import java.util.List;

/**
 * THIS CLASS IS FOR SHOW THE PRODUCT LIST THROUGH RECYCLERVIEW
 */
public class ProductDetailsAdapter  extends RecyclerView.Adapter

{
    Double total=0.0;
     private Context context;
    List<Product> items;
   public ProductDetailsAdapter(List<Product> items,Context context) {
        this.items = items;
         this.context = context;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createNewsHolder(parent,viewType);
    }
    @Override
    public int getItemCount() {
        // The row count follows the list's current size.
        return items.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because createNewsHolder is the only holder factory.
        bindNewsHolder((NewsViewHolder) holder, position);
    }
    /**
     * Reassigns AppState.preferences each time a holder is created.
     */
    public NewsViewHolder createNewsHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false: RecyclerView adds the row itself, while the parent still supplies
        // the layout params.
        View v =layoutInflater.inflate(R.layout.news, parent, false);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return new NewsViewHolder(v);
    }
    public void bindNewsHolder(NewsViewHolder newsViewHolder, int position)
    {
        newsViewHolder.product = items.get(position);
        newsViewHolder.productNameText.setText(items.get(position).productName);
        // The pack view displays the item's imageUrl.
        newsViewHolder.packText.setText(items.get(position).imageUrl);
        // rate must be a non-null numeric string. It is shown with exactly two decimals, e.g.
        // "12.5" shows as "12.50", using the default locale's decimal separator.
        double mrp_rate =  Double.parseDouble(items.get(position).rate);
        DecimalFormat formatter = new DecimalFormat("0.00");
        newsViewHolder.rateText.setText(formatter.format(mrp_rate));
        // Concatenating with "" turns quantity into text whatever its type.
        newsViewHolder.stockText.setText(""+items.get(position).quantity);
    }
    /**
     * Finds each row's views once, when the row is inflated, so a bind only has to set values.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
         ImageView imageView;
         TextView productNameText;
         TextView rateText;
         TextView prodIdText;
        TextView stockText,packText;
        Product product;
         public NewsViewHolder(View itemView) {
            super(itemView);
            imageView= (ImageView) itemView.findViewById(R.id.sss);
             productNameText= (TextView) itemView.findViewById(R.id.proname);
            rateText= (TextView) itemView.findViewById(R.id.rate);
             prodIdText= (TextView) itemView.findViewById(R.id.prodid);
             stockText= (TextView) itemView.findViewById(R.id.stock);
             packText= (TextView) itemView.findViewById(R.id.pack);

        }
    }
}
