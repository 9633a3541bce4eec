/*
 * Wraps one shared SQLite connection with single-purpose reads and writes for customers, beats,
 * products, categories, stock, prices, taxes, a cart, bills, order bills, order items, order
 * bookings and collections. openDatabase must run on some instance before any other method,
 * because every query and write goes through the static database field it fills. Writers reuse one
 * ContentValues per instance, clearing it first, and every filter value is bound as text built by
 * args instead of being pasted into the SQL. Methods returning a Cursor leave it open for the
 * caller to close, while the has…, sum and list methods read, close their own cursor and return
 * plain values.
 */
package com.ralvavo.yescustomer.itcfood.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances share the connection through the static field but each keeps its own helper and
 * scratch ContentValues, so two instances can write without touching each other's pending values.
 */
public class DataAccess {
	/**
	 * Static, so every instance reads and writes whichever connection the latest openDatabase call
	 * on any instance stored; it stays null until that first call, and any query before it throws
	 * a NullPointerException.
	 */
	static SQLiteDatabase database;
	/**
	 * Built lazily by openDatabase, at most once per instance; closeDatabase uses its null check
	 * to tell whether this instance has ever opened the database.
	 */
	DatabaseHelper dbHelper;
	/**
	 * Used only to build the helper inside openDatabase.
	 */
	Context context;
	/**
	 * Scratch row reused by every insert and update; each writer clears it first, because a key
	 * left over from an earlier call to another table would otherwise be written again.
	 */
	ContentValues values;

	/**
	 * Projection for queryCollections; these names must match the collectiont_table columns
	 * exactly, odd spellings included, or the query fails when it runs.
	 */
	public static final String COLLECTION_COLUMNS[] = { "row_id", "spcode", "customer_id",
		"prev_amt", "net_amountt", "balance_amount", "remark", "bill_time",
		"updated_date_fieldnew", "updatedflagnew" };

	/**
	 * Projection for tax_table, used by queryTaxByCode and queryTaxById.
	 */
	public static final String TAX_COLUMNS[] = { "_id", "tax_code", "tax_name",
		"tax_value", "tax_float", "status" };

	/**
	 * Projection for price_type_table, used by queryPriceTypeById and queryPriceTypeByName.
	 */
	public static final String PRICE_TYPE_COLUMNS[] = { "_id", "price_typeid",
		"price_type", "status" };

	/**
	 * Projection for count_table, used by queryCountByFmcg.
	 */
	public static final String COUNT_COLUMNS[] = { "_id", "count_fmcg",
		"count_cig", "updated_date_fieldnew" };

	/**
	 * Projection for price_table, used by queryPriceByTypeAndProduct.
	 */
	public static final String PRICE_COLUMNS[] = { "_id", "price_id",
		"price_typeid", "Product_idnew", "basic_rate", "status", "mrp",
		"net_amountt", "total_tax" };

	public static final String USER_COLUMNS[] = { "_id", "spcode", "name",
		"password", "branchoode", "status" };

	/**
	 * Projection for product_stock_table, used by queryProductStockByIdAndCode.
	 */
	public static final String PRODUCT_STOCK_COLUMNS[] = { "PID",
		"Product_idnew", "stock", "issued_stock", "spcode", "status" };

	/**
	 * Projection for category_table, used by queryCategoryByStatusLevelFlag.
	 */
	public static final String CATEGORY_COLUMNS[] = { "Main_Catid",
		"Category_name", "Category_status", "flag_id", "level",
		"arrange", "updatedflagnew" };

	public static final String EXCISE_COLUMNS[] = { "excise_id", "excise_type",
		"net_amountt", "status" };

	/**
	 * Projection for beat_table, shared by every beat query that goes through database.query.
	 */
	public static final String BEAT_COLUMNS[] = { "beat_id", "beat_name",
		"status" };

	/**
	 * Projection for the product table, used by queryProductById; it includes columns such as
	 * product_ratenew and product_desc that insertProduct never fills.
	 */
	public static final String PRODUCT_COLUMNS[] = { "PID", "Product_idnew",
		"Product_namenew", "Main_Catid", "product_ratenew", "product_desc",
		"product_status", "product_uom", "product_image",
		"product_barcode", "product_cgst", "product_sgst", "product_igst",
		"product_cess", "product_arrange", "product_hsncode",
		"product_pack", "product_item_variant", "uom_id", "hsn_desc",
		"mrp", "unit", "product_adcess", "supplier_id",
		"updatedflagnew" };

	public static final String ORDER_ITEM_COLUMNS[] = { "row_id", "bill_nonew",
		"Main_Catid", "Product_idnew", "Product_namenew",
		"product_ratenew", "prd_quantitynew", "Total_rateenew",
		"updated_date_fieldnew", "updatedflagnew", "product_status",
		"vat_rate", "vat_total", "bill_time", "customer_id",
		"product_cgst", "product_sgst", "product_igst", "product_igstnew", 
		"product_hsncode", "product_pack","bill_type","type" };

	/**
	 * Projection for bill_table in queryBillByNoAndDate and queryBillBySpcodeAndDate; the list
	 * matches ORDER_BILL_COLUMNS name for name.
	 */
	public static final String BILL_COLUMNS[] = { "row_id", "bill_nonew",
		"cardtype", "net_amountt", "Total_rateenew", "shift",
		"discount", "advancae", "due_amount", "due_date",
		"updated_date_fieldnew", "updatedflagnew", "bill_time",
		"bill_statuss", "vat_total", "par_charge", "con_charge",
		"spcode", "customer_id", "product_cgst", "product_sgst",
		"product_igst", "product_igstnew", "product_dsft", "product_rsft",
		"product_longs", "product_ksft", "product_TOTALPAY",
		"prev_amt","bill_type","type" };

	/**
	 * Projection for queryOrderBookingByStatus; it names the same columns in the same order as
	 * ORDER_ITEM_COLUMNS.
	 */
	public static final String ORDER_BOOKING_COLUMNS[] = { "row_id",
		"bill_nonew", "Main_Catid", "Product_idnew",
		"Product_namenew", "product_ratenew", "prd_quantitynew",
		"Total_rateenew", "updated_date_fieldnew", "updatedflagnew",
		"product_status", "vat_rate", "vat_total", "bill_time",
		"customer_id", "product_cgst", "product_sgst", "product_igst",
		"product_igstnew", "product_hsncode", "product_pack","bill_type","type" };

	/**
	 * Projection for queryOrderBillByDueDateAndDate; identical to BILL_COLUMNS, as the bill and
	 * order bill tables are written with the same column set.
	 */
	public static final String ORDER_BILL_COLUMNS[] = { "row_id", "bill_nonew",
		"cardtype", "net_amountt", "Total_rateenew", "shift",
		"discount", "advancae", "due_amount", "due_date",
		"updated_date_fieldnew", "updatedflagnew", "bill_time",
		"bill_statuss", "vat_total", "par_charge", "con_charge",
		"spcode", "customer_id", "product_cgst", "product_sgst",
		"product_igst", "product_igstnew", "product_dsft", "product_rsft",
		"product_longs", "product_ksft", "product_TOTALPAY",
		"prev_amt","bill_type","type" };

	/**
	 * Projection for every customer_table query; the order here is the column order in returned
	 * cursors, which differs from the parameter order of insertCustomer.
	 */
	public static final String CUSTOMER_COLUMNS[] = { "customer_id",
		"customer_name", "shop_name", "address", "address1", "area",
		"pincode", "mobilenumber", "contact_number", "owner_name",
		"athar_number", "email", "status", "branchoode", "spcode",
		"balance_amount", "tin_no", "image", "customer_reg",
		"customer_type", "latitude", "longitude","pancard","gst_number",
		"beat","city","customer_code","customer_categrory" };

	/**
	 * Projection for queryCartByProductId and queryCartByCartStat; the cart keeps no bill number
	 * or customer, only the product line being assembled.
	 */
	public static final String CART_COLUMNS[] = { "Main_Catid",
		"Product_idnew", "Product_namenew", "product_ratenew",
		"Total_rateenew", "prd_quantitynew", "cart_stat", "vat_rate",
		"vat_total", "product_cgst", "product_sgst", "product_igst" ,"product_igstnew",
		"product_hsncode","product_pack"};

	/**
	 * Stores the context and creates the scratch row but opens nothing, so a fresh instance cannot
	 * query until openDatabase has run on it or on another instance.
	 */
	public DataAccess(Context context) {
		this.context = context;
		values = new ContentValues();
	}

	// Binds each value as text, the same text it had inside a quoted literal (null becomes "null")
	private static String[] args(Object... items) {
		// For args("S1", 2) the result is {"S1", "2"}; callers must list values in the same
		// left-to-right order as the ? placeholders in their clause.
		String[] result = new String[items.length];
		for (int i = 0; i < items.length; i++)
			result[i] = String.valueOf(items[i]);
		return result;
	}

	/**
	 * Returns an open cursor over beats whose beat_id equals the given text; the caller must close
	 * it.
	 */
	public Cursor queryBeatById(String beat_id) {
		return database.query("beat_table", BEAT_COLUMNS, "beat_id=?",
				args(beat_id), null, null, null);
	}

