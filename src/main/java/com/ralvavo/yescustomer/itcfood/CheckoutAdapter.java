/*
 * Lists cart lines from parallel string lists and lets the user edit or remove each line through a
 * dialog. Holder creation reads the sales code, billing type and price type from preferences. A
 * tap on a row's card first looks up stock, tax rates and basic rate in the database and stores
 * per-unit tax values in adapter fields. If the product has a cart row, it then opens a quantity
 * dialog. Save writes quantity, amounts and taxes back with updateCartItem, checking stock unless
 * billing is "Order". Cancel deletes the line after confirmation. Both then refresh MainActivity's
 * totals.
 */
package com.ralvavo.yescustomer.itcfood;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.database.AppState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CheckoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  Context context;
  /**
   * Parallel lists with one entry per row at the same index. getItemCount counts categories, so
   * every list read in bindItem must be at least that long.
   */
  ArrayList<String> categories = new ArrayList<>();
  ArrayList<String> productIds = new ArrayList<>();
  ArrayList<String> productNames = new ArrayList<>();
  ArrayList<String> rates = new ArrayList<>();
  ArrayList<String> quantities = new ArrayList<>();
  ArrayList<String> totalRates = new ArrayList<>();
  ArrayList<String> extras = new ArrayList<>();
  ArrayList<Double> weights = new ArrayList<>();
  ArrayList<Double> discounts = new ArrayList<>();
  ArrayList<Double> costs = new ArrayList<>();

/**
 * salesCode is set in createHolder. stock and the three tax codes are set on each card tap and
 * read later by the quantity dialog.
 */
