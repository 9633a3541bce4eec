/*
 * Shows each product as a card in a RecyclerView and turns a tap on a card into a cart entry.
 * Binding fills the card from the Product list, formats the rate to two decimals and hides the
 * stock count in Order mode. A tap, when the Touch preference allows it, loads the product's tax
 * rates through the AppState session into fields shared by all rows, then opens a quantity dialog.
 * Saving computes the amount and its tax parts, inserts or updates the cart row for the product
 * id, and refreshes MainActivity's totals and cart counter. The dialog's cancel button instead
 * asks to delete that cart row. The ViewHolder caches the card's views and tints the card while
 * the touch helper has it selected.
 */
package com.ralvavo.yescustomer.itcfood;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.touch.TouchAdapter;
import com.ralvavo.yescustomer.itcfood.touch.TouchMarker;
import com.ralvavo.yescustomer.itcfood.touch.TouchViewHolder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Holds the caller's list by reference, so items added to that list appear once a notify call
 * runs.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder>
        implements TouchAdapter {


    /**
     * These fields are shared by every row and set on click. A tax lookup that finds no row leaves
     * its rate 0 and, for the igst code, the tax name "".
     */
    String billingMode;
    int selectedPosition = 0;
    String lastProductId = "", lastCategoryId = "";
    String stock = "0";
    Double taxPercent = 0.0;
    /**
     * Written by the save handler from the tax name and parsed back to doubles before the cart
     * write; "0" marks the part that is not booked.
     */
    String cessAmount = "", igstAmount = "";
    float cgstRate = 0, sgstRate = 0, cessRate = 0;
    String taxName = "";
    List<Product> products;
    private Context context;
    private final TouchMarker listener;

    /**
     * Reports every move as handled but does not reorder products.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return true;
    }

    /**
     * A swipe-dismiss changes nothing: the row stays in products and no notify call is made.
     */
    @Override
    public void onItemDismiss(int position) {
    }


    /**
     * context is used for resources, Glide, dialogs and toasts, and for refreshing totals when it
     * is a MainActivity.
     */
    public ProductAdapter(List<Product> products, Context context, TouchMarker onSwipeListener) {
        this.products = products;
        this.context = context;
        this.listener = onSwipeListener;
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mainproduct_list, parent, false);
        // Sets the shared preferences handle before any bind, because onBindViewHolder and the tap
        // handler read ABILLING and Touch through AppState.preferences.
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        holder.product = products.get(position);
        holder.nameView.setText(products.get(position).name);
        holder.descriptionView.setText(products.get(position).description);
        // The rate string must parse as a number. The US symbols force a dot separator, so "12.5"
        // is shown as "12.50" whatever the device locale, which keeps the text parseable when the
        // tap handler reads it back.
        double rate = Double.parseDouble(products.get(position).rate);
        DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String curr = format.format(rate);
        holder.rateView.setText(context.getResources().getString(R.string.rps) + " " + curr);
        holder.productIdView.setText(products.get(position).productId);
        holder.categoryIdView.setText(products.get(position).categoryId);
        holder.cgstView.setText(products.get(position).cgstId);
        holder.sgstView.setText(products.get(position).sgstId);
        holder.igstView.setText(products.get(position).igstId);
        holder.hsnView.setText(products.get(position).hsnCode);
        holder.packView.setText(products.get(position).pack);

        // billingMode is one field for all rows: each bind overwrites it, and the tap and save
        // handlers read whatever the latest bind stored. "Billing" applies when the preference is
        // missing.
        billingMode = AppState.preferences.getString("ABILLING", "Billing").trim();
        // In Order mode the stock is hidden and never checked. Any other mode shows it and, on tap
        // and save, refuses quantities the stock can't cover.
        if (billingMode.equals("Order")) {
            holder.stockView.setVisibility(View.GONE);
        } else {
            holder.stockView.setText("Stock : " + products.get(position).stock);
        }
        String url = products.get(position).imageUrl;
        // Shows no_image while the image loads, and caches both the source and the transformed
        // image on disk.
        Glide.with(context)
                .load(url)
                .centerCrop()
                .crossFade()
                .dontAnimate()
                .placeholder(R.drawable.no_image)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(holder.productImage);
        // The listener captures this bind's position and reads products at that index when the
        // card is tapped.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing unless the Touch preference is "True", which is also the default
                // when it is unset.
                if (AppState.preferences.getString("Touch", "True").trim().equals("True")) {
                    String name = holder.nameView.getText().toString();
                    final String productId = holder.productIdView.getText().toString();
                    // The rate text is the rps label, a space and the formatted price. rate drops
                    // its first character, and rate1 drops one more and trims, so both number
                    // parses below depend on the label's length.
                    final String rate = holder.rateView.getText().toString().substring(1);
                    final String imageUrl = products.get(position).imageUrl;
                    final String rate1 = rate.substring(1).trim();

                    final String catid = holder.categoryIdView.getText().toString();
                    final String desc = products.get(position).description;
                    final String cgstid = products.get(position).cgstId;
                    final String sgstid = products.get(position).sgstId;
                    final String igstid = products.get(position).igstId;
                    final String hsn = products.get(position).hsnCode;
                    final String pack = products.get(position).pack;
                    final String stock = products.get(position).stock;
                    String taxId = products.get(position).taxId;
                    // Reset before the lookups so that a code with no matching row leaves zero
                    // rather than the previously tapped product's value.
                    taxPercent = 0.0;
                    cgstRate = 0;
                    sgstRate = 0;
                    cessRate = 0;
                    taxName = "";
                    // The taxId row gives tax_float, which save multiplies by the quantity. The
                    // cgst and sgst codes give tax_value rates that save applies as percentages of
                    // the amount.
                    Cursor taxcursor = AppState.session.queryTaxByCode(taxId);
                    if (taxcursor != null && taxcursor.moveToFirst()) {
                        taxcursor.moveToFirst();
                        taxPercent = taxcursor.getDouble(taxcursor.getColumnIndex("tax_float"));
                    }
                    taxcursor.close();
                    Cursor cgsttaxcursor = AppState.session.queryTaxByCode(cgstid);
                    if (cgsttaxcursor != null && cgsttaxcursor.moveToFirst()) {
                        cgsttaxcursor.moveToFirst();
                        cgstRate = cgsttaxcursor.getFloat(cgsttaxcursor.getColumnIndex("tax_value"));
                    }
                    cgsttaxcursor.close();
                    Cursor sgsttaxcursor = AppState.session.queryTaxByCode(sgstid);
                    if (sgsttaxcursor != null && sgsttaxcursor.moveToFirst()) {
                        sgsttaxcursor.moveToFirst();
                        sgstRate = sgsttaxcursor.getFloat(sgsttaxcursor.getColumnIndex("tax_value"));
                    }
                    sgsttaxcursor.close();
                    // The igst code's row supplies both the extra-tax percentage and the tax_name
                    // that save uses to book that tax as IGST or as cess.
                    Cursor cessTaxcursor = AppState.session.queryTaxByCode(igstid);
                    if (cessTaxcursor != null && cessTaxcursor.moveToFirst()) {
                        cessTaxcursor.moveToFirst();
                        cessRate = cessTaxcursor.getFloat(cessTaxcursor.getColumnIndex("tax_value"));
                        taxName = cessTaxcursor.getString(cessTaxcursor.getColumnIndex("tax_name"));
                        Log.e("cessname", taxName);
                    }
                    cessTaxcursor.close();
                    final double rates = Double.parseDouble(rate1);
                    // stock must be an integer string. With zero stock outside Order mode, the tap
                    // ends here with a toast and no dialog opens.
                    if (Integer.parseInt(stock) == 0 && !billingMode.equals("Order")) {
                        Toast.makeText(context, "No Stock ", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.dialogquanedit);

                        dialog.show();

                    dialog.setTitle("Enter Quantity");
                    // Keeps the soft keyboard open so the quantity can be typed at once.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    final Button savebtn = (Button) dialog.findViewById(R.id.save);
                    Button closebtn = (Button) dialog.findViewById(R.id.cancel);
                    Button fiveButton = (Button) dialog.findViewById(R.id.a);
                    Button tenButton = (Button) dialog.findViewById(R.id.b);
                    Button fifteenButton = (Button) dialog.findViewById(R.id.c);
                    Button twentyButton = (Button) dialog.findViewById(R.id.d);
                    Button twentyFiveButton = (Button) dialog.findViewById(R.id.e);
                    Button thirtyButton = (Button) dialog.findViewById(R.id.f);

                    TextView productNameView = (TextView) dialog.findViewById(R.id.productname);
                    productNameView.setText(name);
                    final EditText dialquan = (EditText) dialog.findViewById(R.id.dialquan);
                    // Starts empty; save refuses an empty field.
                    dialquan.setText("");
                    // Each preset button replaces the quantity with a fixed value (5, 10, 15, 20,
                    // 25 or 30) and moves the cursor to the end, so further typing appends to it.
                    fiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialquan.setText("5");
                            dialquan.setSelection(dialquan.getText().length());
                        }
                    });
                    tenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialquan.setText("10");
                            dialquan.setSelection(dialquan.getText().length());
                        }
                    });
                    fifteenButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialquan.setText("15");
                            dialquan.setSelection(dialquan.getText().length());
                        }
                    });
                    twentyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialquan.setText("20");
                            dialquan.setSelection(dialquan.getText().length());
                        }
                    });
                    twentyFiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialquan.setText("25");
                            dialquan.setSelection(dialquan.getText().length());
                        }
                    });
                    thirtyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialquan.setText("30");
                            dialquan.setSelection(dialquan.getText().length());
                        }
                    });

                    // rate3 is the unit price used for the amount. rates, parsed from rate1, is
                    // the unit price written to the cart row.
                    final Double rate3 = Double.valueOf(rate);
                    savebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only an empty field or the exact text "0" is refused, with the Enter
                            // Value toast.
                            String value = dialquan.getText().toString().trim();
                            if (value.length() > 0 && !value.equals("0")) {
                                double quan = Double.parseDouble(value);
                                // For rate3 50 and quantity 3, amount is 150. With cgstRate 2.5
                                // and sgstRate 2.5 each of those parts is 3.75, and cessRate 1
                                // gives 1.5. The ##.### format rounds each part to at most three
                                // decimals, and its US symbols keep a dot that parseDouble
                                // accepts.
                                Double amount = rate3 * quan;
                                double cgstAmount = (amount / 100) * cgstRate;
                                double sgstAmount = (amount / 100) * sgstRate;
                                double extraTaxAmount = (amount / 100) * cessRate;
                                Double cgst = Double.parseDouble(new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US)).format(cgstAmount));
                                Double sgst = Double.parseDouble(new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US)).format(sgstAmount));
                                Double igst = Double.parseDouble(new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US)).format(extraTaxAmount));
                                // The tax name decides whether the extra tax is booked as IGST or as cess
                                if (taxName.contains("36")) {
                                    // The checks run in order. A name containing "36" books the
                                    // extra tax as igstAmount with cess 0, even if it also
                                    // contains "5". Otherwise, a name containing "5" books it as
                                    // cessAmount. Any other name books 0 for both.
                                    cessAmount = "0";
                                    igstAmount = String.valueOf(igst);
                                } else {
                                    if (taxName.contains("5")) {
                                        cessAmount = String.valueOf(igst);
                                    } else {
                                        cessAmount = "0";
                                    }
                                    igstAmount = "0";
                                }
                                // tax is the per-unit tax_float times the quantity, for example
                                // 2.0 × 3 = 6.0; it does not depend on amount.
                                double tax = taxPercent * Double.parseDouble(String.valueOf(value));
                                String quantity = String.valueOf(value);
                                double cessamt = Double.parseDouble(cessAmount);
                                double igstamt = Double.parseDouble(igstAmount);

                                // Order mode makes no stock check: an existing cart row for
                                // productId is updated, otherwise a new one is inserted. Only the
                                // insert call takes taxPercent, pack and hsn.
                                if (billingMode.equals("Order")) {

                                    if (AppState.session.hasCartProduct(productId)) {
                                            AppState.session.updateCartItem(
                                                    catid,
                                                    productId,
                                                    name,
                                                    rates,
                                                    quantity,
                                                    amount,
                                                    "1",
                                                    cgst,
                                                    sgst,
                                                    cessamt,
                                                    tax,
                                                    igstamt);
                                    } else {
                                            AppState.session.insertCartItem(
                                                    catid,
                                                    productId,
                                                    name,
                                                    rates,
                                                    quantity,
                                                    amount,
                                                    "1",
                                                    taxPercent,
                                                    tax,
                                                    cgst,
                                                    sgst,
                                                    cessamt,
                                                    pack,
                                                    hsn,
                                                    igstamt);
                                    }
                                } else {
                                    // Billing mode reads both the quantity and the stock as whole
                                    // numbers and subtracts them. Stock 10 and quantity 12 gives
                                    // -2, so the No Stock toast shows and no cart row is written.
                                    // Quantity 10 gives 0 and is accepted. The stock count itself
                                    // is not lowered here.
                                    int enteredQuantity = Integer.parseInt(value);
                                    int stockCount = Integer.parseInt(stock);
                                    int remainingStock = stockCount - enteredQuantity;
                                    if (remainingStock < 0) {
                                        Toast.makeText(context, "No Stock", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (AppState.session.hasCartProduct(productId)) {
                                            AppState.session.updateCartItem(
                                                    catid,
                                                    productId,
                                                    name,
                                                    rates,
                                                    quantity,
                                                    amount,
                                                    "1",
                                                    cgst,
                                                    sgst,
                                                    cessamt,
                                                    tax,
                                                    igstamt);

                                        } else {

                                                AppState.session.insertCartItem(
                                                        catid,
                                                        productId,
                                                        name,
                                                        rates,
                                                        quantity,
                                                        amount,
                                                        "1",
                                                        taxPercent,
                                                        tax,
                                                        cgst,
                                                        sgst,
                                                        cessamt,
                                                        pack,
                                                        hsn,
                                                        igstamt);

                                        }
                                    }
                                }
                                // After the save, every row is redrawn and MainActivity's totals
                                // are refreshed when it hosts this adapter. The static counter on
                                // MainActivity then shows the new cart count.
                                Toast.makeText(context, "Added to Cart", Toast.LENGTH_SHORT).show();
                                notifyDataSetChanged();
                                if (context instanceof MainActivity) {
                                    ((MainActivity) context).refreshTotals();
                                }
                                try {
                                    MainActivity.counterView.setText(AppState.session.getCartCount());
                                } finally {
                                }
                                dialog.dismiss();
                            } else {
                                Toast.makeText(context, "Enter Value", Toast.LENGTH_SHORT).show();

                            }
                        }
                    });
                    // The dialog's cancel button also removes the item. After confirmation it
                    // deletes this product's cart row, refreshes the totals and counter as save
                    // does, and closes the quantity dialog. Cancel on the alert leaves the
                    // quantity dialog open.
                    closebtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final String productId = holder.productIdView.getText().toString();
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
                            builder.setMessage("Do you Really Want To Delete this Item");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                    AppState.session.openDatabase();
                                    AppState.session.deleteCartProduct(productId);
                                    notifyDataSetChanged();
                                    if (context instanceof MainActivity) {
                                        ((MainActivity) context).refreshTotals();
                                    }
                                    try {
                                        MainActivity.counterView.setText(AppState.session.getCartCount());
                                    } finally {
                                    }
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton("Cancel", null);
                            builder.show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up the card's views once per inflated row. The tap handler reads its product id,
     * category id, name and rate back from these views.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder
            implements TouchViewHolder {
        ImageView productImage;
        TextView nameView, rateView, productIdView, categoryIdView, cgstView, sgstView, igstView, hsnView, packView;
        CardView cardView;
        LinearLayout background;
        Product product;
        TextView descriptionView;
        TextView stockView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productImage = (ImageView) itemView.findViewById(R.id.sss);
            nameView = (TextView) itemView.findViewById(R.id.proname);
            rateView = (TextView) itemView.findViewById(R.id.rate);
            productIdView = (TextView) itemView.findViewById(R.id.prodid);
            categoryIdView = (TextView) itemView.findViewById(R.id.categoryid);
            cardView = (CardView) itemView.findViewById(R.id.cardlist_item1);
            background = (LinearLayout) itemView.findViewById(R.id.background);
            descriptionView = (TextView) itemView.findViewById(R.id.prodec);
            stockView = (TextView) itemView.findViewById(R.id.stock);
            cgstView = (TextView) itemView.findViewById(R.id.cgst);
            sgstView = (TextView) itemView.findViewById(R.id.sgst);
            igstView = (TextView) itemView.findViewById(R.id.igst);
            hsnView = (TextView) itemView.findViewById(R.id.hcode);
            packView = (TextView) itemView.findViewById(R.id.pack);
        }


        /**
         * The row is tinted light gray while the touch helper has it selected, and reset to
         * transparent when the helper clears it.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

}
