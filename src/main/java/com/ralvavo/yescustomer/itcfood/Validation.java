/*
 * Activates the app for a business: the user enters an activation key next to the stored business
 * id, and the key is posted to the server's validation script. The business profile returned is
 * saved to shared preferences. Each returned record then starts a second POST for the salesman.
 * Its JSON answer is handled in onResult, which stores the salesman and, depending on the status
 * kept from the validation reply, opens LoginActivity or shows a message. The server host comes
 * from the "Path" preference, and the status field carries state between the two replies, so
 * onResult depends on ValidateTask having finished first.
 */
package com.ralvavo.yescustomer.itcfood;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.Background.HttpRequestTask;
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
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Validation extends AppCompatActivity implements HttpRequestTask.ResultListener {
    Context context;
    String serverPath;
    Button validateButton;
    EditText businessIdInput;
    EditText validateInput;
    String businessId;
    String activationKey;
    /**
     * Set from each validation record in onPostExecute and read in onResult; while it is still
     * empty it matches none of the known codes, so onResult would show the invalid-key message.
     */
    String status = "";
    private final long oneDayMillis = 86400000L;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private ProgressDialog progressDialog;

    /**
     * Runs the activation request off the main thread, showing a progress dialog that the user
     * cannot dismiss until the reply is handled.
     */
    private class ValidateTask extends AsyncTask<String, Void, String> {
        String result;
        /**
         * Both URLs are built when the task object is created, so they use serverPath as loaded in
         * onCreate, over plain HTTP.
         */
        String validationUrl = "http://" + serverPath + "/FYes_Validation.php";
        String salesmanUrl = "http://" + serverPath + "/GetSalesman.php";
        /**
         * This map is reused for the follow-up salesman request, which therefore sends BusinessId
         * and ActivationKey along with the added SPCode.
         */
        HashMap<String, String> params = new HashMap<String, String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

        /**
         * The urls argument is ignored; the request always goes to validationUrl with businessId
         * and activationKey as a form body.
         */
        @Override
        protected String doInBackground(String... urls) {
            URL url;
            HttpURLConnection con = null;
            InputStream body = null;
            params.put("BusinessId", businessId);
            params.put("ActivationKey", activationKey);
            try {
                url = new URL(this.validationUrl);
                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                // Only connecting is limited to five seconds; no read timeout is set.
                con.setConnectTimeout(5000);
                con.connect();
                OutputStream os = con.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(params));
                writer.flush();
                writer.close();
                os.close();
                StringBuffer buffer = new StringBuffer();
                // The body is read only for status 200; any other code leaves the buffer empty, so
                // the task returns "", which then fails JSON parsing and ends in the invalid-key
                // toast.
                if (con.getResponseCode() == 200) {
                    body = con.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(body));
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                        // Line breaks are added back as "\r\n", which the JSON parser skips as
                        // whitespace.
                        buffer.append("\r\n");
                    }
                    body.close();
                }
                con.disconnect();
                // The reply is also kept in the result field because onPostExecute reads that
                // field, not its parameter.
                result = buffer.toString();
                return buffer.toString();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                try {
                    body.close();
                } catch (Throwable t) {
                }
                try {
                    con.disconnect();
                } catch (Throwable t) {
                }
            }
            // Reached only after an exception, so the result field stays null and onPostExecute
            // shows the no-data toast.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (this.result != "failure" && this.result != null) {
                try {
                    // The reply must be a JSON array of records, and each record must hold every
                    // key read below, since getString throws on a missing key and control jumps to
                    // the invalid-key toast.
                    JSONArray jsonarray = new JSONArray(this.result);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        String id = jsonobject.getString("employee_id").trim();
                        status = jsonobject.getString("status").trim();
                        String password = jsonobject.getString("password").trim();
                        String business_name = jsonobject.getString("business_name").trim();
                        String address = jsonobject.getString("address").trim();
                        String state = jsonobject.getString("state").trim();
                        String pincode = jsonobject.getString("pincode").trim();
                        String country = jsonobject.getString("country").trim();
                        String email_id = jsonobject.getString("email_id").trim();
                        String tin_number = jsonobject.getString("tin_number").trim();
                        String mobile_number = jsonobject.getString("mobile_number").trim();
                        String business_id = jsonobject.getString("business_id").trim();
                        String website = jsonobject.getString("website").trim();
                        String user_name = jsonobject.getString("user_name").trim();
                        String city = jsonobject.getString("city").trim();
                        String gst = jsonobject.getString("gst_number").trim();
                        String category = jsonobject.getString("category").trim();
                        // The usertype_id key must be present, though its value is not kept;
                        // UserType is always stored as "1".
                        jsonobject.getString("usertype_id").trim();
                        // Centre the business name on a 46-character line
                        int padSize = 46 - business_name.length();
                        // A 20-character name gives padSize 26 and padStart 13, so 13 spaces on
                        // each side make exactly 46; a 21-character name gets 12 on each side for
                        // 45 characters, and a name longer than 46 gets no padding.
                        int padStart = padSize / 2;
                        String padded = "";
                        for (int g = 0; g < padStart; g++) {
                            padded = padded + " ";
                        }
                        padded = padded + business_name + padded;
                        // The profile is stored under fixed preference keys, with C_NAME holding
                        // the padded name and VALID set to "YES"; apply writes them
                        // asynchronously.
                        SharedPreferences.Editor editor = AppState.preferences.edit();
                        editor.putString("MSalesCode", id);
                        editor.putString("MSalesName", user_name);
                        editor.putString("Mpassword", password);
                        editor.putString("Mbusiness_name", business_name);
                        editor.putString("C_NAME", padded);
                        editor.putString("VALID", "YES");
                        editor.putString("Maddress", address);
                        editor.putString("Mstate", state);
                        editor.putString("Mpincode", pincode);
                        editor.putString("Mcountry", country);
                        editor.putString("Memail_id", email_id);
                        editor.putString("Mtin_number", tin_number);
                        editor.putString("Mmobile_number", mobile_number);
                        editor.putString("Mbusiness_id", business_id);
                        editor.putString("Mwebsite", website);
                        editor.putString("Mcity", city);
                        editor.putString("Mgst", gst);
                        editor.putString("Mcategory", category);
                        editor.putString("UserType", "1");
                        editor.apply();
                        progressDialog.dismiss();
                        // The employee_id is sent as SPCode with the earlier keys; when there are
                        // several records, each starts its own salesman request and the last
                        // record's status is the one onResult sees.
                        params.put("SPCode", id);
                        HttpRequestTask request = new HttpRequestTask(
                                context, "POST", params);
                        // Running on the thread pool keeps this request from queuing behind other
                        // AsyncTasks on the default serial executor.
                        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                new String[]{salesmanUrl});
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON that is not an array, or a record missing a key, is reported as an
                    // invalid key.
                    Toast.makeText(context, R.string.invalidkey, Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            } else {
                Toast.makeText(context, R.string.nodata, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Builds a form-encoded body: keys and values are URL-encoded as UTF-8 and joined with "&" in
     * HashMap iteration order, so {BusinessId="A B"} gives "BusinessId=A+B", and an empty map
     * gives "".
     */
    public String buildQuery(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true only when an active network exists and reports itself connected; the button
     * handler checks this before starting the task.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.validate);
        context = Validation.this;
        // These static AppState objects are replaced here and must exist before ValidateTask runs,
        // because it writes through AppState.preferences.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);
        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        businessIdInput = (EditText) findViewById(R.id.busid);
        validateInput = (EditText) findViewById(R.id.validate);
        validateButton = (Button) findViewById(R.id.btnvalidate);
        // Path and BusinessId come from earlier setup; with the empty default, the business id
        // field starts blank.
        String path = AppState.preferences.getString("Path", "");
        serverPath = path.trim();
        businessId = AppState.preferences.getString("BusinessId", "");
        String businessIdTrimmed = businessId.trim();
        businessIdInput.setText(businessIdTrimmed);
        businessIdInput.setClickable(false);
        // The trimmed values are written back so that later reads get them without surrounding
        // spaces.
        SharedPreferences.Editor editor = AppState.preferences.edit();
        editor.putString("Path", serverPath);
        editor.putString("BusinessId", businessIdTrimmed);
        editor.apply();
        findViewById(R.id.btnvalidate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activationKey = validateInput.getText().toString().trim();
                businessId = businessIdInput.getText().toString().trim();
                // A key shorter than three characters or an empty business id is rejected before
                // any network use; the business id is reread from the field, so an edited value is
                // the one sent.
                if (activationKey.length() < 3 || businessId.length() < 1) {
                    Toast.makeText(context, R.string.entervalidate, Toast.LENGTH_SHORT).show();
                } else if (isNetworkAvailable(context)) {
                    new ValidateTask().execute();
                } else {
                    Toast.makeText(context, R.string.networkcon, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onResult(String result) {
        Intent intent;
        if (result != null) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (!jsonObject.isNull("Salesman")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Salesman");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        String id = jsonObject1.getString("id");
                        String name = jsonObject1.getString("salesman_name");
                        // Each salesman entry overwrites Salesid and Salesname, so the last entry
                        // is the one kept, and the status check below runs once per entry.
                        SharedPreferences.Editor editor = AppState.preferences.edit();
                        editor.putString("Salesid", id);
                        editor.putString("Salesname", name);
                        editor.apply();
                        // Status "1" or "3" closes this screen and opens LoginActivity, "2" shows
                        // the validatealready message, and any other value shows the entervalidkey
                        // message.
                        if (!status.equals("1")) {
                            if (status.equals("2")) {
                                Toast toast = Toast.makeText(context,
                                        R.string.validatealready, Toast.LENGTH_LONG);
                                toast.show();
                            } else if (status.equals("3")) {
                                intent = new Intent(this, LoginActivity.class);
                                // finish only marks this activity to close, so the intent is still
                                // started from it on the next line.
                                finish();
                                startActivity(intent);
                            } else {
                                Toast toast = Toast.makeText(context,
                                        R.string.entervalidkey,
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            intent = new Intent(this, LoginActivity.class);
                            finish();
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