	/**
	 * Exact match on beat_name, so a partial or differently cased name finds nothing.
	 */
	public Cursor queryBeatByName(String name) {
		String whereClause = "beat_name=?";
		return database.query("beat_table", BEAT_COLUMNS, whereClause,
				args(name), null, null, null);
	}

	/**
	 * Removes every order bill row carrying this bill number and returns how many were deleted, 0
	 * when none matched.
	 */
	public int deleteOrderBill(String billno) {
		String whereClause = "bill_nonew=?";
		return database
				.delete("order_bill_table", whereClause, args(billno));
	}

	/**
	 * Booking rows are removed by bill number.
	 */
	public int deleteOrderBooking(String billno) {
		// The return value counts all booking rows of that bill, one per product line, not a
		// single row.
		String whereClause = "bill_nonew=?";
		return database.delete("order_booking_table", whereClause,
				args(billno));
	}

	/**
	 * Adds up the stock column over all stock rows of one spcode, across every product.
	 */
	public int getStockTotal(String spcode) {
		String whereClause = "spcode=?";
		int total = 0;
		// An aggregate without GROUP BY always yields exactly one row, so moveToFirst succeeds
		// even with no matching stock; SUM is NULL then, and the value comes from getInt on that
		// NULL rather than from the default 0.
		Cursor cursor = database.rawQuery("SELECT  SUM (stock ) FROM "
				+ "product_stock_table" + " WHERE " + whereClause, args(spcode));
		if (cursor.moveToFirst())
			total = cursor.getInt(0);
		cursor.close();
		return total;
	}

	public Cursor queryProductStockByIdAndCode(String pid, String spcode) {
		return database.query("product_stock_table", PRODUCT_STOCK_COLUMNS,
				"Product_idnew=? AND spcode=?", args(pid, spcode), null, null, null);
	}

