/*
 * Uploads recent sales to a remote server whenever this receiver gets a broadcast and a network
 * connection is up. onReceive loads shared state and preference values, then starts two
 * AsyncTasks, one for bill headers and one for order lines. Each task reads local rows into a JSON
 * array in onPreExecute and POSTs it as a form field in doInBackground. In onPostExecute it marks
 * the uploaded rows as flagged, but only when the server's reply is exactly "Success". Both tasks
 * read the outer instance's fields and the database session held in AppState.static.
 */
package com.ralvavo.yescustomer.itcfood.Background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.util.Log;

import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncBroadCast extends BroadcastReceiver {
	/**
	 * Set in onReceive and read by both inner tasks through the outer instance. Each task's url
	 * initializer reads serverPath when the task is constructed, so these fields must be filled
	 * before the tasks are created.
	 */
	String businessId, date, salesCode, branchCode,syncDays, serverPath;
	/**
	 * Builds an application/x-www-form-urlencoded body by URL-encoding each key and value as UTF-8
	 * and joining the pairs with '&'. For example, {"SalesCode": "S 1"} becomes "SalesCode=S+1".
	 * An empty map gives an empty string.
	 */
	public String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;
		// HashMap iteration order is unspecified, so the pairs may appear in any order; the form
		// encoding does not depend on order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first)
				first = false;
			else
				result.append("&");
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}
	/**
	 * Reports true only when an active network exists and reports itself connected; it calls
	 * getActiveNetworkInfo twice.
	 */
	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected();
	}
	@Override
	public void onReceive(Context mContext, Intent intent) {
		// Replaces the shared AppState session, helper and preferences on every broadcast. The
		// tasks reach the database only through AppState.session.
		AppState.session = new DataAccess(mContext);
		AppState.session.openDatabase();
		AppState.database = new DatabaseHelper(mContext);
		AppState.preferences = mContext.getSharedPreferences("Preference",
				Context.MODE_PRIVATE);
		// Branch, BusinessId and Path are trimmed, but MSalesCode and DDDATE are used exactly as
		// stored.
		branchCode=AppState.preferences.getString("Branch", "").trim();
		businessId=AppState.preferences.getString("BusinessId","").trim();
		salesCode=AppState.preferences.getString("MSalesCode","");
		date=AppState.preferences.getString("DDDATE","");
		// Number of days passed to the "last days" queries when gathering rows to send; it is "3"
		// when the preference is absent.
		syncDays=AppState.preferences.getString("SYNCDATE","3");
		serverPath= AppState.preferences.getString("Path", "").trim();
		// When offline nothing is sent and nothing is flagged; this receiver holds no retry.
		if(isNetworkAvailable(mContext)){
			// execute() calls each task's onPreExecute right away on this thread, so both JSON
			// payloads are built before onReceive returns. The network work runs later, in
			// background.
			new SalesHeaderSyncTask().execute();
			new SalesLineSyncTask().execute();
		}
	}
	private class SalesHeaderSyncTask  extends AsyncTask<String, Void, String>
	
	{
		/**
		 * Built once, from serverPath as it is when the task object is created.
		 */
		String url="http://"+serverPath+"/FYesSales_header.php";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		/**
		 * Filled by onPreExecute, which always runs before doInBackground reads it in postRequest.
		 */
		String FinalJSONString ="";
		/**
		 * Sends the form, then returns the response body when the status is 200. It returns an
		 * empty string for any other status and null when any Throwable is thrown along the way.
		 */
		protected String postRequest(String... params)
		{
			// The server receives the whole JSON payload under the key "Deatils", spelled as it
			// stands.
			hashMap.put("Deatils", FinalJSONString);
			hashMap.put("SalesCode", salesCode);
			hashMap.put("BranchCode", branchCode);
			hashMap.put("BusinessId", businessId);
			Log.d("business", businessId);
			URL obj;
			HttpURLConnection con = null;
			InputStream inputStream = null;
			try
			{
				obj = new URL(url);
				con = (HttpURLConnection) obj.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.connect();
				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(buildQuery(hashMap));
				writer.flush();
				writer.close();
				os.close();
				StringBuffer sb = new StringBuffer();
				// Reading the status code completes the request after the body has been written
				// and the stream closed.
				int responseCode = con.getResponseCode();
				Log.e("OSKAR",""+responseCode);
				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = con.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
					String line = "";
					while ((line = br.readLine()) != null) {
						// Each line gets "\r\n" appended, so even a one-word reply ends in a line
						// break; handleResponse trims before comparing.
						sb.append(line).append("\r\n");
					}
					inputStream.close();
				}
				con.disconnect();
				return sb.toString();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				// Runs on every path, including after the return above, so the stream and the
				// connection are released even when an exception interrupts the request midway.
				try
				{
					if (inputStream != null) inputStream.close();
				}
				catch (Throwable ignore)
				{}
				try
				{
					if (con != null) con.disconnect();
				}
				catch (Throwable ignore)
				{}
			}

			// Reached only after a caught Throwable; onPostExecute then passes null to
			// handleResponse.
			return null;

		}

		// Once the server accepts the batch, flag the bills that were not yet marked as uploaded
		protected void handleResponse(String response)
		{
			try
			{
			// Needs an exact, case-sensitive "Success" once trimmed. A null response throws
			// NullPointerException at trim, which the catch below absorbs, so no rows are flagged.
			if (response.trim().equals("Success"))
			{
				AppState.session.openDatabase();
				// Rows to flag come from the same query used for upload, but called with "0"
				// rather than syncDays.
				Cursor cbills = AppState.session.queryBillsLastDays("0");
				if (cbills != null && cbills.moveToFirst())
				{
					cbills.moveToFirst();
					int Sync_id = 0;
					while (!cbills.isAfterLast())
					{
						Sync_id =cbills.getInt(cbills.getColumnIndex("row_id"));
						int isServer = cbills.getInt(cbills.getColumnIndex("updatedflagnew"));
						// Only rows whose updatedflagnew is 0 are passed to markBillFlagged, keyed
						// by row_id.
						if (isServer == 0)
						{
							AppState.session.markBillFlagged(""+ Sync_id);
						}

						cbills.moveToNext();
					}
				}
				cbills.close();

			}
			}catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}


		}
		@Override
		protected String doInBackground(String... params)
		{
			// Runs off the main thread; its return value becomes onPostExecute's argument.
			return postRequest(params);
		}
		
		@Override
		protected  void onPreExecute()
		{
			// Runs on the thread that called execute(), here inside onReceive, so these database
			// reads happen before the receiver returns.
			super.onPreExecute();
			JSONArray jsonArray = new JSONArray();



			JSONObject jsonObject = new JSONObject();
			// Closing and reopening the session gives this read a fresh connection to the same
			// shared session.
			AppState.session.closeDatabase();
			AppState.session.openDatabase();

			Cursor cbills = AppState.session.queryBillsLastDays(syncDays);
			if (cbills != null && cbills.moveToFirst())
			{
				cbills.moveToFirst();
				String customerCode = "";
				while (!cbills.isAfterLast())
				{

					customerCode = cbills.getString(cbills.getColumnIndex("customer_id"));
					String customerId = "";
					// Maps the bill's customer_id to the customer row's customer_id. It stays
					// empty when no customer row matches.
					Cursor ccustomer = AppState.session.queryCustomerByCode(customerCode);
					if (ccustomer != null && ccustomer.moveToFirst())
					{
						ccustomer.moveToFirst();
						customerId = ccustomer.getString(ccustomer.getColumnIndex("customer_id"));
					}
					ccustomer.close();
					String strTotCgst = cbills.getString(cbills.getColumnIndex("product_cgst"));
					String strTotSgst = cbills.getString(cbills.getColumnIndex("product_sgst"));
					String strTotCess = cbills.getString(cbills.getColumnIndex("product_igst"));
					String strTotCess1 = cbills.getString(cbills.getColumnIndex("product_igstnew"));
					String strTotRp = "0";
					String strTotal_cgstNEW = cbills.getString(cbills.getColumnIndex("vat_total"));
					// Total tax is the sum of cgst, sgst, a fixed 0, igst, igstnew and vat_total,
					// each parsed as a double. For example, 2.5 + 2.5 + 0 + 0 + 0 + 1 gives "6.0".
					String strTotVat = String.valueOf(Double.parseDouble(strTotCgst) + Double.parseDouble(strTotSgst) + Double.parseDouble(strTotRp)+ Double.parseDouble(strTotCess)+ Double.parseDouble(strTotCess1)+Double.parseDouble(strTotal_cgstNEW));
					String strQnty = "";
					String strProduct_total = "";
					// queryOrderItemCount supplies the qty and totqty sent as "qty" and "prd_qty";
					// both stay empty when it returns no row.
					String bill_no = cbills.getString(cbills.getColumnIndex("bill_nonew"));Cursor corderitems = AppState.session.queryOrderItemCount(bill_no);
					if (corderitems != null && corderitems.moveToFirst())
					{
						corderitems.moveToFirst();
						strQnty = corderitems.getString(corderitems.getColumnIndex("qty"));
						strProduct_total = corderitems.getString(corderitems.getColumnIndex("totqty"));
						Log.e("qty",strQnty+" "+strProduct_total);
					}
					corderitems.close();
					try
					{
						// A fresh object per bill, so each array entry is independent.
						jsonObject = new JSONObject();
						jsonObject.put("SyncId",cbills.getString(cbills.getColumnIndex("row_id")));
						jsonObject.put("BillNo",cbills.getString(cbills.getColumnIndex("bill_nonew")));
						jsonObject.put("PayMode",cbills.getString(cbills.getColumnIndex("cardtype")));
						jsonObject.put("TotalAmount",cbills.getString(cbills.getColumnIndex("Total_rateenew")));
						jsonObject.put("BillDate",cbills.getString(cbills.getColumnIndex("updated_date_fieldnew")));
						jsonObject.put("Discount",cbills.getString(cbills.getColumnIndex("discount")));
						jsonObject.put("NetAmount",cbills.getString(cbills.getColumnIndex("net_amountt")));
						jsonObject.put("BillTime",cbills.getString(cbills.getColumnIndex("bill_time")));
						jsonObject.put("Vat",cbills.getString(cbills.getColumnIndex("vat_total")));
						jsonObject.put("CustomerCode",customerId);
						jsonObject.put("AmountRecived",cbills.getString(cbills.getColumnIndex("con_charge")));
						jsonObject.put("BalanceAmount",cbills.getString(cbills.getColumnIndex("due_amount")));
						jsonObject.put("CGST",cbills.getString(cbills.getColumnIndex("product_cgst")));
						jsonObject.put("SGST",cbills.getString(cbills.getColumnIndex("product_sgst")));
						jsonObject.put("CESS",cbills.getString(cbills.getColumnIndex("product_igst")));
						jsonObject.put("CESSNEW",cbills.getString(cbills.getColumnIndex("product_igstnew")));
						// Keys are the names the server expects, and several are filled from
						// differently named columns (InvoiceNo from due_date, SalesAmount from
						// shift, Division from type). Keep these pairings as they are.
						jsonObject.put("InvoiceNo",cbills.getString(cbills.getColumnIndex("due_date")));
						jsonObject.put("SalesAmount",cbills.getString(cbills.getColumnIndex("shift")));
						jsonObject.put("Division",cbills.getString(cbills.getColumnIndex("type")));
						jsonObject.put("TotalTax",strTotVat);
						jsonObject.put("qty",strQnty);
						jsonObject.put("prd_qty",strProduct_total);
						jsonArray.put(jsonObject);
					}
					catch (JSONException e)
					{
						// A JSONException drops only this bill from the array; the loop goes on to
						// the next row.
						e.printStackTrace();
					}
					cbills.moveToNext();
				}
				jsonObject = new JSONObject();
				try
				{
					jsonObject.put("data", jsonArray);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			cbills.close();
			// What is posted is the bare array text, for example [{"SyncId":"5",...}]. It is "[]"
			// when no rows match.
			FinalJSONString = jsonArray.toString();
			
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the main thread after the request finishes, with the body, an empty string
			// or null.
			handleResponse(result);
		}
		
	}
	private class SalesLineSyncTask  extends AsyncTask<String, Void, String>
	
	{
		/**
		 * Same request flow as the header task, sent to the line endpoint.
		 */
		String url="http://"+serverPath+"/FYessales_line.php";
		HashMap<String, String> hashMap = new HashMap<String, String>();
		String FinalJSONString ="";
		protected String postRequest(String... params)
		{
			hashMap.put("Deatils", FinalJSONString);
			hashMap.put("SalesCode", salesCode);
			hashMap.put("BranchCode", branchCode);
			hashMap.put("BusinessId", businessId);
			URL obj;
			HttpURLConnection con = null;
			InputStream inputStream = null;
			try
			{
				obj = new URL(url);
				con = (HttpURLConnection) obj.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setRequestMethod("POST");
				con.connect();
				OutputStream os = con.getOutputStream();
				BufferedWriter writer = new BufferedWriter(
						new OutputStreamWriter(os, "UTF-8"));
				writer.write(buildQuery(hashMap));
				writer.flush();
				writer.close();
				os.close();
				StringBuffer sb = new StringBuffer();
				int responseCode = con.getResponseCode();
				Log.e("OSKAR",""+responseCode);
				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = con.getInputStream();
					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
					String line = "";
					while ((line = br.readLine()) != null) {
						sb.append(line).append("\r\n");
					}
					inputStream.close();
				}
				con.disconnect();
				return sb.toString();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (inputStream != null) inputStream.close();
				}
				catch (Throwable ignore)
				{}
				try
				{
					if (con != null) con.disconnect();
				}
				catch (Throwable ignore)
				{}
			}

			return null;

		}

		// Once the server accepts the batch, flag the order lines that were not yet marked as uploaded
		protected void handleResponse(String response)
		{
			try
			{
			Log.e("response",response);
			// Same exact "Success" check as the header task. A null result is absorbed by the
			// NullPointerException catch.
			if (response.trim().equals("Success"))
			{
				AppState.session.closeDatabase();
				AppState.session.openDatabase();
				// As with the bills, flagging covers the rows the query returns for "0", not the
				// syncDays window used for upload.
				Cursor corderitems = AppState.session.queryOrderItemsLastDays("0");
				if (corderitems != null && corderitems.moveToFirst())
				{
					corderitems.moveToFirst();
					int Sync_id = 0;
					while (!corderitems.isAfterLast())
					{
						Sync_id = corderitems.getInt(corderitems.getColumnIndex("row_id"));
						int isServer = corderitems.getInt(corderitems.getColumnIndex("updatedflagnew"));
						// Only lines whose updatedflagnew is 0 are passed to markOrderItemFlagged,
						// keyed by row_id.
						if (isServer == 0)
						{
							AppState.session.markOrderItemFlagged("" + Sync_id);
						}

						corderitems.moveToNext();
					}
				}
				corderitems.close();

			}
		}catch (NullPointerException npe)
			{
				npe.printStackTrace();
			}

		}
		@Override
		protected String doInBackground(String... params)
		{
			return postRequest(params);
		}
		
		@Override
		protected  void onPreExecute()
		{
			super.onPreExecute();
			JSONArray jsonArray = new JSONArray();
			

			JSONObject jsonObject = new JSONObject();
			AppState.session.closeDatabase();
			AppState.session.openDatabase();
			// Line items are gathered over the same syncDays window as the headers.
			Cursor corderitems = AppState.session.queryOrderItemsLastDays(syncDays);
			if (corderitems != null && corderitems.moveToFirst())
			{
				corderitems.moveToFirst();
				while (!corderitems.isAfterLast())
				{
					String strTotCgst = corderitems.getString(corderitems.getColumnIndex("product_cgst"));
					String strTotSgst = corderitems.getString(corderitems.getColumnIndex("product_sgst"));
					String strTotRp = "0";
					String strCess = corderitems.getString(corderitems.getColumnIndex("product_igst"));
					String strCessNew = corderitems.getString(corderitems.getColumnIndex("product_igstnew"));
					String strTotal_vatNEW = corderitems.getString(corderitems.getColumnIndex("vat_total"));
					// Per-line tax is summed the same way as for headers: cgst + sgst + 0 + igst +
					// igstnew + vat_total.
					String strTotVat = String.valueOf(Double.parseDouble(strTotCgst) + Double.parseDouble(strTotSgst) + Double.parseDouble(strTotRp)+ Double.parseDouble(strCess)+Double.parseDouble(strCessNew)+Double.parseDouble(strTotal_vatNEW));
					String strTotVatGrand = strTotVat;
					String strAmt = corderitems.getString(corderitems.getColumnIndex("Total_rateenew"));
					// Net is the line total minus that tax. For example, Total_rateenew "110" with
					// a tax sum of 10 gives "100.0".
					String strNetRp = String.valueOf(Double.parseDouble(strAmt) - Double.parseDouble(strTotVatGrand));
					try
					{
						jsonObject = new JSONObject();
						jsonObject.put("SyncId",corderitems.getString(corderitems.getColumnIndex("row_id")));
						jsonObject.put("BillNo",corderitems.getString(corderitems.getColumnIndex("bill_nonew")));
						jsonObject.put("CatCode",corderitems.getString(corderitems.getColumnIndex("Main_Catid")));
						jsonObject.put("ProductCode",corderitems.getString(corderitems.getColumnIndex("Product_idnew")));
						jsonObject.put("Price",corderitems.getString(corderitems.getColumnIndex("product_ratenew")));
						jsonObject.put("SoldQty",corderitems.getString(corderitems.getColumnIndex("prd_quantitynew")));
						jsonObject.put("TotalAmount",corderitems.getString(corderitems.getColumnIndex("Total_rateenew")));
						jsonObject.put("Vat",corderitems.getString(corderitems.getColumnIndex("vat_total")));
						jsonObject.put("BillTime",corderitems.getString(corderitems.getColumnIndex("bill_time")));
						jsonObject.put("CustomerOutlet",corderitems.getString(corderitems.getColumnIndex("customer_id")));
						jsonObject.put("BillDate",corderitems.getString(corderitems.getColumnIndex("updated_date_fieldnew")));
						// Every line is sent with PayMode "Cash", whatever its bill's card type.
						jsonObject.put("PayMode","Cash");
						jsonObject.put("InvoiceNo",corderitems.getString(corderitems.getColumnIndex("product_status")));
						jsonObject.put("CGST",corderitems.getString(corderitems.getColumnIndex("product_cgst")));
						jsonObject.put("SGST",corderitems.getString(corderitems.getColumnIndex("product_sgst")));
						jsonObject.put("CESS",corderitems.getString(corderitems.getColumnIndex("product_igst")));
						jsonObject.put("CESSNEW",corderitems.getString(corderitems.getColumnIndex("product_igstnew")));
						jsonObject.put("total_tax",strTotVatGrand);
						jsonObject.put("net_amount",strNetRp);
						jsonArray.put(jsonObject);
					}
					catch (JSONException e) {
						// Drops only this line from the array on a JSON error.
						e.printStackTrace();
					}
					corderitems.moveToNext();
				}
				jsonObject = new JSONObject();
				try {
					jsonObject.put("data", jsonArray);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			corderitems.close();
			// The posted payload is this array's text; it is "[]" when no lines fall in the
			// window.
			FinalJSONString = jsonArray.toString();
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			// Flags lines only after the server accepts them, so rows in a failed upload stay
			// unflagged and are gathered again by the next broadcast.
			handleResponse(result);
		}
		
	}
}
