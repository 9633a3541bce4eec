/*
 * Binds a list of ProductItem rows to customer cards in a RecyclerView and wires up each card's
 * taps. Row fields are shown with text prefixes. The click handlers later read values back from
 * those TextViews by cutting the prefix off, so the bind code and the handlers must agree on
 * prefix length. Creating a holder also resets the shared AppState session, database helper and
 * preferences. The handlers use these to write preference keys before starting EditCustomer or
 * MainActivity, or to look up a price type. Actions that depend on the balance go through a dialog
 * and call back into the hosting Main activity.
 */
package com.ralvavo.yescustomer.itcfood.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.EditCustomer;
import com.ralvavo.yescustomer.itcfood.Main;
import com.ralvavo.yescustomer.itcfood.MainActivity;
import com.ralvavo.yescustomer.itcfood.ProductItem;
import com.ralvavo.yescustomer.itcfood.R;
import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;
import com.ralvavo.yescustomer.itcfood.touch.TouchAdapter;
import com.ralvavo.yescustomer.itcfood.touch.TouchMarker;
import com.ralvavo.yescustomer.itcfood.touch.TouchViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class CustomerAdapter extends RecyclerView.Adapter implements TouchAdapter {
    Context context;
    private List<ProductItem> customers;
    private final TouchMarker listener;

    public CustomerAdapter(Context context, List<ProductItem> customers, TouchMarker listener) {
        this.context = context;
        this.customers = customers;
        this.listener = listener;

    }

    /**
     * Reports every drag move as accepted but changes neither customers nor the displayed order.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        return true;
    }

    /**
     * A swipe dismissal leaves both the row and the list untouched.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    public CustomerHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custlistnew, parent, false);
        // Runs for every new holder and replaces the shared static session, database helper and
        // preferences each time. bindHolder's click handlers read AppState.session and
        // AppState.preferences, so they rely on this having run before any bind.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        return new CustomerHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindHolder((CustomerHolder) holder, position);
    }

    public void bindHolder(final CustomerHolder holder, final int position) {
        final ProductItem customer = customers.get(position);

        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "avenir-lt-pro-65-medium-58a298b344b92.otf");
        Typeface typeface1 = Typeface.createFromAsset(context.getAssets(),
                "avenir-lt-std-65-medium-58a298b233802.otf");
        // The "Code : " prefix is seven characters. Handlers strip it with substring(6) and then
        // trim, so "Code : C12" becomes "C12". Changing this prefix breaks those handlers.
        holder.idText.setText("Code : " + customer.hsnCode);
        holder.nameText.setText(customer.productId);
        // The "Bal : " prefix is exactly six characters, which matches substring(6) in the edit
        // handler. For example, "Bal : 250" yields "250".
        holder.balanceText.setText("Bal : " + customer.packSize);
        holder.areaText.setText(customer.total);
        holder.nameText.setTypeface(typeface);
        holder.idText.setTypeface(typeface);
        holder.balanceText.setTypeface(typeface1);
        holder.areaText.setTypeface(typeface);

        holder.editText.setText(customer.hsnCode);
        // imageTestText carries shopName, which the touchLayout handler later uses as the price
        // type id for its database lookup.
        holder.imageTestText.setText(customer.shopName);
        String reg = customer.priceType;
        holder.registeredText.setText(customer.priceType);
        // priceType and deliveryDate are compared by calling equals on the field itself, so either
        // one being null throws NullPointerException during bind.
        if (reg.equals("1")) {

            holder.registeredIcon.setVisibility(View.VISIBLE);

        } else {

            holder.registeredIcon.setVisibility(View.INVISIBLE);
        }
        String status = customer.deliveryDate;
        holder.statusText.setText(customer.deliveryDate);
        // Only exactly "4", "3" or "0" show the add icon. Visibility is set in both branches
        // because a recycled holder would otherwise keep the previous row's state.
        if (status.equals("4") || status.equals("3") || status.equals("0")) {
            holder.addIcon.setVisibility(View.VISIBLE);
        } else {
            holder.addIcon.setVisibility(View.INVISIBLE);

        }

        holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read back from the TextView, not taken from customer, and passed to
                // EditCustomer through the "CustomerEditid" preference. apply updates the
                // in-memory preferences at once, so the started activity can read the value.
                String customerCode = holder.idText.getText().toString().substring(6).trim();
                Intent editIntent = new Intent(context, EditCustomer.class);
                SharedPreferences.Editor editor = AppState.preferences.edit();
                editor.putString("CustomerEditid", customerCode);
                editor.apply();

                context.startActivity(editIntent);
            }
        });


        String photoPath = customer.customerId;
        // A null customerId throws in equals and is caught below. In that case the recycled view
        // keeps whatever photo it already had.
        try {
            // "0" means no photo, so a bundled drawable is shown. Any other value is opened as a
            // file path. A missing file is logged and clears the ImageView, so a recycled row shows
            // no earlier customer's photo.
            if (photoPath.equals("0")) {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.img);
                holder.photoView.setImageBitmap(bm);
            } else {
                try {
                    File imgFile = new File(photoPath, "");
                    Bitmap bitmap = null;
                    FileInputStream fs = null;
                    fs = new FileInputStream(imgFile);
                    // decodeStream returns null for a file that is not an image, so such a file
                    // clears the ImageView just as a missing one does.
                    bitmap = BitmapFactory.decodeStream(fs);
                    fs.close();
                    holder.photoView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                    holder.photoView.setImageBitmap(null);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        String balanceStatus = customer.packSize;
        // Only the exact strings "0" and "0.0" count as no balance. A value such as "0.00" shows
        // the balance icon.
        if (balanceStatus.equals("0") || balanceStatus.equals("0.0")) {
            holder.balanceIcon.setImageResource(R.drawable.no_balance);
        } else {
            holder.balanceIcon.setImageResource(R.drawable.balance);
        }
        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These values come from the bound TextViews, so they reflect the row this holder
                // shows at tap time. The name is trimmed, and both the code and the balance lose
                // their prefix.
                final String customerId = holder.idText.getText().toString().substring(6).trim();
                final String balance = holder.balanceText.getText().toString().substring(6).trim();
                final String customerName = holder.nameText.getText().toString().trim();
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.collection);
                dialog.show();

                LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.deactive);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deactivation runs only with a zero balance and only when the host is
                        // Main. A zero balance under any other host does nothing, and the dialog
                        // closes in every case.
                        if (balance.equals("0") || balance.equals("0.0")) {
                            if (context instanceof Main) {
                                ((Main) context).confirmDeactivate(customerId);
                            }

                        } else {
                            Toast.makeText(context, "Customer Have Balance", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
                LinearLayout payment = (LinearLayout) dialog.findViewById(R.id.collection);
                payment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the exact opposite test of the deactivate button, so each
                        // customer has exactly one of the two actions available.
                        if (!balance.equals("0") && !balance.equals("0.0")) {
                            if (context instanceof Main) {
                                ((Main) context).showPaymentDialog(customerId, balance, customerName);
                            }
                        } else {
                            Toast.makeText(context, "Customer Not Have Balance", Toast.LENGTH_SHORT).show();
                        }
                        dialog.dismiss();
                    }
                });
            }
        });
        holder.touchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String status = holder.statusText.getText().toString();
                String priceTypeId = holder.imageTestText.getText().toString().trim();
                // The shared session is closed and reopened first, so the lookup runs on a freshly
                // opened connection whatever state it was left in.
                AppState.session.closeDatabase();
                AppState.session.openDatabase();
                Cursor priceTypeCursor = AppState.session.queryPriceTypeById(priceTypeId);
                // price stays empty when no price_type row matches the id.
                String price = "";
                if (priceTypeCursor != null && priceTypeCursor.moveToFirst()) {
                    priceTypeCursor.moveToFirst();
                    price = priceTypeCursor.getString(priceTypeCursor.getColumnIndex("price_type"));
                }
                priceTypeCursor.close();
                // Only status "1" opens MainActivity; any other value only shows a toast.
                if (status.equals("1")) {
                    String customerName = holder.nameText.getText().toString();
                    String customerCode = holder.idText.getText().toString().substring(6);
                    SharedPreferences.Editor editor = AppState.preferences.edit();
                    // Name and code are joined with "$". This substring(6) has no trim, so the
                    // code keeps the space after the colon: "Code : C12" gives " C12".
                    editor.putString("CusNameid", customerName + "$" + customerCode);
                    // Touch and PriceType go into the same edit as CusNameid, so all three keys
                    // are applied together before MainActivity starts.
                    editor.putString("Touch", "True");
                    editor.putString("PriceType", price);

                    editor.apply();
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Customer Not Active", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    /**
     * Looks up the row's views once per inflated layout. onItemSelected and onItemClear give drag
     * feedback by shading the row light grey and then back to transparent.
     */
    public class CustomerHolder extends RecyclerView.ViewHolder implements TouchViewHolder {
        public LinearLayout touchLayout, backgroundLayout, clickAllLayout;
        TextView idText, nameText, balanceText, statusText, editText, imageText, registeredText, areaText, imageTestText;
        ImageView balanceIcon, statusIcon, addIcon, registeredIcon;
        CircleImageView photoView;

        public CustomerHolder(View view) {
            super(view);
            touchLayout = (LinearLayout) view.findViewById(R.id.lintouch);
            backgroundLayout = (LinearLayout) view.findViewById(R.id.background);
            clickAllLayout = (LinearLayout) view.findViewById(R.id.clickall);
            idText = (TextView) view.findViewById(R.id.cusid);
            nameText = (TextView) view.findViewById(R.id.cusName);
            balanceText = (TextView) view.findViewById(R.id.bal);
            balanceIcon = (ImageView) view.findViewById(R.id.ssss);
            statusIcon = (ImageView) view.findViewById(R.id.sss);
            addIcon = (ImageView) view.findViewById(R.id.add);
            statusText = (TextView) view.findViewById(R.id.stats);
            editText = (TextView) view.findViewById(R.id.edit);
            imageText = (TextView) view.findViewById(R.id.imgetetxt);
            photoView = (CircleImageView) view.findViewById(R.id.newimg);
            registeredIcon = (ImageView) view.findViewById(R.id.regimage);
            registeredText = (TextView) view.findViewById(R.id.reg);
            areaText = (TextView) view.findViewById(R.id.areaname);
            imageTestText = (TextView) view.findViewById(R.id.imagetest);


        }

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
