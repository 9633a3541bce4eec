/*
 * Binds Product items into rows of the news layout for the stock list. RecyclerView asks
 * createProductHolder for a row, which wraps the inflated view in a ProductViewHolder that looks
 * up its views once. It then asks bindProductHolder to fill that holder from the item at the
 * position: name, description, the hidden rate, ids, tax values, HSN code, pack, stock and a
 * picture that Glide loads from imageUrl.
 */
package com.ralvavo.yescustomer.itcfood;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvavo.yescustomer.itcfood.database.AppState;

import java.util.List;

/**
 * THIS CLASS IS FOR SHOW THE PRODUCT LIST THROUGH RECYCLERVIEW
 */
public class StockAdapter extends RecyclerView.Adapter

{

    int index=0;
    String image = "";
    String productId = "";
    String stockValue = "0";
    Double price = 0.0;
    /**
     * Used for the preferences file, the string resources and Glide.
     */
    private Context context;
    List<Product> items;

   public StockAdapter(List<Product> items,Context context) {
        this.items = items;
         this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createProductHolder(parent,viewType);
    }

    @Override
    public int getItemCount() {

        // Follows the list's current size; the list is held by reference.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because createProductHolder is the only holder factory.
        bindProductHolder((ProductViewHolder) holder, position);

    }


    /**
     * Inflates the same news layout as ProductDetailsAdapter. findViewById returns null for any holder ID
     * that layout lacks, and setText on such a view would throw.
     */
    public ProductViewHolder createProductHolder(ViewGroup parent, int viewType)
    {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false so RecyclerView can add the row itself.
        View v =layoutInflater.inflate(R.layout.news, parent, false);
        // Reassigns AppState.preferences each time a holder is created.
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);


        return new ProductViewHolder(v);
    }

    public void bindProductHolder(ProductViewHolder productViewHolder, int position)
    {

        productViewHolder.product = items.get(position);
        productViewHolder.nameText.setText(items.get(position).productName);
        // description is set only by the full Product constructor; items built with the five-value
        // constructor leave this view empty.
        productViewHolder.descText.setText(items.get(position).description);
        // The rate gets the R.string.rps prefix but is set INVISIBLE. It keeps its space in the
        // row without being shown.
        productViewHolder.rateText.setText(context.getResources().getString(R.string.rps)+" "+items.get(position).rate);
        productViewHolder.rateText.setVisibility(View.INVISIBLE);
        // Ids, tax rates, HSN code and pack are bound on every row so each recycled holder shows
        // only this item's values.
        productViewHolder.prodIdText.setText(items.get(position).productId);
        productViewHolder.categoryIdText.setText(items.get(position).categoryId);
        // cgst, sgst and igst are read here, not cgstId and the others. The full Product
        // constructor gives both names the same value.
        productViewHolder.cgstText.setText(items.get(position).cgst);
        productViewHolder.sgstText.setText(items.get(position).sgst);
        productViewHolder.igstText.setText(items.get(position).igst);
        productViewHolder.hsnText.setText(items.get(position).hsnCode);
        productViewHolder.packText.setText(items.get(position).pack);

        String stock;
        // A null stock is shown as "0" instead of an empty view.
        if(items.get(position).stock == null)
        {
            stock="0";

        }
        else
        {

            stock=items.get(position).stock;
        }

        productViewHolder.stockText.setText(stock);
        String url=items.get(position).imageUrl;

        // The no_image placeholder shows until the picture arrives, and DiskCacheStrategy.ALL
        // keeps both the downloaded and the resized image on disk. Loading into the same ImageView
        // cancels that view's earlier request, so a row that is recycled quickly never shows the
        // previous item's picture.
        Glide.with(context)
                .load(url)
                .centerCrop()
                .crossFade()
                .dontAnimate()
                .placeholder(R.drawable.no_image)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(productViewHolder.imageView);

    }

    /**
     * Holds the views of one news row as used by this adapter, and keeps the bound Product.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
         ImageView imageView;
         TextView nameText;
         TextView rateText;
         TextView prodIdText;
         TextView categoryIdText;
         TextView descText;
        TextView stockText,packText,cgstText,sgstText,igstText,hsnText;
         CardView cardItem;
         LinearLayout background;

        Product product;


         /**
          * Looks up every view once per inflated row; a bind then only sets values.
          */
         public ProductViewHolder(View itemView) {

            super(itemView);

            imageView= (ImageView) itemView.findViewById(R.id.sss);
             nameText= (TextView) itemView.findViewById(R.id.proname);
             rateText= (TextView) itemView.findViewById(R.id.rate);
             prodIdText= (TextView) itemView.findViewById(R.id.prodid);
             categoryIdText= (TextView) itemView.findViewById(R.id.categoryid);
             cardItem= (CardView) itemView.findViewById(R.id.cardlist_item1);
             background= (LinearLayout) itemView.findViewById(R.id.background);
             descText= (TextView) itemView.findViewById(R.id.prodec);
             stockText= (TextView) itemView.findViewById(R.id.stock);

             cgstText= (TextView) itemView.findViewById(R.id.cgst);
             sgstText= (TextView) itemView.findViewById(R.id.sgst);
             igstText= (TextView) itemView.findViewById(R.id.igst);
            hsnText= (TextView) itemView.findViewById(R.id.hcode);
            packText= (TextView) itemView.findViewById(R.id.pack);

        }
    }
}