	/**
	 * Runs SELECT * and counts rows, so it is true for one or more rows with that price_id,
	 * duplicates included, and false for none; the cursor is closed on both paths.
	 */
	public boolean hasPrice(String price_id) {
		Cursor c = database.rawQuery("SELECT * FROM price_table"
				+ " WHERE price_id" + "=?", args(price_id));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Builds a list of price_type names for rows with the given status, e.g. rows "Retail" and
	 * "Wholesale" give ["Customer Type", "Retail", "Wholesale"].
	 */
	public List<String> getPriceTypesWithHeader(String status) {
		String whereClause = "status=?";
		List<String> list = new ArrayList<String>();
		String selectQuery = "SELECT  * FROM price_type_table"
				+ " WHERE " + whereClause;

		Cursor c = database.rawQuery(selectQuery, args(status));
		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				// getColumnIndex looks the column up by name on each row, so it does not depend on
				// where price_type sits in the table.
				list.add(c.getString(c.getColumnIndex("price_type")));
			} while (c.moveToNext());
			// The header is added only after at least one row was read, so no matching types gives
			// an empty list rather than a lone header, and it goes to index 0 after the loop so
			// the names keep their cursor order.
			list.add(0, "Customer Type");
		}
		c.close();
		return list;
	}

	/**
	 * Same lookup as getPriceTypesWithHeader but with no header entry, so the list holds only real
	 * price type names in cursor order.
	 */
	public List<String> getPriceTypes(String status) {
		String whereClause = "status=?";
		List<String> list = new ArrayList<String>();
		String selectQuery = "SELECT  * FROM price_type_table"
				+ " WHERE " + whereClause;

		Cursor c = database.rawQuery(selectQuery, args(status));
		// looping through all rows and adding to list
		if (c.moveToFirst()) {
			do {
				list.add(c.getString(c.getColumnIndex("price_type")));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 * True when at least one price type row has this price_typeid; insert and update callers can
	 * use it to choose between insertPriceType and updatePriceType.
	 */
	public boolean hasPriceType(String pricetypeid) {
		String whereClause = "price_typeid=?";
		Cursor c = database.rawQuery("SELECT * FROM price_type_table"
				+ " WHERE " + whereClause, args(pricetypeid));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Returns an open cursor over price types with this price_typeid.
	 */
	public Cursor queryPriceTypeById(String id) {
		String whereClause = "price_typeid=?";
		return database.query("price_type_table", PRICE_TYPE_COLUMNS,
				whereClause, args(id), null, null, null);
	}

	/**
	 * Looks a price type up by its display name, the same text getPriceTypes returns, so a name
	 * picked from that list maps back to its row here.
	 */
	public Cursor queryPriceTypeByName(String itemPriceType) {
		String whereClause = "price_type=?";
		return database.query("price_type_table", PRICE_TYPE_COLUMNS,
				whereClause, args(itemPriceType), null, null, null);
	}

	/**
	 * True when one or more tax rows carry this tax_code, false when none do.
	 */
	public boolean hasTax(String tax_code) {
		Cursor c = database.rawQuery("SELECT * FROM tax_table"
				+ " WHERE tax_code" + "=?", args(tax_code));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Returns an open cursor over tax rows with this tax_code, projected through TAX_COLUMNS.
	 */
	public Cursor queryTaxByCode(String code) {
		// Unlike the other queries here, this one first calls openDatabase on AppState.session.
		AppState.session.openDatabase();

		return database.query("tax_table", TAX_COLUMNS, "tax_code=?",
				args(code), null, null, null);
	}

	/**
	 * Sets updatedflagnew to 2 on every order bill whose due_date equals the text and returns the
	 * count changed; all other columns stay as they were.
	 */
	public int updateOrderBillFlag(String due_date) {
		values.clear();
		String whereClause = "due_date= ?";
		String[] whereArgs = args(due_date);
		values.put("updatedflagnew", 2);
		return database.update("order_bill_table", values,
				whereClause, whereArgs);
	}

	/**
	 * Exact text match on updated_date_fieldnew, so the argument must be written the same way the
	 * rows store it, unlike the range queries that pass both sides through date().
	 */
	public Cursor queryOrderItemsByDate(String date) {
		String whereClause = "updated_date_fieldnew=?";
		String selectQuery = "select  * FROM orderitemTable where "
				+ whereClause;
		return database.rawQuery(selectQuery, args(date));
	}

	/**
	 * Rewrites the cart line matched by product id and category together, returning the rows
	 * changed; vat_rate, product_pack and product_hsncode are not part of this update and keep
	 * their inserted values.
	 */
	public int updateCartItem(String Main_Catid, String Product_idnew,
			String Product_namenew, double product_ratenew,
			String prd_quantitynew, double Total_rateenew, String cart_stat,
			double product_cgst, double product_sgst, double product_igst,
			double vat_total, double product_igstnew) {
		// Clears the shared row so nothing from the previous write reaches cart_table.
		values.clear();
		String whereClause = "Product_idnew= ? AND Main_Catid=?";
		// Argument order follows the clause: product id first for Product_idnew, then category for
		// Main_Catid.
		String[] whereArgs = args(Product_idnew, Main_Catid);
		values.put("Main_Catid", Main_Catid);
		values.put("Product_idnew", Product_idnew);
		values.put("Product_namenew", Product_namenew);
		values.put("product_ratenew", product_ratenew);
		values.put("prd_quantitynew", prd_quantitynew);
		values.put("Total_rateenew", Total_rateenew);
		values.put("cart_stat", cart_stat);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_igst", product_igst);
		values.put("vat_total", vat_total);
		values.put("product_igstnew", product_igstnew);

		// A return of 0 means no cart line had that product and category pair, and nothing is
		// inserted in its place.
		return database.update("cart_table", values, whereClause, whereArgs);
	}

	/**
	 * Writes one finished bill to bill_table and returns the new row id, or -1 if the insert
	 * fails; the column set matches insertOrderBill, which writes to order_bill_table instead.
	 */
	public long insertBill(int bill_nonew, String cardtype,
			String net_amountt, String discount, String Total_rateenew,
			String advancae, String due_date, double shift,
			String updated_date_fieldnew, String updatedflagnew,
			String bill_time, String bill_statuss, String vat_total,
			String par_charge, String con_charge, String due_amount,
			String spcode, String customer_id, String product_cgst,
			String product_sgst, String product_igst, String product_igstnew,
			String product_dsft, String product_rsft, String product_longs,
			String product_ksft, String product_TOTALPAY, String prev_amt,
			String bill_type, String type) {
		values.clear();
		values.put("bill_nonew", bill_nonew);
		values.put("cardtype", cardtype);
		values.put("net_amountt", net_amountt);
		values.put("discount", discount);
		values.put("Total_rateenew", Total_rateenew);
		values.put("advancae", advancae);
		values.put("due_date", due_date);
		// shift is the only numeric value besides bill_nonew; the other amounts arrive and are
		// stored as text.
		values.put("shift", shift);
		values.put("updated_date_fieldnew", updated_date_fieldnew);
		values.put("updatedflagnew", updatedflagnew);
		values.put("bill_time", bill_time);
		values.put("bill_statuss", bill_statuss);
		values.put("vat_total", vat_total);
		values.put("par_charge", par_charge);
		values.put("con_charge", con_charge);
		values.put("due_amount", due_amount);
		values.put("spcode", spcode);
		values.put("customer_id", customer_id);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_igst", product_igst);
		values.put("product_igstnew", product_igstnew);
		values.put("product_dsft", product_dsft);
		values.put("product_rsft", product_rsft);
		values.put("product_longs", product_longs);
		values.put("product_ksft", product_ksft);
		values.put("product_TOTALPAY", product_TOTALPAY);
		values.put("prev_amt", prev_amt);
		values.put("bill_type", bill_type);
		values.put("type", type);
		return database.insert("bill_table", null, values);
	}

	/**
	 * Adds a product row with its PID given by the caller rather than assigned by the table,
	 * returning the row id or -1; product_ratenew, product_desc, product_uom, product_barcode and
	 * updatedflagnew are left unset.
	 */
	public long insertProduct(int pid, String product_id, String product_name,
			String main_catid, String product_arrange, String product_igst,
			String product_cgst, String product_sgst, String product_cess,
			String product_pack, String product_hsncode, String product_image,
			String product_status, String product_item_variant, String uom_id, String hsn_desc,
			String unit, String mrp, String supplier_id, String product_adcess) {
		values.clear();
		values.put("PID", pid);
		values.put("Product_idnew", product_id);
		values.put("Product_namenew", product_name);
		values.put("Main_Catid", main_catid);
		values.put("product_arrange", product_arrange);
		values.put("product_igst", product_igst);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_cess", product_cess);
		values.put("product_pack", product_pack);
		values.put("product_hsncode", product_hsncode);
		values.put("product_image", product_image);
		values.put("product_item_variant", product_item_variant);
		values.put("uom_id", uom_id);
		values.put("hsn_desc", hsn_desc);
		values.put("unit", unit);
		values.put("mrp", mrp);
		values.put("supplier_id", supplier_id);
		values.put("product_adcess", product_adcess);
		values.put("product_status", product_status);
		return database.insert("product", null, values);
	}

	/**
	 * Changes both counts on the count_table row with this _id and returns the number of rows
	 * changed; updated_date_fieldnew keeps its old value.
	 */
	public long updateCount(String id, String count_fmcg, String count_cig) {
		values.clear();
		values.put("count_fmcg", count_fmcg);
		values.put("count_cig", count_cig);
		return database.update("count_table", values, "_id= ?", args(id));
	}

	/**
	 * Adds one product line to the cart and returns its row id; the amounts arrive as doubles
	 * while the quantity arrives as text.
	 */
	public long insertCartItem(String Main_Catid, String Product_idnew,
			String Product_namenew, double product_ratenew,
			String prd_quantitynew, double Total_rateenew, String cart_stat,
			double vat_rate, double vat_total, double product_cgst,
			double product_sgst, double product_igst, String product_pack,
			String product_hsncode, double product_igstnew) {
		values.clear();
		values.put("Main_Catid", Main_Catid);
		values.put("Product_idnew", Product_idnew);
		values.put("Product_namenew", Product_namenew);
		values.put("product_ratenew", product_ratenew);
		values.put("prd_quantitynew", prd_quantitynew);
		values.put("Total_rateenew", Total_rateenew);
		values.put("cart_stat", cart_stat);
		values.put("vat_rate", vat_rate);
		values.put("vat_total", vat_total);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_igst", product_igst);
		values.put("product_pack", product_pack);
		values.put("product_hsncode", product_hsncode);
		values.put("product_igstnew", product_igstnew);
		return database.insert("cart_table", null, values);
	}

	/**
	 * Writes a count row under a caller-chosen _id, so hasCount can tell whether to call this or
	 * updateCount.
	 */
	public long insertCount(String id, String count_fmcg, String count_cig,
			String updated_date_fieldnew) {
		values.clear();
		values.put("_id", id);
		values.put("count_fmcg", count_fmcg);
		values.put("count_cig", count_cig);
		values.put("updated_date_fieldnew", updated_date_fieldnew);
		return database.insert("count_table", null, values);
	}

	/**
	 * Adds a tax row keyed by tax_code and returns the new row id or -1.
	 */
	public long insertTax(String tax_code, String tax_name, String tax_value,
			String tax_float, String status) {
		values.clear();
		values.put("tax_code", tax_code);
		values.put("tax_name", tax_name);
		values.put("tax_value", tax_value);
		values.put("tax_float", tax_float);
		values.put("status", status);
		return database.insert("tax_table", null, values);
	}

	/**
	 * Adds a category and also copies Category_status into updatedflagnew, so both columns start
	 * equal.
	 */
	public long insertCategory(String Category_name, String Category_status,
			String Main_Catid, String flag_id, String level, String arrange) {
		values.clear();
		values.put("Category_name", Category_name);
		values.put("Category_status", Category_status);
		values.put("Main_Catid", Main_Catid);
		values.put("flag_id", flag_id);
		values.put("level", level);
		values.put("arrange", arrange);
		values.put("updatedflagnew", Category_status);
		return database.insert("category_table", null, values);
	}

	/**
	 * Rewrites every order bill whose due_date matches, returning the count; due_date itself,
	 * bill_nonew and type are not written, so those keep their values.
	 */
	public long updateOrderBill(String cardtype, String net_amountt,
			String discount, String Total_rateenew, String advancae,
			String due_date, double shift, String updated_date_fieldnew,
			String updatedflagnew, String bill_time, String bill_statuss,
			String vat_total, String par_charge, String con_charge,
			String due_amount, String spcode, String customer_id,
			String product_cgst, String product_sgst, String product_igst,
			String product_igstnew, String product_dsft, String product_rsft,
			String product_longs, String product_ksft,
			String product_TOTALPAY, String prev_amt, String bill_type) {
		values.clear();
		values.put("cardtype", cardtype);
		values.put("net_amountt", net_amountt);
		values.put("discount", discount);
		values.put("Total_rateenew", Total_rateenew);
		values.put("advancae", advancae);
		values.put("shift", shift);
		values.put("updated_date_fieldnew", updated_date_fieldnew);
		values.put("updatedflagnew", updatedflagnew);
		values.put("bill_time", bill_time);
		values.put("bill_statuss", bill_statuss);
		values.put("vat_total", vat_total);
		values.put("par_charge", par_charge);
		values.put("con_charge", con_charge);
		values.put("due_amount", due_amount);
		values.put("spcode", spcode);
		values.put("customer_id", customer_id);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_igst", product_igst);
		values.put("product_igstnew", product_igstnew);
		values.put("product_dsft", product_dsft);
		values.put("product_rsft", product_rsft);
		values.put("product_longs", product_longs);
		values.put("product_ksft", product_ksft);
		values.put("product_TOTALPAY", product_TOTALPAY);
		values.put("prev_amt", prev_amt);
		values.put("bill_type", bill_type);
		return database.update("order_bill_table", values,
				"due_date= ?", args(due_date));
	}

	/**
	 * Adds a price row for one price type and product, returning its row id or -1.
	 */
	public long insertPrice(String price_id, String price_typeid,
			String Product_idnew, String basic_rate, String status, String mrp,
			String net_amountt, String total_tax) {
		values.clear();
		values.put("price_id", price_id);
		values.put("price_typeid", price_typeid);
		values.put("Product_idnew", Product_idnew);
		values.put("basic_rate", basic_rate);
		values.put("status", status);
		values.put("mrp", mrp);
		values.put("net_amountt", net_amountt);
		values.put("total_tax", total_tax);
		return database.insert("price_table", null, values);
	}

	/**
	 * Writes one collection entry into collectiont_table, with row_id supplied by the caller
	 * rather than generated here.
	 */
	public long insertCollection(String row_id, String customer_id,
			String prev_amt, String net_amountt, String balance_amount,
			String updated_date_fieldnew, String spcode, String remark,
			String bill_time) {
		values.clear();
		values.put("row_id", row_id);
		values.put("customer_id", customer_id);
		values.put("prev_amt", prev_amt);
		values.put("net_amountt", net_amountt);
		values.put("balance_amount", balance_amount);
		values.put("updated_date_fieldnew", updated_date_fieldnew);
		values.put("spcode", spcode);
		values.put("remark", remark);
		values.put("bill_time", bill_time);
		return database.insert("collectiont_table", null, values);
	}

	/**
	 * Matches on product_status and product id together and rewrites those booking lines, stamping
	 * updatedflagnew "1"; Product_idnew, product_status, bill_nonew and type are filters or
	 * untouched, so they keep their values.
	 */
	public long updateOrderBooking(String Main_Catid, String Product_idnew,
			String Product_namenew, String product_ratenew,
			String prd_quantitynew, String Total_rateenew,
			String updated_date_fieldnew, String product_status,
			String vat_rate, String vat_total, String customer_id,
			String bill_time, String product_cgst, String product_sgst,
			String product_igst, String product_hsncode, String product_pack,
			String product_igstnew, String bill_type) {
		values.clear();
		values.put("Main_Catid", Main_Catid);
		values.put("Product_namenew", Product_namenew);
		values.put("product_ratenew", product_ratenew);
		values.put("prd_quantitynew", prd_quantitynew);
		values.put("Total_rateenew", Total_rateenew);
		values.put("updated_date_fieldnew", updated_date_fieldnew);
		values.put("vat_rate", vat_rate);
		values.put("vat_total", vat_total);
		values.put("updatedflagnew", "1");
		values.put("customer_id", customer_id);
		values.put("bill_time", bill_time);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_igst", product_igst);
		values.put("product_hsncode", product_hsncode);
		values.put("product_pack", product_pack);
		values.put("product_igstnew", product_igstnew);
		values.put("bill_type", bill_type);
		return database.update("order_booking_table", values,
				"product_status= ? AND Product_idnew= ?",
				args(product_status, Product_idnew));
	}

	/**
	 * Adds one line of a bill to orderitemTable, always starting with updatedflagnew "0";
	 * markOrderItemFlagged later moves a line to 1 by row_id.
	 */
	public long insertOrderItem(String bill_nonew, String Main_Catid,
			String Product_idnew, String Product_namenew,
			String product_ratenew, String prd_quantitynew,
			String Total_rateenew, String updated_date_fieldnew,
			String product_status, String vat_rate, String vat_total,
			String customer_id, String bill_time, String product_cgst,
			String product_sgst, String product_igst, String product_hsncode,
			String product_pack, String product_igstnew, String bill_type, String type) {
		// Cleared first because this and insertOrderBooking write almost the same keys, and a
		// stale value from another table would otherwise carry over.
		values.clear();
		values.put("bill_nonew", bill_nonew);
		values.put("Main_Catid", Main_Catid);
		values.put("Product_idnew", Product_idnew);
		values.put("Product_namenew", Product_namenew);
		values.put("product_ratenew", product_ratenew);
		values.put("prd_quantitynew", prd_quantitynew);
		values.put("Total_rateenew", Total_rateenew);
		values.put("updated_date_fieldnew", updated_date_fieldnew);
		values.put("product_status", product_status);
		values.put("vat_rate", vat_rate);
		values.put("vat_total", vat_total);
		values.put("updatedflagnew", "0");
		values.put("customer_id", customer_id);
		values.put("bill_time", bill_time);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_igst", product_igst);
		values.put("product_hsncode", product_hsncode);
		values.put("product_pack", product_pack);
		values.put("product_igstnew", product_igstnew);
		values.put("bill_type", bill_type);
		values.put("type", type);
		return database.insert("orderitemTable", null, values);
	}

	/**
	 * Parameter order differs from CUSTOMER_COLUMNS, and mobile, branch and balance go into
	 * mobilenumber, branchoode and balance_amount; contact_number and owner_name are left unset.
	 */
	public long insertCustomer(String customer_id, String shop_name,
			String address, String customer_name, String pincode,
			String mobile, String email, String status, String branch,
			String spcode, String balance, String address1, String tin_no,
			String area, String customer_reg, String customer_type,
			String image, String pancard, String latitude, String longitude,
			String athar_number, String beat, String gst_number, String city,
			String customer_code, String customer_categrory) {
		values.clear();
		values.put("customer_id", customer_id);
		values.put("shop_name", shop_name);
		values.put("address", address);
		values.put("customer_name", customer_name);
		values.put("pincode", pincode);
		values.put("mobilenumber", mobile);
		values.put("email", email);
		values.put("status", status);
		values.put("branchoode", branch);
		values.put("spcode", spcode);
		values.put("balance_amount", balance);
		values.put("address1", address1);
		values.put("tin_no", tin_no);
		values.put("area", area);
		values.put("customer_reg", customer_reg);
		values.put("customer_type", customer_type);
		values.put("image", image);
		values.put("pancard", pancard);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("athar_number", athar_number);
		values.put("beat", beat);
		values.put("gst_number", gst_number);
		values.put("city", city);
		values.put("customer_code", customer_code);
		values.put("customer_categrory", customer_categrory);
		return database.insert("customer_table", null, values);
	}

	/**
	 * Lists one salesman's customers whose status differs from the given value, e.g. spcode "S1"
	 * with 2 excludes rows whose status text is "2".
	 */
	public Cursor queryCustomersBySpcode(String id, int deactivated_id) {
		String whereClause = "spcode=? AND status!=?";
		return database.query("customer_table", CUSTOMER_COLUMNS,
				whereClause, args(id, deactivated_id), null, null, null);
	}
	
	/**
	 * Same as queryCustomersBySpcode with an extra exact match on beat; args binds the three
	 * values in clause order spcode, status, beat.
	 */
	public Cursor queryCustomersBySpcodeAndBeat(String spcode, int status, String beat) {
		String whereClause = "spcode=? AND status!=? AND beat =?";
		return database.query("customer_table", CUSTOMER_COLUMNS,
				whereClause, args(spcode, status, beat), null, null, null);
	}

	/**
	 * Returns an open cursor over every column of categories matching both flag and status, in no
	 * set order.
	 */
	public Cursor queryCategoryByFlagAndStatus(String flag, String status) {
		String whereClause = "flag_id=? AND Category_status=?";
		String select = "SELECT * FROM category_table WHERE "
				+ whereClause;
		return database.rawQuery(select, args(flag, status));
	}

	/**
	 * Builds the helper on first use, then asks it for a writable database on every call and
	 * stores the result in the static field all instances share, returning it as well.
	 */
	public SQLiteDatabase openDatabase() {
		if (dbHelper == null)
			dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return database;
	}

	/**
	 * Binds the int as its decimal text, e.g. 15 as "15", and is true when any product row has
	 * that PID.
	 */
	public boolean hasProductId(int product_id) {
		String whereClause = "PID=?";
		Cursor c = database.rawQuery("SELECT * FROM product"
				+ " WHERE " + whereClause, args(product_id));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * True when at least one category row has this Main_Catid, false otherwise.
	 */
	public boolean hasCategory(String main_catid) {
		Cursor c = database.rawQuery("SELECT * FROM category_table"
				+ " WHERE Main_Catid" + "=?", args(main_catid));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Updates the name, value, float and status of rows with this tax_code, returning the count;
	 * tax_code is the key and is not rewritten.
	 */
	public int updateTax(String tax_code, String tax_name, String tax_value,
			String tax_float, String status) {
		values.clear();
		String whereClause = "tax_code= ?";
		String[] whereArgs = args(tax_code);
		values.put("tax_name", tax_name);
		values.put("tax_value", tax_value);
		values.put("tax_float", tax_float);
		values.put("status", status);
		return database.update("tax_table", values,
				whereClause, whereArgs);
	}

	/**
	 * Rewrites categories matched by Main_Catid and, as on insert, copies Category_status into
	 * updatedflagnew.
	 */
	public int updateCategory(String Category_name, String Category_status,
			String Main_Catid, String flag_id, String level, String arrange) {
		values.clear();
		String whereClause = "Main_Catid= ?";
		String[] whereArgs = args(Main_Catid);
		values.put("Category_name", Category_name);
		values.put("Category_status", Category_status);
		values.put("flag_id", flag_id);
		values.put("level", level);
		values.put("arrange", arrange);
		values.put("updatedflagnew", Category_status);

		return database.update("category_table", values, whereClause,
				whereArgs);
	}

	/**
	 * Rewrites every column except customer_id on rows with this customer_code and returns the
	 * count; customer_code is written back unchanged, so the key never moves.
	 */
	public int updateCustomer(String customer_id, String shop_name, String address,
			String customer_name, String pincode, String mobile, String email,
			String status, String branch, String spcode, String balance,
			String address1, String tin_no, String area,String customer_reg, String costomer_type,String pancard,
			String latitude,String longitude,String athar_number,String beat,
			String gst_number, String city, String customer_code, String customer_categrory, String image) {
		values.clear();
		// Customers are found by customer_code here, not by customer_id, which insertCustomer
		// fills separately.
		String whereClause = "customer_code= ?";
		String[] whereArgs = args(customer_code);
		values.put("shop_name", shop_name);
		values.put("address", address);
		values.put("customer_name", customer_name);
		values.put("pincode", pincode);
		values.put("mobilenumber", mobile);
		values.put("email", email);
		values.put("status", status);
		values.put("branchoode", branch);
		values.put("spcode", spcode);
		values.put("balance_amount", balance);
		values.put("address1", address1);
		values.put("tin_no", tin_no);
		values.put("area", area);
		values.put("customer_reg", customer_reg);
		values.put("customer_type", costomer_type);
		values.put("pancard", pancard);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("athar_number", athar_number);
		values.put("beat", beat);
		values.put("gst_number", gst_number);
		values.put("city", city);
		values.put("customer_code", customer_code);
		values.put("customer_categrory", customer_categrory);
		values.put("image", image);
		return database.update("customer_table", values, whereClause,
				whereArgs);
	}

	/**
	 * Writes an order bill with the same columns as insertBill but into order_bill_table,
	 * returning the row id or -1.
	 */
	public long insertOrderBill(int bill_nonew, String cardtype,
			String net_amountt, String discount, String Total_rateenew,
			String advancae, String due_date, double shift,
			String updated_date_fieldnew, String updatedflagnew,
			String bill_time, String bill_statuss, String vat_total,
			String par_charge, String con_charge, String due_amount,
			String spcode, String customer_id, String product_cgst,
			String product_sgst, String product_igst, String product_igstnew,
			String product_dsft, String product_rsft, String product_longs,
			String product_ksft, String product_TOTALPAY, String prev_amt,
			String bill_type, String type) {

		values.clear();
		values.put("bill_nonew", bill_nonew);
		values.put("cardtype", cardtype);
		values.put("net_amountt", net_amountt);
		values.put("discount", discount);
		values.put("Total_rateenew", Total_rateenew);
		values.put("advancae", advancae);
		values.put("due_date", due_date);
		values.put("shift", shift);
		values.put("updated_date_fieldnew", updated_date_fieldnew);
		values.put("updatedflagnew", updatedflagnew);
		values.put("bill_time", bill_time);
		values.put("bill_statuss", bill_statuss);
		values.put("vat_total", vat_total);
		values.put("par_charge", par_charge);
		values.put("con_charge", con_charge);
		values.put("due_amount", due_amount);
		values.put("spcode", spcode);
		values.put("customer_id", customer_id);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_igst", product_igst);
		values.put("product_igstnew", product_igstnew);
		values.put("product_dsft", product_dsft);
		values.put("product_rsft", product_rsft);
		values.put("product_longs", product_longs);
		values.put("product_ksft", product_ksft);
		values.put("product_TOTALPAY", product_TOTALPAY);
		values.put("prev_amt", prev_amt);

		values.put("bill_type", bill_type);
		values.put("type", type);
		return database.insert("order_bill_table", null, values);

	}

	/**
	 * Rewrites the product with this PID, including PID itself with the same value, and returns
	 * the number of rows changed.
	 */
	public long updateProduct(int pid, String product_id, String product_name,
			String main_catid, String product_arrange, String product_igst,
			String product_cgst, String product_sgst, String product_cess,
			String product_pack, String product_hsncode, String product_image,
			String product_status,String product_item_variant, String uom_id, String hsn_desc,
			String unit, String mrp,String supplier_id,String product_adcess) {
		values.clear();
		values.clear();
		values.put("PID", pid);
		values.put("Product_idnew", product_id);
		values.put("Product_namenew", product_name);
		values.put("Main_Catid", main_catid);
		values.put("product_arrange", product_arrange);
		values.put("product_igst", product_igst);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_cess", product_cess);
		values.put("product_pack", product_pack);
		values.put("product_hsncode", product_hsncode);
		values.put("product_image", product_image);
		values.put("product_item_variant", product_item_variant);
		values.put("uom_id", uom_id);
		values.put("hsn_desc", hsn_desc);
		values.put("unit", unit);
		values.put("mrp", mrp);
		values.put("supplier_id", supplier_id);
		values.put("product_status", product_status);
		values.put("product_adcess", product_adcess);

		return database.update("product", values, "PID= ?",
				args(pid));
	}

	/**
	 * Adds a beat with a caller-given beat_id and returns its row id or -1.
	 */
	public long insertBeat(String beat_id, String beat_name, String status) {
		values.clear();
		values.put("beat_id", beat_id);
		values.put("beat_name", beat_name);
		values.put("status", status);
		return database.insert("beat_table", null, values);
	}

	/**
	 * Rewrites the price row with this price_id; price_id is the key and is not written.
	 */
	public long updatePrice(String price_id, String price_typeid,
			String Product_idnew, String basic_rate, String status, String mrp,
			String net_amountt, String total_tax) {
		values.clear();
		values.put("price_typeid", price_typeid);
		values.put("Product_idnew", Product_idnew);
		values.put("basic_rate", basic_rate);
		values.put("status", status);
		values.put("mrp", mrp);
		values.put("net_amountt", net_amountt);
		values.put("total_tax", total_tax);
		return database.update("price_table", values,
				"price_id= ?", args(price_id));
	}

	/**
	 * Adds one booking line with updatedflagnew "1", while insertOrderItem starts its lines at
	 * "0"; returns the row id or -1.
	 */
	public long insertOrderBooking(String bill_nonew, String Main_Catid,
			String Product_idnew, String Product_namenew,
			String product_ratenew, String prd_quantitynew,
			String Total_rateenew, String updated_date_fieldnew,
			String product_status, String vat_rate, String vat_total,
			String customer_id, String bill_time, String product_cgst,
			String product_sgst, String product_igst, String product_hsncode,
			String product_pack, String product_igstnew, String bill_type, String type) {
		values.clear();
		values.put("bill_nonew", bill_nonew);
		values.put("Main_Catid", Main_Catid);
		values.put("Product_idnew", Product_idnew);
		values.put("Product_namenew", Product_namenew);
		values.put("product_ratenew", product_ratenew);
		values.put("prd_quantitynew", prd_quantitynew);
		values.put("Total_rateenew", Total_rateenew);
		values.put("updated_date_fieldnew", updated_date_fieldnew);
		values.put("product_status", product_status);
		values.put("vat_rate", vat_rate);
		values.put("vat_total", vat_total);
		values.put("updatedflagnew", "1");
		values.put("customer_id", customer_id);
		values.put("bill_time", bill_time);
		values.put("product_cgst", product_cgst);
		values.put("product_sgst", product_sgst);
		values.put("product_igst", product_igst);
		values.put("product_hsncode", product_hsncode);
		values.put("product_pack", product_pack);
		values.put("product_igstnew", product_igstnew);
		values.put("bill_type", bill_type);
		values.put("type", type);
		return database.insert("order_booking_table", null, values);
	}

	/**
	 * Bills with one status and one type dated within the range, both ends included; args binds
	 * status, type, then the two dates, matching placeholder order rather than the parameter
	 * order.
	 */
	public Cursor queryBillsByStatusAndTypeBetween(String fromDate, String toDate, String billStatus, String isCash) {
		String statusClause = "bill_statuss=? AND type=?";
		// date() turns each bound date into YYYY-MM-DD text and gives NULL for text it cannot
		// read, in which case BETWEEN matches nothing.
		String selectQuery = "SELECT * FROM bill_table WHERE " + statusClause
				+ " AND updated_date_fieldnew between date(?) and date(?)";
		return database.rawQuery(selectQuery, args(billStatus, isCash, fromDate, toDate));
	}

	/**
	 * Closes only when this instance has built a helper; the field closed is the shared static
	 * one, so it ends the connection every instance is using.
	 */
	public void closeDatabase() {
		if (dbHelper != null)
			database.close();
	}

	/**
	 * True when at least one beat row has this beat_id.
	 */
	public boolean hasBeat(String beat_id) {
		Cursor c = database.rawQuery("SELECT * FROM beat_table"
				+ " WHERE beat_id" + "=?", args(beat_id));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Sums the quantity of every cart line; SUM reads text such as "3" as a number, so quantities
	 * stored as text add up normally.
	 */
	public int getCartQuantitySum() {
		int total = 0;
		Cursor cursor = database.rawQuery("SELECT  SUM (prd_quantitynew ) FROM "
				+ "cart_table", null);
		// The aggregate returns one row even for an empty cart, with NULL as the sum.
		if (cursor.moveToFirst()) {
			total = cursor.getInt(0);
		}
		cursor.close();
		return total;
	}

	/**
	 * Rewrites the beat found by beat_id, writing the same beat_id back alongside the new name and
	 * status.
	 */
	public long updateBeat(String beat_id, String beat_name, String status) {
		values.clear();
		values.put("beat_id", beat_id);
		values.put("beat_name", beat_name);
		values.put("status", status);
		return database.update("beat_table", values,
				"beat_id= ?", args(beat_id));
	}

	/**
	 * ORDER BY rides inside the clause string after the placeholders, so results come sorted by
	 * product name.
	 */
	public Cursor queryProductsByCategoryAndStatus(String category, String status) {
		String statusClause = "Main_Catid=? AND product_status=? ORDER BY Product_namenew";
		String query = "SELECT * FROM product WHERE " + statusClause;
		return database.rawQuery(query, args(category, status));
	}

	 /**
	  * One summary row over bills with a given status and type in the range: the highest bill
	  * number as BILLCUNT plus column sums under the aliases total, netAmount, vat, roundoff, m,
	  * c, s, i and discountAmount.
	  */
	 public Cursor queryBillSummary(String fromDate, String toDate,
			String billStatus, String isCash) {
		String statusClause = "bill_statuss=? AND type=?";
		// With no matching bills the aggregate still returns a single row, every value NULL.
		String selectQuery = "SELECT MAX (bill_nonew) AS BILLCUNT, "
				+ "SUM (Total_rateenew ) as total ,SUM(net_amountt) as netAmount,SUM(vat_total) as vat, "
				+ "SUM(advancae) as roundoff, SUM(product_igstnew) as m, "
				+ "SUM(product_cgst) as c, SUM(product_sgst) as s, SUM(product_igst) as i, SUM(discount) as discountAmount " 
				+ " FROM bill_table where "
				+ statusClause
				+ " AND updated_date_fieldnew between date(?) and date(?)";
		return database.rawQuery(selectQuery, args(billStatus, isCash, fromDate, toDate));
	}

	/**
	 * True when a count row with this _id exists, deciding between insertCount and updateCount.
	 */
	public boolean hasCount(String id) {
		Cursor c = database.rawQuery("SELECT * FROM count_table"
				+ " WHERE _id=?", args(id));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Total quantity across order item lines dated within the range, both ends included.
	 */
	public int getOrderQuantitySum(String fromDate, String toDate) {
		String whereClause = "updated_date_fieldnew between date(?) and date(?)";
		int quantity = 0;
		Cursor cursor = database.rawQuery(
				"SELECT  SUM (prd_quantitynew ) FROM "
						+ "orderitemTable WHERE " + whereClause, args(fromDate, toDate));
		// The aggregate gives one row even when no lines match, so the value read is from a NULL
		// sum in that case.
		if (cursor.moveToFirst()) {
			quantity = cursor.getInt(0);
		}
		cursor.close();
		return quantity;
	}

	/**
	 * Adds a stock row for one product and spcode with status always set to "0".
	 */
	public long insertProductStock(String Product_idnew, String stock,
			String spcode, String issued_stock) {
		values.clear();
		values.put("Product_idnew", Product_idnew);
		values.put("stock", stock);
		values.put("spcode", spcode);
		values.put("issued_stock", issued_stock);
		values.put("status", "0");
		return database.insert("product_stock_table", null, values);
	}

	/**
	 * Returns count rows whose count_fmcg equals the text.
	 */
	public Cursor queryCountByFmcg(String count_fmcg) {
		return database.query("count_table", COUNT_COLUMNS, "count_fmcg=?",
				args(count_fmcg), null, null, null);
	}

	/**
	 * Categories with a given status, level and flag, sorted by Category_name through query's
	 * orderBy argument.
	 */
	public Cursor queryCategoryByStatusLevelFlag(String status, String level,
			String flag) {
		return database.query("category_table", CATEGORY_COLUMNS,
				"Category_status=? AND level=? AND flag_id=?",
				args(status, level, flag), null, null,
				"Category_name");
	}

	/**
	 * A null where clause deletes every cart row, emptying the cart in one call.
	 */
	public void clearCart() {
		database.delete("cart_table", null, null);
	}

	/**
	 * Adds up Total_rateenew over all cart lines, the cart's line total before any bill is
	 * written.
	 */
	public double getCartTotal() {
		double sum = 0.0;
		Cursor cursor = database.rawQuery("SELECT  SUM (Total_rateenew ) FROM "
				+ "cart_table", null);
		if (cursor.moveToFirst()) {
			sum = cursor.getDouble(0);
		}
		cursor.close();
		return sum;
	}

	/**
	 * Sets only balance_amount on rows with this customer_code and returns how many changed.
	 */
	public int updateCustomerBalance(String customer_code,
			String balance_amount) {
		values.clear();
		String whereClause = "customer_code= ?";
		String[] whereArgs = args(customer_code);
		values.put("balance_amount", balance_amount);
		return database.update("customer_table", values, whereClause,
				whereArgs);
	}

	/**
	 * Like queryBillsByStatusAndTypeBetween but without the type filter, so args binds status then
	 * the two dates.
	 */
	public Cursor queryBillsByStatusBetween(String fromDate, String toDate, String billStatus) {
		String statusClause = "bill_statuss=?";
		String query = "SELECT * FROM bill_table WHERE " + statusClause
				+ " AND updated_date_fieldnew between date(?) and date(?)";
		return database.rawQuery(query, args(billStatus, fromDate, toDate));
	}

	/**
	 * All four values must match at once, so the cursor is normally empty or a single collection
	 * entry.
	 */
	public Cursor queryCollections(String spcode, String update_date,
			String customer_code, String row_id) {
		String whereClause = "spcode=? AND updated_date_fieldnew=?"
				+ " AND customer_id=? AND row_id=?";
		return database.query("collectiont_table",
				COLLECTION_COLUMNS, whereClause,
				args(spcode, update_date, customer_code, row_id), null, null, null);
	}

	/**
	 * Checks by product id alone, so a product already in the cart under any category counts,
	 * while updateCartItem needs both product and category.
	 */
	public boolean hasCartProduct(String product_id) {
		String whereClause = "Product_idnew=?";
		Cursor c = database.rawQuery("SELECT * FROM cart_table"
				+ " WHERE " + whereClause, args(product_id));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Sums product_cgst over all cart lines; an empty cart still yields one row with a NULL sum.
	 */
	public double getCartCgst() {
		double sum = 0.0;
		Cursor cursor = database.rawQuery("SELECT  SUM (product_cgst ) FROM "
				+ "cart_table", null);
		if (cursor.moveToFirst()) {
			sum = cursor.getDouble(0);
		}
		cursor.close();
		return sum;
	}

	
	/**
	 * Returns open cart lines for one product id, across all categories.
	 */
	public Cursor queryCartByProductId(String product_id) {
		return database.query("cart_table", CART_COLUMNS, "Product_idnew=?",
				args(product_id), null, null, null);
	}
	

	/**
	 * Bills matching both bill number and the exact stored date text.
	 */
	public Cursor queryBillByNoAndDate(String billno, String date) {
		String whereClause = "bill_nonew=? AND updated_date_fieldnew=?";
		return database.query("bill_table", BILL_COLUMNS, whereClause, args(billno, date),
				null, null, null);
	}
	
	/**
	 * Same single-row summary as queryBillSummary but across all types; args binds status then the
	 * two dates.
	 */
	public Cursor queryBillSummaryByStatus(String fromDate, String toDate,
			String billStatus) {
		String statusClause = "bill_statuss=?";
		String selectQuery = "SELECT MAX (bill_nonew) AS BILLCUNT, "
				+ "SUM (Total_rateenew ) as total ,SUM(net_amountt) as netAmount,SUM(vat_total) as vat, "
				+ "SUM(advancae) as roundoff, SUM(product_igstnew) as m, "
				+ "SUM(product_cgst) as c, SUM(product_sgst) as s, SUM(product_igst) as i, SUM(discount) as discountAmount " 
				+ " FROM bill_table where "
				+ statusClause
				+ " AND updated_date_fieldnew between date(?) and date(?)";
		return database.rawQuery(selectQuery, args(billStatus, fromDate, toDate));
	}

	/**
	 * Sums product_sgst over all cart lines.
	 */
	public double getCartSgst() {
		double sum = 0.0;
		Cursor cursor = database.rawQuery("SELECT  SUM (product_sgst ) FROM "
				+ "cart_table", null);
		if (cursor.moveToFirst()) {
			sum = cursor.getDouble(0);
		}
		cursor.close();
		return sum;
	}

	/**
	 * PID arrives as text here, while hasProductId takes an int; both end up as bound text.
	 */
	public Cursor queryProductById(String pid) {
		return database.query("product", PRODUCT_COLUMNS, "PID=?",
				args(pid), null, null, null);
	}
	
	/**
	 * Bills for one spcode on one exact stored date.
	 */
	public Cursor queryBillBySpcodeAndDate(String code,
			String date) {
		String whereClause = "spcode=? AND updated_date_fieldnew=?";
		return database.query("bill_table", BILL_COLUMNS, whereClause, args(code, date),
				null, null, null);
	}

	/**
	 * Bookings from the last N days with a given flag and type; for days "7" the bound text builds
	 * the modifier "-7 day", so rows dated on or after seven days before the current UTC date
	 * match.
	 */
	public Cursor queryOrderBookingByDays(String days, String flag, String isCash) {

		// The || operators join the bound value into the modifier inside SQL, so days is never
		// pasted into the statement text.
		String whereClause = "updated_date_fieldnew >= date('now','-' || ? || ' day')"
				+ " AND updatedflagnew=? AND type=?";

		String selectQuery = "select  * FROM order_booking_table where " + whereClause;

		return database.rawQuery(selectQuery, args(days, flag, isCash));

	}
	
	/**
	 * Sums product_igst over all cart lines.
	 */
	public double getCartIgst() {
		double sum = 0.0;
		Cursor cursor = database.rawQuery("SELECT  SUM (product_igst ) FROM "
				+ "cart_table", null);
		if (cursor.moveToFirst()) {
			sum = cursor.getDouble(0);
		}
		cursor.close();
		return sum;
	}

	/**
	 * Same query as queryTaxByCode without the preceding openDatabase call, so the connection must
	 * already be open.
	 */
	public Cursor queryTaxById(String tax_code) {
		return database.query("tax_table", TAX_COLUMNS, "tax_code=?",
				args(tax_code), null, null, null);
	}
	
	/**
	 * Order bills matching both due_date and the exact stored date text.
	 */
	public Cursor queryOrderBillByDueDateAndDate(String due_date, String date) {
		String whereClause = "due_date=? AND updated_date_fieldnew=?";
		return database.query("order_bill_table",
				ORDER_BILL_COLUMNS, whereClause, args(due_date, date), null, null,
				null);
	}
	
	/**
	 * Order bills dated in the last N days with the given flag and type; days "30" gives the
	 * modifier "-30 day".
	 */
	public Cursor queryOrderBillByDaysFlagType(String days, String flag, String isCash) {
		String whereClause = "updated_date_fieldnew >= date('now','-' || ? || ' day')"
				+ " AND updatedflagnew=? AND type=?";
		String selectQuery = "select  * FROM order_bill_table where " + whereClause;
		return database.rawQuery(selectQuery, args(days, flag, isCash));
	}

	/**
	 * Sums product_igstnew over all cart lines.
	 */
	public double getCartIgstNew() {
		double sum = 0.0;
		Cursor cursor = database.rawQuery("SELECT  SUM (product_igstnew ) FROM "
				+ "cart_table", null);
		if (cursor.moveToFirst()) {
			sum = cursor.getDouble(0);
		}
		cursor.close();
		return sum;
	}
	
	/**
	 * Cart lines whose cart_stat equals the text.
	 */
	public Cursor queryCartByCartStat(String stat) {
		return database.query("cart_table", CART_COLUMNS, "cart_stat=?",
				args(stat), null, null, null);
	}
	
	/**
	 * Recent bookings with the given flag, any type; the date cutoff is built as in
	 * queryOrderBookingByDays.
	 */
	public Cursor queryOrderBookingByDaysFlag(String days, String flag) {

		String whereClause = "updated_date_fieldnew >= date('now','-' || ? || ' day')"
				+ " AND updatedflagnew=?";

		String selectQuery = "select  * FROM order_booking_table where " + whereClause;

		return database.rawQuery(selectQuery, args(days, flag));

	}
	
	/**
	 * Bills of one type within the range, both ends included; type is bound first, then the dates.
	 */
	public Cursor queryBillsByTypeBetween(String fromDate, String toDate, String isCash) {
		String query = "select * from bill_table where type= ?" + 
				" AND updated_date_fieldnew between date(?) and date(?)";
		return database.rawQuery(query, args(isCash, fromDate, toDate));
	}

	/**
	 * Sums vat_total over all cart lines.
	 */
	public double getCartVatTotal() {
		double sum = 0.0;
		Cursor cursor = database.rawQuery("SELECT  SUM (vat_total ) FROM "
				+ "cart_table", null);
		if (cursor.moveToFirst()) {
			sum = cursor.getDouble(0);
		}
		cursor.close();
		return sum;
	}

	/**
	 * All booking lines whose product_status equals the text, through ORDER_BOOKING_COLUMNS.
	 */
	public Cursor queryOrderBookingByStatus(String status) {
		String whereClause = "product_status=?";
		return database.query("order_booking_table", ORDER_BOOKING_COLUMNS,
				whereClause, args(status), null, null, null);
	}

	 /**
	  * One row per product of a bill on a date, with quantities added up as abc and ordered by
	  * row_id; the other columns are bare, so SQLite takes them from one row of each group rather
	  * than adding them.
	  */
	 public Cursor queryOrderItemSummary(String billno, String date) {
		String whereClause = "bill_nonew=? AND updated_date_fieldnew=?";
		String selectQuery = "select Product_idnew,Product_namenew,product_pack, Total_rateenew, "
				+ "product_ratenew, product_hsncode, type, product_cgst, product_sgst, product_igst, product_igstnew, vat_total, SUM(prd_quantitynew) as abc  from "
				+ "orderitemTable"
				+ " where "
				+ whereClause
				+ " group by Product_idnew order by row_id";

		return database.rawQuery(selectQuery, args(billno, date));
	}

		/**
		 * Order bills of one type dated within the range, type bound first.
		 */
		public Cursor queryOrderBillsByTypeBetween(String fromDate, String toDate, String isCash) {
		String query = "select * from order_bill_table where type= ?" + 
				" AND updated_date_fieldnew between date(?) and date(?)";
		return database.rawQuery(query, args(isCash, fromDate, toDate));
	}

	/**
	 * Per-product quantity totals as abc for bookings with one status on one exact date; rate,
	 * total and other columns come from one row of each group.
	 */
	public Cursor queryOrderBookingSummary(String status, String updated_date_fieldnew) {
		String whereClause = "product_status=? AND updated_date_fieldnew=?";
		String selectQuery = "select Product_idnew,Product_namenew,product_pack, Total_rateenew, product_ratenew, product_hsncode, SUM(prd_quantitynew) as abc  from "
				+ "order_booking_table"
				+ " where "
				+ whereClause
				+ " group by Product_idnew order by row_id";

		return database.rawQuery(selectQuery, args(status, updated_date_fieldnew));
	}

	/**
	 * Filters on the date range alone, binding only fromDate and toDate.
	 */
	public Cursor queryOrderBillsBetween(String fromDate, String toDate, String isCash) {
		String query = "select * from order_bill_table where updated_date_fieldnew between date(?) and date(?)";
		return database.rawQuery(query, args(fromDate, toDate));
	}

	/**
	 * Returns the number of cart rows as text, e.g. three lines give "3".
	 */
	public String getCartCount() {
		String selectQuery = " SELECT * FROM " + "cart_table";
		int recCount = 0;
		Cursor c = database.rawQuery(selectQuery, null);
		try {
			recCount = c.getCount();
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		c.close();
		return "" + recCount;
	}

	/**
	 * True when at least one customer row has this customer_code.
	 */
	public boolean hasCustomerCode(String code) {
		Cursor c = database.rawQuery("SELECT * FROM " 
				+ "customer_table"
				+ " WHERE customer_code"
				+ "=?", args(code));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Sets status to "0" on rows with this customer_code and returns how many changed.
	 */
	public int resetCustomerStatus(String customer_code) {
		values.clear();
		String whereClause = "customer_code= ?";
		String[] whereArgs = args(customer_code);
		values.put("status", "0");
		return database.update("customer_table", values,
				whereClause, whereArgs);
	}

	/**
	 * Every beat row, in table order, with no filter.
	 */
	public Cursor queryAllBeats() {
		return database.query("beat_table", BEAT_COLUMNS, null, null, null,
				null, null);
	}

	 /**
	  * Recent order bills with the given flag, any type; days "7" covers seven days back from the
	  * current UTC date.
	  */
	 public Cursor queryOrderBillByDaysFlag(String days, String flag) {
		String whereClause = "updated_date_fieldnew >= date('now','-' || ? || ' day')"
				+ " AND updatedflagnew=?";
		String selectQuery = "select  * FROM order_bill_table where " + whereClause;

		return database.rawQuery(selectQuery, args(days, flag));

	}

	/**
	 * Per-product totals of booking lines of one type in the range: tax columns, vat as e,
	 * quantity as abc and line total as total; product name, rate and category come from one row
	 * of each group.
	 */
	public Cursor queryOrderBookingSummaryByType(String fromDate, String toDate, String isCash) {
		String selectQuery = "select Product_idnew,product_hsncode,Product_namenew,product_ratenew, SUM(product_cgst) as cgst, SUM(product_sgst) as sgst, "
				+ "SUM(product_igst) as igst, SUM(product_igstnew) as igstnew, SUM(vat_total) as e, "
				+ "SUM(prd_quantitynew) as abc, SUM(Total_rateenew) as total,Main_Catid from "
				+ "order_booking_table"
				+ " where type=? AND updated_date_fieldnew between date(?) and date(?)group by Product_idnew";

		return database.rawQuery(selectQuery, args(isCash, fromDate, toDate));
	}

	/**
	 * Customers with this exact customer_code, normally zero or one row.
	 */
	public Cursor queryCustomerByCode(String customer_code) {
		return database.query("customer_table", CUSTOMER_COLUMNS, "customer_code=?",
				args(customer_code), null, null, null);
	}

	/**
	 * Every bill dated within the range, both ends included.
	 */
	public Cursor queryBillsBetween(String fromDate, String toDate) {
		String query = "select * from bill_table where updated_date_fieldnew between date(?) and date(?)";
		return database.rawQuery(query, args(fromDate, toDate));
	}

	/**
	 * Same per-product totals as queryOrderBookingSummaryByType but over orderitemTable lines.
	 */
	public Cursor queryOrderItemSummaryByType(String fromDate, String toDate, String isCash) {
		String selectQuery = "select Product_idnew,product_hsncode,Product_namenew,product_ratenew, SUM(product_cgst) as cgst, SUM(product_sgst) as sgst, "
				+ "SUM(product_igst) as igst, SUM(product_igstnew) as igstnew, SUM(vat_total) as e, "
				+ "SUM(prd_quantitynew) as abc, SUM(Total_rateenew) as total,Main_Catid from "
				+ "orderitemTable"
				+ " where type=? AND updated_date_fieldnew between date(?) and date(?)group by Product_idnew";

		return database.rawQuery(selectQuery, args(isCash, fromDate, toDate));
	}

	/**
	 * Overwrites stock for one product and spcode and returns the count changed; spcode is written
	 * back with the value it was matched on.
	 */
	public long updateProductStock(String Product_idnew, String stock, String spcode) {
		values.clear();
		values.put("stock", stock);
		values.put("spcode", spcode);
		// Matches on product id and spcode, so other salesmen's rows for that product keep theirs.
		return database.update("product_stock_table", values,
				"Product_idnew= ? AND spcode=?", args(Product_idnew, spcode));
	}

	/**
	 * Customers whose beat column equals the given beat id text.
	 */
	public Cursor queryCustomersByBeat(String beat_id) {
		return database.query("customer_table", CUSTOMER_COLUMNS, "beat=?",
				args(beat_id), null, null, null);
	}

	/**
	 * Per-product totals of all booking lines in the range, any type.
	 */
	public Cursor queryOrderBookingSummaryBetween(String fromDate, String toDate) {
		String selectQuery = "select Product_idnew,product_hsncode,Product_namenew,product_ratenew, SUM(product_cgst) as cgst, SUM(product_sgst) as sgst, "
				+ "SUM(product_igst) as igst, SUM(product_igstnew) as igstnew, SUM(vat_total) as e, "
				+ "SUM(prd_quantitynew) as abc, SUM(Total_rateenew) as total,Main_Catid from "
				+ "order_booking_table"
				+ " where updated_date_fieldnew between date(?) and date(?)group by Product_idnew";

		return database.rawQuery(selectQuery, args(fromDate, toDate));
	}

	/**
	 * Adds a price type and returns its row id or -1; hasPriceType can tell whether this or
	 * updatePriceType applies.
	 */
	public long insertPriceType(String price_typeid, String price_type,
			String status) {
		values.clear();
		values.put("price_typeid", price_typeid);
		values.put("price_type", price_type);
		values.put("status", status);
		return database.insert("price_type_table", null, values);
	}

	/**
	 * Exact match on shop_name, so partial names or a different case find nothing.
	 */
	public Cursor queryCustomersByShop(String query) {
		return database.query("customer_table", CUSTOMER_COLUMNS,
				"shop_name=?", args(query), null, null, null);
	}

	/**
	 * Per-product totals of all order item lines in the range, any type.
	 */
	public Cursor queryOrderItemSummaryBetween(String fromDate, String toDate) {
		String selectQuery = "select Product_idnew,product_hsncode,Product_namenew,product_ratenew, SUM(product_cgst) as cgst, SUM(product_sgst) as sgst, "
				+ "SUM(product_igst) as igst, SUM(product_igstnew) as igstnew, SUM(vat_total) as e, "
				+ "SUM(prd_quantitynew) as abc, SUM(Total_rateenew) as total,Main_Catid from "
				+ "orderitemTable"
				+ " where updated_date_fieldnew between date(?) and date(?)group by Product_idnew";

		return database.rawQuery(selectQuery, args(fromDate, toDate));
	}

	/**
	 * Rewrites name and status of the price type with this price_typeid, leaving the id unchanged.
	 */
	public long updatePriceType(String priceTypeid, String price_type,
			String status) {
		values.clear();
		values.put("price_type", price_type);
		values.put("status", status);
		return database.update("price_type_table", values,
				"price_typeid= ?", args(priceTypeid));
	}

	/**
	 * Every customer of one spcode regardless of status, unlike queryCustomersBySpcode.
	 */
	public Cursor queryCustomersBySpcodeAll(String id) {
		String whereClause = "spcode=?";
		return database.query("customer_table", CUSTOMER_COLUMNS,
				whereClause, args(id), null, null, null);
	}

	/**
	 * Beats whose name and status both match exactly.
	 */
	public Cursor queryBeatsByNameAndStatus(String query, String status) {
		String whereClause = "beat_name=? AND status=?";
		return database.query("beat_table", BEAT_COLUMNS, whereClause, args(query, status),
				null, null, null);

	}

	/**
	 * Returns one row holding the number of lines of a bill as qty and their summed quantity as
	 * totqty.
	 */
	public Cursor queryOrderItemCount(String billno) {
		String whereClause = "bill_nonew = + ?";
		String selectQuery = "select  COUNT(row_id) as qty, SUM (prd_quantitynew) as totqty  FROM "
				+ "orderitemTable" + " where " + whereClause;

		return database.rawQuery(selectQuery, args(billno));
	}

	/**
	 * True when a stock row exists for this product and spcode pair, deciding between
	 * insertProductStock and updateProductStock.
	 */
	public boolean hasProductStock(String Product_idnew, String spcode) {
		String whereClause = "Product_idnew=? AND spcode=?";
		Cursor c = database.rawQuery("SELECT * FROM "
				+ "product_stock_table" + " WHERE " + whereClause, args(Product_idnew, spcode));
		int count = c.getCount();
		if (count <= 0) {
			c.close();
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Order item lines dated within the last N days, using the same cutoff as the booking queries.
	 */
	public Cursor queryOrderItemsLastDays(String days) {
		String whereClause = "updated_date_fieldnew >= date('now','-' || ? || ' day')";

		String selectQuery = "select  * FROM orderitemTable where " + whereClause;

		return database.rawQuery(selectQuery, args(days));
	}

	/**
	 * Prices for one price type and product; the caller reads basic_rate, mrp and total_tax from
	 * the cursor.
	 */
	public Cursor queryPriceByTypeAndProduct(String price_typeid,
			String product_id) {
		String whereClause = "price_typeid=? AND Product_idnew=?";
		return database.query("price_table", PRICE_COLUMNS, whereClause, args(price_typeid, product_id),
				null, null, null);
	}

	/**
	 * Returns one row with the number of booking lines of a bill as qty.
	 */
	public Cursor queryOrderBookingCount(String billno) {
		String whereClause = "bill_nonew=?";
		String selectQuery = "select COUNT(row_id) as qty FROM "
				+ "order_booking_table" + " where " + whereClause;

		return database.rawQuery(selectQuery, args(billno));

	}

	/**
	 * Every collection entry dated within the range, both ends included.
	 */
	public Cursor queryCollectionsBetween(String fromDate, String toDate) {
		String query = "select * from collectiont_table where updated_date_fieldnew between date(?) and date(?)";
		return database.rawQuery(query, args(fromDate, toDate));
	}

	/**
	 * Sets updatedflagnew to 1 on the order item with this row_id, moving it off the "0" given at
	 * insert.
	 */
	public int markOrderItemFlagged(String row_id) {
		values.clear();
		String whereClause = "row_id= ?";
		String[] whereArgs = args(row_id);
		values.put("updatedflagnew", 1);
		return database.update("orderitemTable", values,
				whereClause, whereArgs);
	}

	/**
	 * Removes every cart line for this product, whatever its category, and returns how many went.
	 */
	public int deleteCartProduct(String product_id) {
		String whereClause = "Product_idnew=?";
		return database.delete("cart_table", whereClause, args(product_id));
	}

	/**
	 * Bills dated within the last N days; days "1" keeps rows dated on or after the day before the
	 * current UTC date.
	 */
	public Cursor queryBillsLastDays(String days) {
		String whereClause = "updated_date_fieldnew >= date('now','-' || ? || ' day')";

		String selectQuery = "select  * FROM bill_table where " + whereClause;

		return database.rawQuery(selectQuery, args(days));
	}

	/**
	 * Sets updatedflagnew to 1 on the bill with this row_id and returns the count changed.
	 */
	public int markBillFlagged(String row_id) {
		values.clear();
		String whereClause = "row_id= ?";
		String[] whereArgs = args(row_id);
		values.put("updatedflagnew", 1);
		return database.update("bill_table", values,
				whereClause, whereArgs);
	}

	// Next number is one past the current count of customer rows
	public String newCustomerNumber(String spcode) {
		// Counts every customer row, not only those of this spcode, so all salesmen draw numbers
		// from one shared count.
		Cursor cursor = database.query("customer_table",
				CUSTOMER_COLUMNS, null, null, null, null, null);
		int recordsCount = 0;
		int customerNumber = 1;
		// With 4 customer rows and spcode "S1" the result is "S1M5"; an empty table fails
		// moveToFirst, keeps 1 and gives "S1M1".
		if (cursor != null && cursor.moveToFirst()) {
			recordsCount = cursor.getCount();
			customerNumber = recordsCount + 1;
		}
		cursor.close();
		return spcode + "M" + customerNumber;
	}

	/**
	 * Active beat names with "Choose Area" placed first, e.g. "North" and "South" give ["Choose
	 * Area", "North", "South"]; no matching rows gives an empty list with no header.
	 */
	public List<String> getBeatNamesWithHeader(String status) {
		String whereClause = "status=?";
		List<String> list = new ArrayList<String>();
		String selectQuery = "SELECT  * FROM beat_table"
				+ " WHERE " + whereClause;
		Cursor c = database.rawQuery(selectQuery, args(status));
		if (c.moveToFirst()) {
			do {
				list.add(c.getString(c.getColumnIndex("beat_name")));
			} while (c.moveToNext());
			list.add(0, "Choose Area");
		}
		c.close();
		return list;
	}

	/**
	 * Beat names for the status in cursor order, with no header, for lists that need only real
	 * names.
	 */
	public List<String> getBeatNames(String status) {
		String whereClause = "status=?";
		List<String> list = new ArrayList<String>();
		String selectQuery = "SELECT  * FROM beat_table"
				+ " WHERE " + whereClause;
		Cursor c = database.rawQuery(selectQuery, args(status));
		if (c.moveToFirst()) {
			do {
				list.add(c.getString(c.getColumnIndex("beat_name")));
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

}
