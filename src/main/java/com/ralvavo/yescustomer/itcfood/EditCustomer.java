/*
 * Loads one stored customer into an edit form, lets the user change its fields, photo and
 * position, and on save validates the form, rewrites the local customer row and posts the same
 * values to the server's YesAddCustomerF.php. onCreate does all the setup: it reads session values
 * from the "Preference" store, fills the area and customer-type spinners, copies the customer's
 * row into the views and installs the listeners. Latitude, longitude and the address fields are
 * shared by the stored row, the location button, the GPS listener and the save handler. A picked
 * photo is scaled, saved under the customer code and its path kept in imagePath, and the server's
 * reply lands in onResult, which always returns to Main.
 */
package com.ralvavo.yescustomer.itcfood;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralvavo.yescustomer.itcfood.Background.HttpRequestTask;
import com.ralvavo.yescustomer.itcfood.database.AppState;
import com.ralvavo.yescustomer.itcfood.database.DataAccess;
import com.ralvavo.yescustomer.itcfood.database.DatabaseHelper;
import com.ralvavo.yescustomer.itcfood.location.LocationHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EditCustomer extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback, HttpRequestTask.ResultListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Supplies the last known fix and address lookups, and is started, stopped and told of
     * permission results by this activity's lifecycle methods.
     */
    LocationHelper locationHelper;
    /**
     * Latitude and longitude start at 0, take the stored row's values in onCreate and are replaced
     * by a fix from the location button; save sends them as text, such as 12.5 becoming "12.5".
     */
    double latitude;
    double longitude;
    /**
     * Host part read from the "Path" preference; postUrl is built from it once in onCreate.
     */
    String serverPath;
    Spinner dealerSpinner;
    /**
     * Branch code, and the sales code below, come from preferences and are sent with every save,
     * to the server and to the local update.
     */
    String branchCode;
    String salesCode;
    EditText nameField;
    EditText shopNameField;
    EditText address1Field;
    EditText address2Field;
    EditText pincodeField;
    EditText mobileField;
    EditText emailField;
    ImageView pictureView;
    /**
     * Either "0" for no picture or a file path; saveBitmap overwrites it with the new picture's
     * path, and the local update stores whatever it holds at save time.
     */
    String imagePath;
    private ProgressDialog progressDialog;
    Spinner areaSpinner;
    RadioButton unregisterRadio;
    RadioButton registerRadio;
    EditText gstField;
    EditText panField;
    /**
     * "1" means registered and "2" unregistered; the stored row and later radio clicks overwrite
     * the default, and the value decides how long the GST number must be on save.
     */
    String registerType = "2";
    Button locationButton;
    String businessId;
    private Location lastLocation;
    // The location button's listener: registering it again replaces its request, and onDestroy removes it.
    private LocationListener listener = new LocationUpdater();
    /**
     * Static, so the JPEG bytes of the current picture outlive this activity instance and are
     * shared with any other instance.
     */
    public static byte[] imageBytes;
    private String photoChoice;

    Context context;
    /**
     * Form body for the POST; each save puts the same keys again, so values from a previous save
     * are replaced rather than piling up.
     */
    HashMap requestParams = new HashMap();
    /**
     * The camera and gallery request codes, 0 and 1, let onActivityResult tell the two returning
     * intents apart.
     */
    private int cameraRequestCode = 0;
    private int galleryRequestCode = 1;
    /**
     * Status filter "1" passed to the beat and price-type queries, both when filling the spinners
     * and when mapping the chosen area back to a beat id.
     */
    String defaultFlag = "1";
    String postUrl;

    Button saveButton;
    Button cancelButton;
    /**
     * Last position as "latitude,longitude", such as "12.5,77.25"; written by the location button
     * and by every GPS fix.
     */
    String locationString="";
    /**
     * Read from the stored row and written back unchanged by the local update.
     */
    String customerStatus;
    /**
     * Key of the edited row, sent to the server as CCode and used as the picture's file name.
     */
    String customerCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_customer);
        context=this;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The database session must be open before the spinner and customer queries below run.
        AppState.session = new DataAccess(context);
        AppState.session.openDatabase();
        AppState.database = new DatabaseHelper(context);

        AppState.preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        salesCode = AppState.preferences.getString("MSalesCode", "");
        branchCode = AppState.preferences.getString("Branch", "").trim();
        businessId = AppState.preferences.getString("BusinessId", "").trim();
        serverPath = AppState.preferences.getString("Path", "").trim();
        postUrl = "http://" + serverPath + "/YesAddCustomerF.php";
        setTitle(getString(R.string.editcustomer));

        nameField = (EditText)findViewById(R.id.name);
        shopNameField = (EditText)findViewById(R.id.shopname);
        address1Field = (EditText)findViewById(R.id.addr1);
        address2Field = (EditText)findViewById(R.id.addr2);
        pincodeField = (EditText)findViewById(R.id.input_productdesc);
        mobileField = (EditText)findViewById(R.id.mobile);
        emailField = (EditText)findViewById(R.id.Email);
        pictureView = (ImageView)findViewById(R.id.choosepic);
        areaSpinner = (Spinner)findViewById(R.id.area);
        dealerSpinner = (Spinner)findViewById(R.id.dealaer);
        gstField = (EditText)findViewById(R.id.gst);
        panField = (EditText)findViewById(R.id.panno);

        locationButton = (Button)findViewById(R.id.btngetloc);

        // Updates start here only if the helper is already connected; otherwise onConnected later
        // records just the last location.
        locationHelper = new LocationHelper(this);
        locationHelper.connect();
        if (locationHelper.isConnected())
        {
            locationHelper.startUpdates();
        }

        locationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LocationManager manager=(LocationManager)getSystemService(LOCATION_SERVICE);
                // With neither fine nor coarse location granted the tap returns silently, without
                // requesting anything.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return;
                }
                // Asks for GPS fixes with no minimum time and a 10 metre minimum distance; each
                // fix goes to LocationUpdater, which refills the pincode and locationString.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, listener);
                // The helper's last known fix is used at once rather than waiting for the first
                // GPS callback; if it has none the user only sees a toast.
                lastLocation=locationHelper.getLastLocation();
                if(lastLocation!=null)
                {
                    // Get the location coordinates
                    latitude=lastLocation.getLatitude();
                    longitude=lastLocation.getLongitude();
                    locationString=latitude+","+longitude;
                    updateAddressFields();
                }
                else
                {
                    showToast("Couldn't get the location. Make sure location is enabled on the device");
                }
            }
        });

        unregisterRadio = (RadioButton)findViewById(R.id.radiounregister);
        registerRadio = (RadioButton)findViewById(R.id.radioregister);

        // Area names are filtered by defaultFlag; the adapter is kept so a stored beat name can be
        // turned into a spinner position further down.
        List beats = AppState.session.getBeatNamesWithHeader(defaultFlag);
        ArrayAdapter<String> beatAdapter = new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line,beats);
        areaSpinner.setAdapter(beatAdapter);

        List priceTypes = AppState.session.getPriceTypesWithHeader(defaultFlag);
        ArrayAdapter<String> priceTypeAdapter = new ArrayAdapter<>(context,android.R.layout.simple_dropdown_item_1line,priceTypes);
        dealerSpinner.setAdapter(priceTypeAdapter);

        // The customer to edit is named by the "CustomerEditid" preference; with an empty code the
        // query is made with "" as the key.
        customerCode=AppState.preferences.getString("CustomerEditid","");

        Cursor cursor = AppState.session.queryCustomerByCode(customerCode);

        // The fields are filled only when a row exists; with no row the form stays blank and
        // registerType keeps "2".
        if(cursor!=null && cursor.moveToFirst()) {
            cursor.moveToFirst();

            String customerName = cursor.getString(cursor.getColumnIndex("customer_name"));
            String address = cursor.getString(cursor.getColumnIndex("address"));
            String address1 = cursor.getString(cursor.getColumnIndex("address1"));
            String mobile = cursor.getString(cursor.getColumnIndex("mobilenumber"));
            String shopName = cursor.getString(cursor.getColumnIndex("shop_name"));
            imagePath = cursor.getString(cursor.getColumnIndex("image"));
            String gstNumber = cursor.getString(cursor.getColumnIndex("tin_no"));
            String email = cursor.getString(cursor.getColumnIndex("email"));
            String pincode = cursor.getString(cursor.getColumnIndex("pincode"));
            String beatId = cursor.getString(cursor.getColumnIndex("beat"));
            // Replaces the default so the radio buttons and the GST rule reflect the stored
            // registration.
            registerType = cursor.getString(cursor.getColumnIndex("customer_reg"));
            customerStatus = cursor.getString(cursor.getColumnIndex("status"));
            String panNo = cursor.getString(cursor.getColumnIndex("pancard"));
            // The stored position stays unless a new fix replaces it; a blank one leaves 0.
            String storedLatitude = cursor.getString(cursor.getColumnIndex("latitude"));
            String storedLongitude = cursor.getString(cursor.getColumnIndex("longitude"));
            // A stored value such as "12.5" parses to 12.5; text that isn't a number throws
            // NumberFormatException from onCreate.
            if (storedLatitude != null && storedLatitude.trim().length() > 0) {
                latitude = Double.parseDouble(storedLatitude);
            }
            if (storedLongitude != null && storedLongitude.trim().length() > 0) {
                longitude = Double.parseDouble(storedLongitude);
            }

            RadioButton radioButton;
            // Only "1" selects the registered button; any other stored value selects the
            // unregistered one.
            if (registerType.equals("1"))
            {
                radioButton = registerRadio;
            }
            else {
                radioButton = unregisterRadio;
            }
            radioButton.setChecked(true);
            shopNameField.setText(shopName);
            address1Field.setText(address);
            address2Field.setText(address1);
            mobileField.setText(mobile);
            emailField.setText(email);
            pincodeField.setText(pincode);
            nameField.setText(customerName);
            gstField.setText(gstNumber);
            panField.setText(panNo);
            try {
                // "0" shows the built-in placeholder and fills imageBytes with its JPEG; any other
                // value is read as a file path and decoded. A read error leaves the picture empty,
                // and a null path is caught and also leaves it empty.
                if (imagePath.equals("0")) {
                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.img);
                    pictureView.setImageBitmap(icon);
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    imageBytes = bytes.toByteArray();
                    imagePath = "0";
                } else {
                    try {
                        File file = new File(imagePath, "");
                        FileInputStream fileInputStream = new FileInputStream(file);
                        Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream);
                        fileInputStream.close();
                        pictureView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // The row holds the beat id; it is turned into a beat name and then into that name's
            // position in the area adapter.
            Cursor beatCursor = AppState.session.queryBeatById(beatId);
            String beatName;
            if (beatCursor != null && beatCursor.moveToFirst()) {
                beatCursor.moveToFirst();
                beatName = beatCursor.getString(beatCursor.getColumnIndex("beat_name"));
                if (!beatName.equals(null)) {
                    int spinnerPosition = beatAdapter.getPosition(beatName);
                    areaSpinner.setSelection(spinnerPosition);
                }
            }
            beatCursor.close();

            // customer_type holds a price-type id, mapped the same way to its name and then to the
            // type spinner's position.
            String priceId = cursor.getString(cursor.getColumnIndex("customer_type"));
            Cursor priceTypeCursor = AppState.session.queryPriceTypeById(priceId);
            if (priceTypeCursor != null && priceTypeCursor.moveToFirst()) {
                priceTypeCursor.moveToFirst();
                String priceTypeName = priceTypeCursor.getString(priceTypeCursor.getColumnIndex("price_type"));
                if (!priceTypeName.equals(null)) {
                    int position = priceTypeAdapter.getPosition(priceTypeName);
                    dealerSpinner.setSelection(position);
                }
            }
            priceTypeCursor.close();
        }
        cursor.close();

        // Choosing the "WholeSale" type checks the registered radio button; other types leave the
        // radio buttons as they are.
        dealerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String selectedPriceType = parent.getItemAtPosition(position).toString();

                if(selectedPriceType.equals("WholeSale"))
                {
                    registerRadio.setChecked(true);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoDialog();
            }
        });

        saveButton = (Button) findViewById(R.id.btn_prodsave);
        cancelButton = (Button) findViewById(R.id.btn_prodcancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards the edits and goes back to Main, closing this screen.
                Intent intent=new Intent(context, Main.class);
                context.startActivity(intent);
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without an active connected network nothing is saved at all, locally or
                // remotely; only a toast is shown.
                if(isNetworkAvailable(context))
                {
                    String contactPersonName = nameField.getText().toString();
                    String shopName = shopNameField.getText().toString();
                    String address = address1Field.getText().toString();
                    String addressPlace = address2Field.getText().toString();
                    String pinCode = pincodeField.getText().toString();
                    String contactNumber = mobileField.getText().toString();
                    String contactEmail = emailField.getText().toString();
                    String area = areaSpinner.getSelectedItem().toString().trim();
                    String gstValue = gstField.getText().toString().trim();
                    String priceTypeString = dealerSpinner.getSelectedItem().toString().trim();
                    String panNumber = panField.getText().toString().trim();
                    String priceId="";

                    int gstCount;
                    AppState.session.openDatabase();
                    // The chosen type name is looked up to get its id; if no row matches, priceId
                    // stays "" and validation asks for a customer type.
                    Cursor cursor=AppState.session.queryPriceTypeByName(priceTypeString);
                    if(cursor!=null && cursor.moveToFirst())
                    {
                        priceId=cursor.getString(cursor.getColumnIndex("price_typeid"));
                    }
                    cursor.close();

                    // Registered customers need a GST number of at least 8 characters; for
                    // unregistered ones the minimum is the value's own length, so any GST passes.
                    // With "12345", registered fails (5 < 8) and unregistered passes (5 < 5 is
                    // false).
                    if (registerType.equals("1"))
                    {
                        gstCount=8;
                    }
                    else
                    {
                        gstCount=gstValue.length();
                    }

                    // Checks run in order and only the first failure is reported. The shop name
                    // needs more than 3 characters ("Abcd" passes, "Abc" fails), the address at
                    // least 3 and the mobile number at least 9.
                    if (shopName.length() <= 3)
                    {
                        shopNameField.setError("Enter Shop Name");
                    }
                    else if (address.length() < 3)
                    {
                        address1Field.setError("Enter Address");
                    }

                    else if (contactNumber.length() < 9) {
                        mobileField.setError("Enter Mobile No");
                    }
                    else if(priceId.equals("")) {
                        Toast.makeText(context, "Select Customer type", Toast.LENGTH_SHORT).show();
                    }
                    else if(gstValue.length()<gstCount)
                    {
                        Toast.makeText(context, "Enter Gst Value", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        AppState.session.openDatabase();
                        // The chosen area name is turned back into a beat id; if none matches the
                        // status flag, a toast is shown and nothing is saved.
                        Cursor beatCursor = AppState.session.queryBeatsByNameAndStatus(area, defaultFlag);
                        if (beatCursor != null && beatCursor.moveToFirst()) {

                            String beatId = beatCursor.getString(beatCursor.getColumnIndex("beat_id"));

                            requestParams.put("OwnerName", contactPersonName);
                            requestParams.put("Address", address);
                            requestParams.put("Address1", addressPlace);
                            requestParams.put("PinCode", pinCode);
                            requestParams.put("SPCode", salesCode);
                            requestParams.put("BranchCode", branchCode);
                            requestParams.put("BusinessId", businessId);
                            requestParams.put("ContactNo", contactNumber);
                            requestParams.put("Email", contactEmail);
                            requestParams.put("Name", shopName);
                            // Status "0" and operation "update" are fixed values; CCode tells the
                            // server which customer to change.
                            requestParams.put("Status", "0");
                            requestParams.put("operation", "update");
                            requestParams.put("CCode", customerCode);
                            requestParams.put("Area", beatId);
                            requestParams.put("CustomerType", priceId);
                            requestParams.put("Register", registerType);
                            requestParams.put("Gst", gstValue);
                            requestParams.put("PanNo", panNumber);
                            // Unset coordinates are sent as "0.0".
                            requestParams.put("Latitude", latitude+"");
                            requestParams.put("Longitude", longitude+"");
                            // Runs before the local update so a subclass can prepare the row that
                            // the update then overwrites.
                            prepareSave();
                            // The local row is updated before the request is sent and does not
                            // wait for the server's answer.
                            AppState.session.updateCustomer("1", shopName, address, contactPersonName, pinCode, contactNumber, contactEmail, customerStatus,"0",salesCode, "0", addressPlace, gstValue, area,registerType, priceId, panNumber,latitude+"", longitude+"", "",beatId,gstValue,"", customerCode,priceId,imagePath);

                            // This activity implements HttpRequestTask's ResultListener, and
                            // onResult handles the reply.
                            HttpRequestTask httpRequestTask = new HttpRequestTask(context, "POST", requestParams);

                            // The thread-pool executor lets this request run alongside other
                            // AsyncTasks instead of queueing behind them.
                            httpRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postUrl);
                        } else {
                            Toast.makeText(context, R.string.area, Toast.LENGTH_SHORT).show();
                        }
                        beatCursor.close();
                    }
                }
                else
                {
                    Toast.makeText(context,R.string.networkcon,Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Writes the bitmap as PNG into the app-private "imageDir" as <customerCode>.jpg, replacing
     * any earlier picture of the same customer, and returns the directory's path. For code "C12"
     * the file is app_imageDir/C12.jpg inside the app's data folder.
     */
    private String saveBitmap(Bitmap finalBitmap) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        File mypath=new File(directory,customerCode+".jpg");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(mypath);

            // Use the compress method on the BitMap object to write image to
            // the OutputStream
            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs in finally, so imagePath points at the file even if compressing or writing
            // failed.
            imagePath=String.valueOf(Uri.parse(mypath.getAbsolutePath()));
        }

        return directory.getAbsolutePath();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkStoragePermission(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(((Activity) context),
                        android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(context);
                    alertBuilder.setCancelable(true);
                    alertBuilder.setTitle("Permission necessary");
                    alertBuilder.setMessage("External storage permission is necessary");
                    alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(((Activity) context),
                                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                        }
                    });
                    android.support.v7.app.AlertDialog alert = alertBuilder.create();
                    alert.show();

                } else {
                    ActivityCompat.requestPermissions(((Activity) context),
                            new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
                }
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    /**
     * Uses the camera's small "data" thumbnail. It writes a quality-60 JPEG named by the current
     * time in milliseconds to the external storage root, shows the bitmap, and passes it through
     * scaleBitmap, whose saveBitmap call updates imagePath. imageBytes gets the unscaled bitmap's
     * JPEG.
     */
    private void onCameraResult(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, bytes);

        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");

        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        pictureView.setImageBitmap(bitmap);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);

        scaleBitmap(bitmap, 500);

        imageBytes = stream.toByteArray();
    }

    /**
     * Decodes the full chosen image through the content resolver. If no intent data arrives or
     * decoding fails, it returns early and the previous picture and imageBytes stay.
     */
    private void onGalleryResult(Intent data) {

        Bitmap bitmap = null;
        if (data != null) {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), data.getData());
                // Called for its side effect: the scaled copy is written by saveBitmap and
                // imagePath is updated.
                scaleBitmap(bitmap, 500);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            return;
        }
        pictureView.setImageBitmap(bitmap);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        imageBytes = stream.toByteArray();
    }

    private void showPhotoDialog() {
        // Choices are told apart by comparing their label text with the same string resources.
        final CharSequence[] items = {getString(R.string.takphoto), getString(R.string.chosslib), getString(R.string.cancel)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Photo!");

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The permission check runs for every choice, Cancel included, before the choice
                // is examined.
                boolean result = checkStoragePermission(context);
                if (items[item].equals(getString(R.string.takphoto))) {
                    photoChoice = getString(R.string.takphoto);
                    if (result) {
                        openCamera();
                    }
                } else if (items[item].equals(getString(R.string.chosslib))) {
                    photoChoice = getString(R.string.chosslib);
                    if (result) {
                        openGallery();
                    }
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The returning intent is handled in onActivityResult under galleryRequestCode.
        startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
    }

    private void openCamera() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(imageCaptureIntent, cameraRequestCode);
    }

    /**
     * Makes the longer side equal to maxWidth and keeps the aspect ratio. 1000x500 has ratio 2,
     * giving 500x250; 600x800 has ratio 0.75, giving 375x500; a square takes the else branch and
     * becomes 500x500. The scaled copy is also saved through saveBitmap, which changes imagePath.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxWidth) {

        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        int width, height;

        if (ratio > 1) {
            width = maxWidth;
            height = (int) (width / ratio);
        } else {
            height = maxWidth;
            width = (int) (height * ratio);
        }
        saveBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    @Override
    public void onConnected(Bundle bundle) {
        lastLocation=locationHelper.getLastLocation();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failed to connect, log the error
        Log.i("Connection failed:", " ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }


    /**
     * Shows a short toast on this activity.
     */
    public void showToast(String message) {
        Toast.makeText(EditCustomer.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles each GPS fix: reverse-geocodes it to at most one address, puts that address's postal
     * code into the pincode field, and stores the position in locationString. The local strings
     * shadow the latitude and longitude fields, so the values sent on save are not changed here.
     */
    private class LocationUpdater implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location) {
            String longitude = "";
            String latitude = "";
            longitude = "" + location.getLongitude();
            latitude = "" + location.getLatitude();
            Geocoder gcd = new Geocoder(EditCustomer.this.getBaseContext(), Locale.getDefault());
            List<Address> address;
            try {
                // May throw an IOException
                address = gcd.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (address.size() > 0) {
                    System.out.println(address.get(0).getLocality());
                    String pincode = address.get(0).getPostalCode();

                    pincodeField.setText(pincode);
                    String cityName = address.get(0).getLocality();
                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }
            locationString=latitude+","+longitude;
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }


    }

    @Override
    public void onResult(String result)
    {
        Log.e("Morgan",""+result);
        // The post's answer is reported; the form closes either way, as the local row already holds the change.
        if (result != null && result.trim().equals("Success")) {
            Toast.makeText(context, "Customer Updated Successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Customer Not Updated", Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(context, Main.class);
        context.startActivity(intent);
        finish();
    }

    /**
     * True only when there is an active network and it reports connected; having no active network
     * gives false.
     */
    public boolean isNetworkAvailable(Context Ctx) {
        ConnectivityManager connMgr =
                (ConnectivityManager) Ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo() != null
                && connMgr.getActiveNetworkInfo().isConnected();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        locationHelper.stopUpdates();
    }

    public void updateAddressFields()
    {
        // The helper turns the current latitude and longitude into one address; a null result
        // leaves the fields unchanged and shows a toast.
        Address address=locationHelper.getAddress(latitude,longitude);
        if (address != null)
        {
            String address1= address.getAddressLine(0);
            String address2=address.getAddressLine(1);
            String city=address.getLocality();
            String state=address.getAdminArea();
            String country=address.getCountryName();
            String pin=address.getPostalCode();
            pincodeField.setText(pin);
            // The first address line goes into the first address field and the locality into the
            // second.
            address1Field.setText(address1);
            address2Field.setText(city);
        }
        else {
            showToast("Something went wrong");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so the picture stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == galleryRequestCode) {
                onGalleryResult(data);
            } else if (requestCode == cameraRequestCode) {
                onCameraResult(data);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed()
    {
        // Back always returns to Main and closes this screen without saving.
        Intent intent=new Intent(context,Main.class);
        context.startActivity(intent);
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LocationManager)getSystemService(LOCATION_SERVICE)).removeUpdates(listener);
        locationHelper.stopUpdates();
        // Closes the progress dialog if one is still showing, so it isn't left attached to a
        // destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow behaves like Back.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    // AddCustomer writes the new customer's row here, before the form's values update it.
    protected void prepareSave() {
    }

    /**
     * Sets registerType from whichever radio button the click reports as checked: "1" for
     * registered and "2" for unregistered.
     */
    public void onRadioButtonClicked(View view)
    {
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch(view.getId())
        {
            case R.id.radioregister:
                if (checked)
                {
                    registerType="1";
                }
                break;
            case R.id.radiounregister:
                if (checked)
                {
                    registerType="2";
                }
                break;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every permission result goes to locationHelper, including the storage request made with
        // code 123.
        this.locationHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onResume() {
        super.onResume();
        locationHelper.isConnected();
    }

}