String salesCode;
String stock;
String cgstCode;
String sgstCode;
String cessCode;

  ArrayList<String> amounts = new ArrayList<>();
  ArrayList<String> amounts2 = new ArrayList<>();

  /**
   * tax1 and tax2 hold the cess amount, as strings, split by cess tax name. The three Double
   * fields hold per-unit amounts. All are adapter-wide, so a dialog's Save uses whatever the most
   * recent card tap computed.
   */
  String tax1 = "0";
  String tax2 = "0";
  Double cgstValue = 0.0;
  Double sgstValue = 0.0;
  Double cessValue = 0.0;
  String priceType;
  String billingType;


  public CheckoutAdapter(Context context, ArrayList<String> categories, ArrayList<String> productIds, ArrayList<String> productNames, ArrayList<String> rates, ArrayList<String> quantities, ArrayList<String> totalRates, ArrayList<String> extras, ArrayList<String> amounts, ArrayList<String> amounts2) {

    this.context = context;
    this.categories = categories;
    this.productIds = productIds;
    this.productNames = productNames;
    this.rates = rates;
    this.quantities = quantities;
    this.totalRates = totalRates;
    this.extras = extras;
    this.amounts = amounts;
    this.amounts2 = amounts2;

  }

  @Override
  public int getItemCount() {
    return categories.size();
  }


  /**
   * Copies the row's list values into its views. The card's click handler later reads the row back
   * from those views rather than from the lists.
   */
  public void bindItem(final CheckoutViewHolder holder, int position) {



    holder.productNameView.setText(productNames.get(position));
    holder.rateView.setText(rates.get(position));

    holder.totalQtyView.setText(quantities.get(position));
    holder.productIdView.setText(productIds.get(position));
    holder.categoryView.setText(categories.get(position));

    holder.totalRateView.setText(context.getString(R.string.rps) + " " + totalRates.get(position));
    holder.taxView1.setText(amounts.get(position));
    holder.taxView2.setText(amounts2.get(position));
    holder.cardView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {


        // Forces the soft keyboard open so the quantity can be typed as soon as the dialog
        // appears.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        String productName = holder.productNameView.getText().toString();

        String productId = holder.productIdView.getText().toString();

        String rate = holder.rateView.getText().toString();

        // The rate text must parse as a double, or the tap throws before any lookup.
        double rate1 = Double.parseDouble(rate);

        String category2 = holder.categoryView.getText().toString();

        String amount1 = holder.taxView1.getText().toString();

        String amount20 = holder.taxView2.getText().toString();

        AppState.session.openDatabase();
        Cursor productCursor = AppState.session.queryProductById(productId);

        // Tax and stock values are looked up only when the product row exists. Each tap starts
        // them at no stock and no tax, so a missing row leaves none of an earlier tap's values.
        stock = "0";
        cgstValue = 0.0;
        sgstValue = 0.0;
        cessValue = 0.0;
        CheckoutAdapter.this.tax1 = "0";
        CheckoutAdapter.this.tax2 = "0";
        if (productCursor != null && productCursor.moveToFirst()) {

          productCursor.moveToFirst();

          cgstCode = productCursor.getString(productCursor.getColumnIndex("product_cgst"));
          sgstCode = productCursor.getString(productCursor.getColumnIndex("product_sgst"));
          cessCode = productCursor.getString(productCursor.getColumnIndex("product_cess"));

          // Stock is looked up for this product under the sales code from preferences. With no row
          // it stays "0", so the non-Order save treats any positive quantity as out of stock.
          Cursor stockCursor = AppState.session.queryProductStockByIdAndCode(productId, salesCode);

          if (stockCursor != null && stockCursor.moveToFirst()) {
            stockCursor.moveToFirst();
            stock = stockCursor.getString(stockCursor.getColumnIndex("stock"));
          }
          stockCursor.close();

          float tax1 = 0;

          // Each tax code maps to a rate in tax_value. A missing tax row leaves that rate at 0.
          Cursor cgstCursor = AppState.session.queryTaxByCode(cgstCode);
          if (cgstCursor != null && cgstCursor.moveToFirst()) {
            cgstCursor.moveToFirst();
            tax1 = cgstCursor.getFloat(cgstCursor.getColumnIndex("tax_value"));
          }
          cgstCursor.close();

          float tax2 = 0;

          Cursor sgstCursor = AppState.session.queryTaxByCode(sgstCode);
          if (sgstCursor != null && sgstCursor.moveToFirst()) {
            sgstCursor.moveToFirst();
            tax2 = sgstCursor.getFloat(sgstCursor.getColumnIndex("tax_value"));
          }
          sgstCursor.close();


          float tax3 = 0;
          String cessTaxName = "";


          Cursor cessCursor = AppState.session.queryTaxByCode(cessCode);
          if (cessCursor != null && cessCursor.moveToFirst()) {
            cessCursor.moveToFirst();
            // Only the cess lookup keeps tax_name, which decides the split further down.
            cessTaxName = cessCursor.getString(cessCursor.getColumnIndex("tax_name"));
            tax3 = cessCursor.getFloat(cessCursor.getColumnIndex("tax_value"));
          }
          cessCursor.close();

          AppState.session.closeDatabase();

          AppState.session.openDatabase();

          String priceTypeID = "";

          // The price type name from preferences is turned into its id. That id and the product id
          // then select basic_rate. With no price row, basicRate stays "0" and all three tax
          // values come out as 0.
          Cursor priceTypeCursor = AppState.session.queryPriceTypeByName(priceType);

          if (priceTypeCursor != null && priceTypeCursor.moveToFirst()) {
            priceTypeCursor.moveToFirst();
            priceTypeID = priceTypeCursor.getString(priceTypeCursor.getColumnIndex("price_typeid"));

          }
          priceTypeCursor.close();


          AppState.session.closeDatabase();


          AppState.session.openDatabase();

          String basicRate = "0";
          Double irbrate;


          Cursor priceCursor = AppState.session.queryPriceByTypeAndProduct(priceTypeID, productId);

          if (priceCursor != null && priceCursor.moveToFirst()) {
            priceCursor.moveToFirst();
            basicRate = priceCursor.getString(priceCursor.getColumnIndex("basic_rate"));
          }
          priceCursor.close();

          irbrate = Double.valueOf(basicRate);

          // Each per-unit tax is basic rate / 100 × its tax rate. For example, basic rate 200 with
          // rate 9 gives 2 × 9 = 18.
          double div1 = irbrate / 100;
          double div2 = irbrate / 100;
          double div3 = irbrate / 100;
          double div4 = div1 * tax1;
          double div5 = div2 * tax2;
          double div6 = div3 * tax3;

          // Rounds through a string to at most three decimals. US symbols keep the decimal point a
          // dot so Double.parseDouble can read it back. For example, 1.23456 becomes "1.235" and
          // then 1.235.
          DecimalFormat decimalFormat2 = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
          String div44 = decimalFormat2.format(div4);
          cgstValue = Double.parseDouble(div44);

          DecimalFormat decimalFormat3 = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
          String div55 = decimalFormat3.format(div5);
          sgstValue = Double.parseDouble(div55);

          DecimalFormat decimalFormat4 = new DecimalFormat("##.###", DecimalFormatSymbols.getInstance(Locale.US));
          String div66 = decimalFormat4.format(div6);
          cessValue = Double.parseDouble(div66);

          Log.e("Ed", cessTaxName + "");

          // The cess value goes into tax2 when the cess tax name contains "36", into tax1 when it
          // contains "5", and into neither otherwise. The "36" test runs first, so a name
          // containing both lands in tax2.
          if (cessTaxName.contains("36")) {
            CheckoutAdapter.this.tax1 = "0";
            CheckoutAdapter.this.tax2 = String.valueOf(cessValue);

          } else if (cessTaxName.contains("5")) {
            CheckoutAdapter.this.tax1 = String.valueOf(cessValue);
            CheckoutAdapter.this.tax2 = "0";

          } else {
            CheckoutAdapter.this.tax1 = "0";
            CheckoutAdapter.this.tax2 = "0";

          }

          Log.e("Ed", CheckoutAdapter.this.tax1 + "");
        }
        productCursor.close();


        // The database is open here on both paths: reopened for the price lookup, or still open
        // from the start of the tap. The dialog opens only when the product already has a cart
        // row; otherwise the tap ends here.
        Cursor cartCursor = AppState.session.queryCartByProductId(productId);

        if (cartCursor != null && cartCursor.moveToFirst()) {

          cartCursor.moveToFirst();

          int quantityNew = cartCursor.getInt(cartCursor.getColumnIndex("prd_quantitynew"));
          final Dialog aDialog = new Dialog(context);

          aDialog.setContentView(R.layout.dialogquanedit);

          aDialog.show();
          aDialog.setTitle("Enter Quantity");
          aDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

          Button save = (Button) aDialog.findViewById(R.id.save);
          Button cancel = (Button) aDialog.findViewById(R.id.cancel);
          final Button five = (Button) aDialog.findViewById(R.id.a);
          final Button ten = (Button) aDialog.findViewById(R.id.b);
          final Button fifteen = (Button) aDialog.findViewById(R.id.c);
          final Button twenty = (Button) aDialog.findViewById(R.id.d);
          final Button twentyfive = (Button) aDialog.findViewById(R.id.e);
          final Button thirty = (Button) aDialog.findViewById(R.id.f);
          TextView category = (TextView) aDialog.findViewById(R.id.productname);
          final EditText quantity = (EditText) aDialog.findViewById(R.id.dialquan);
          // The field starts empty rather than showing the current cart quantity.
          quantity.setText("");

          final String category1 = category2;
          final String amount100 = amount20;
          final double rateAmount = rate1;

          // Each preset button sets a fixed quantity and moves the cursor to its end, so further
          // typing appends to it.
          five.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              quantity.setText("5");
              quantity.setSelection(quantity.getText().length());
            }
          });

          ten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              quantity.setText("10");
              quantity.setSelection(quantity.getText().length());
            }
          });

          fifteen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              quantity.setText("15");
              quantity.setSelection(quantity.getText().length());
            }
          });

          twenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              quantity.setText("20");
              quantity.setSelection(quantity.getText().length());
            }
          });

          twentyfive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              quantity.setText("25");
              quantity.setSelection(quantity.getText().length());
            }
          });

          thirty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              quantity.setText("30");
              quantity.setSelection(quantity.getText().length());
            }
          });

          category.setText(productName);

          // Parsed from the row's rate text captured at tap time. It is the per-unit price behind
          // the taxable amount on both save branches.
          final Double rate10 = Double.valueOf(rate);

          save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

              String quantTy = quantity.getText().toString().trim();

              String amount5 = amount100;

              // Empty input shows "Enter Value" and keeps the dialog open. Non-integer input
              // throws at parseInt.
              if (quantTy.length() > 0) {
                int quan = Integer.parseInt(quantTy);

                // "Order" billing skips the stock check. Any other ABILLING value, including the
                // default "Billing", takes the checked branch.
                if (billingType.equals("Order")) {

                  double quant = Double.parseDouble(quantTy);

                  // The taxable amount is quantity × row rate, so 3 at 50 gives 150. The cgst and
                  // sgst totals are quantity × the per-unit values from the latest tap, so 3 × 18
                  // gives 54.
                  Double taxableamount = quant * rate10;
                  String total1 = String.valueOf(quantTy);
                  Double.parseDouble(amount1);
                  double tax2text = Double.parseDouble(tax1);
                  double tax3text = Double.parseDouble(tax2);

                  double tax1value = quant * cgstValue;
                  double tax2value = quant * sgstValue;
                  double tax3value = quant * Double.parseDouble(amount1);

                  AppState.session.openDatabase();
                  // In this branch, the eleventh argument is quantity × the row's first amount,
                  // and the tenth and twelfth are the cess split fields × quantity. The branch
                  // below passes the same set in those positions.
                  AppState.session.updateCartItem(category1, productId, productName, rateAmount, total1, taxableamount, "1", (tax1value), tax2value, tax2text * quant, tax3value, tax3text * quant);

                  notifyDataSetChanged();
                  holder.totalQtyView.setText(String.valueOf(quantTy));
                  Toast.makeText(context, "Updated to Cart", Toast.LENGTH_SHORT).show();
                  notifyDataSetChanged();

                  if (context instanceof MainActivity) {
                    ((MainActivity) context).refreshTotals();
                  }

                  aDialog.dismiss();


                } else {


                  // Stock is the string from the latest card tap. Stock 10 with quantity 12 gives
                  // -2, so "No Stock" shows and the dialog stays open. Quantity 10 gives 0 and is
                  // accepted.
                  int stockCount = Integer.parseInt(stock);

                  int stockCheck = stockCount - quan;

                  if (stockCheck >= 0) {

                    double quant = Double.parseDouble(quantTy);

                    Double taxableamount = quant * rate10;
                    String total1 = String.valueOf(quantTy);
                    double tax1text = Double.parseDouble(amount1);
                    double tax2text = Double.parseDouble(tax1);
                    double tax3text = Double.parseDouble(tax2);

                    double tax1value = quant * cgstValue;
                    double tax2value = quant * sgstValue;

                    AppState.session.updateCartItem(category1, productId, productName, rateAmount, total1, taxableamount, "1", (tax1value), tax2value, tax2text * quant, tax1text * quant, tax3text * quant);

                    notifyDataSetChanged();
                    holder.totalQtyView.setText(String.valueOf(quantTy));
                    Toast.makeText(context, "Updated to Cart", Toast.LENGTH_SHORT).show();
                    notifyDataSetChanged();

                    if (context instanceof MainActivity) {
                      ((MainActivity) context).refreshTotals();
                    }

                    aDialog.dismiss();

                  } else {
                    Toast.makeText(context, "No Stock", Toast.LENGTH_SHORT).show();
                  }

                }
              } else {
                Toast.makeText(context, "Enter Value", Toast.LENGTH_SHORT).show();


              }

            }
          });
          // Despite its label, this button deletes the product's cart line after an OK in the
          // confirmation alert. The alert's Cancel leaves both the cart and the quantity dialog as
          // they are.
          cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              final String productIdText = holder.productIdView.getText().toString();
              AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
              alertDialogBuilder.setMessage("Do you Really Want To Delete this Item");
              alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                  AppState.session.openDatabase();
                  AppState.session.deleteCartProduct(productIdText);
                  notifyDataSetChanged();

                  try {
                    String count = AppState.session.getCartCount();
                    // The counter is set through MainActivity's static counterView, whatever the
                    // context is. The totals refresh below runs only when the context is a
                    // MainActivity.
                    MainActivity.counterView.setText(count);
                  } finally {

                  }

                  if (context instanceof MainActivity) {
                    ((MainActivity) context).refreshTotals();
                  }

                  aDialog.dismiss();
                }
              });
              alertDialogBuilder.setNegativeButton("Cancel", null);
              alertDialogBuilder.show();
            }

          });
        }
        cartCursor.close();


      }

    });


  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  /**
   * Besides inflating the row, each call rereads the sales code, billing type and price type from
   * preferences into adapter-wide fields that every row's tap handler uses.
   */
  public CheckoutViewHolder createHolder(ViewGroup parent, int viewType) {
    CheckoutViewHolder holder;
    View row = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.checkout_list, parent, false);
    holder = new CheckoutViewHolder(row);

    AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);

    salesCode = AppState.preferences.getString("Salesid", "").trim();
    billingType = AppState.preferences.getString("ABILLING", "Billing").trim();

    priceType = AppState.preferences.getString("PriceType", "").trim();

    return holder;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    CheckoutViewHolder vh = (CheckoutViewHolder) viewHolder;
    bindItem(vh, position);
  }

  /**
   * Looks up each view once per inflated row. bindItem and the tap handler go through these
   * references for both writing and reading values.
   */
  public class CheckoutViewHolder extends RecyclerView.ViewHolder {

    public TextView increaseView, categoryView, productNameView, rateView, totalQtyView, productIdView, totalRateView, taxView1, taxView2;
    CardView cardView;
    LinearLayout backgroundLayout;

    public CheckoutViewHolder(View view) {
      super(view);
      productNameView = (TextView) view.findViewById(R.id.productname);
      categoryView = (TextView) view.findViewById(R.id.catid);
      increaseView = (TextView) view.findViewById(R.id.testingincrease);
      totalQtyView = (TextView) view.findViewById(R.id.totalquantity);
      rateView = (TextView) view.findViewById(R.id.rate);
      productIdView = (TextView) view.findViewById(R.id.prodid);
      totalRateView = (TextView) view.findViewById(R.id.totalrate);
      cardView = (CardView) view.findViewById(R.id.cardlist_item1);
      backgroundLayout = (LinearLayout) view.findViewById(R.id.linearBG);

      taxView1 = (TextView) view.findViewById(R.id.xmat);
      taxView2 = (TextView) view.findViewById(R.id.xtamt);
    }

  }


}
