/*
 * Runs the sign-in screen and sends each signed-in user to the menu for their role. The user
 * enters a 10-digit mobile number and then either a password or a one-time code. login() posts
 * these, keeps the session cookie from the reply and branches on the returned user type. Each
 * branch saves the credentials in LoginPref and then either fetches that role's profile, which
 * fills further SharedPreferences files and the PregAppApplication holders before opening a menu,
 * or opens a list screen directly. For OTP sign-in, an SMS relayed as a local "otp" broadcast
 * fills the code field and submits the form. The screen also rotates up to five ads in a ViewPager
 * on a timer and offers registration, enrollment and info dialogs.
 */
package com.evlevan.dot.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evlevan.dot.Doctor.DrMenu;
import com.evlevan.dot.Doctor.DrPreRegistration;
import com.evlevan.dot.Enrollment.EnrollmentMenu;
import com.evlevan.dot.Patient.PatientMenu;
import com.evlevan.dot.R;
import com.evlevan.dot.doctorsupport.AssistantMenu;
import com.evlevan.dot.explore.ExploreDrMenu;
import com.evlevan.dot.firebase.IncomingSms;
import com.evlevan.dot.labmodule.LabMenu;
import com.evlevan.dot.pharmacy.PharmacyMenu;
import com.evlevan.dot.registrations.PatientRegistration;
import com.evlevan.dot.services.NetworkConnectionDetector;
import com.evlevan.dot.services.VolleyGetArrayRequest;
import com.evlevan.dot.services.VolleyGetRequest;
import com.evlevan.dot.services.VolleyPostRequest;
import com.evlevan.dot.services.VolleyPostRequestWithoutSession;
import com.evlevan.dot.superUser.PatientsList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

	/**
	 * Index of the next ad page that the rotation runnable in getAddDetails will show. It is
	 * static, so it keeps its value across Login instances in the same process. The runnable
	 * resets it to 0 once it equals the ad count.
	 */
	private static int currentPage;
	EditText username, password, et_otp;
	TextView aboutUs, contactUs, switch_user, send_otp;
	Button login, closeadvertisement;
	TextInputLayout layout_username, layout_password, layout_otp;
	/**
	 * Holds the session cookie taken from the login reply in parseNetworkResponse, cut at the
	 * first ';'. For example, "JSESSIONID=abc; Path=/" is kept as "JSESSIONID=abc". It is public
	 * and static, so other classes can read it without a Login reference.
	 */
	public static String sessionId;
	TextView forgot_password,otp_login, signup, enrollment;
	/**
	 * Used as the dialog context inside adminHelp's response callback, where "this" would refer to
	 * the anonymous listener.
	 */
	Activity activity = this;
	ViewPager advertisementStrip;
	String advertisementUrl;

	String addsUrl, addDesription;

	RequestQueue requestQueue;
	Timer swipeTimer;
    String[] value;
	/**
	 * getAddDetails replaces this list before every ads request. The rotation runnable reads its
	 * size to know when to wrap around.
	 */
	ArrayList<AdModel> adModelArrayList = new ArrayList<AdModel>();
	/**
	 * Reassigned for each ad while the list is built, so this field ends up holding the last ad
	 * added.
	 */
	AdModel adModel = new AdModel();
	Set <String> set = new HashSet<String>();
	/**
	 * Maps a hospital's register key to its hospital name. displayDrProfileDetails fills it and
	 * stores it as JSON under "hospitalKeyName".
	 */
	HashMap<String,String> hospitalNameByKey = new HashMap<String, String>();
	/**
	 * Maps a hospital id to its hospital name. It is stored as JSON under "hospitalIdName".
	 */
	HashMap<String, String> hashMapHospitalId = new HashMap<String, String>();
	/**
	 * Holds "name : key" labels, one per hospital that has both a name and a register key. They
	 * are saved as the "mylist" string set.
	 */
	List<String> hospitalLabels = new ArrayList<String>();
	Set<String> hospitalName = new HashSet<String>();

	//FCM token
	String token;
	public static final int RequestPermissionCode = 1;

	//sms
	IncomingSms smsActivation;
	/**
	 * Listens for the local "otp" broadcast that carries a received code. It is created in
	 * onCreate, registered in onResume and unregistered in onPause, so codes are handled only
	 * while the screen is in the foreground.
	 */
	private BroadcastReceiver receiver;
	IntentFilter filter;

	TextView tour_guide;

	//hospital route
	String drRegisterMobile, drName, drLocation,linked;

	/**
	 * Binds the views and wires every click listener before any network work starts. Only then
	 * does it request the FCM token and the ad list, so their callbacks find the views already
	 * bound.
	 */
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.login);

		// The shared Volley queue from the application singleton. login and SendOtp add their
		// requests here.
		requestQueue = PregAppApplication.getInstance().getRequestQueue();

		// -------------------------------------------------------------------------
		// get all ids
		// -------------------------------------------------------------------------
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		et_otp=(EditText) findViewById(R.id.et_otp);
		aboutUs = (TextView) findViewById(R.id.about_us);
		contactUs = (TextView) findViewById(R.id.contact_us);
		switch_user = (TextView) findViewById(R.id.switch_user);
		send_otp=(TextView) findViewById(R.id.send_otp);
		login = (Button) findViewById(R.id.login);
		layout_username = (TextInputLayout) findViewById(R.id.layout_username);
		layout_password = (TextInputLayout) findViewById(R.id.layout_password);
		layout_otp=(TextInputLayout) findViewById(R.id.layout_otp);
		forgot_password = (TextView) findViewById(R.id.forgot_password);
		otp_login=(TextView) findViewById(R.id.otp_signin);
		signup = (TextView) findViewById(R.id.signup);
		enrollment = (TextView) findViewById(R.id.enrollment);
		advertisementStrip = (ViewPager) findViewById(R.id.pregadds_viewPager);
		closeadvertisement = (Button) findViewById(R.id.close_add);


		tour_guide = (TextView)findViewById(R.id.tour_guide);

		tour_guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Login.this, MainSplashScreenNew.class));
			}
		});


		// The code input stays disabled until a send request succeeds. SendOtp's success branch is
		// the only place that re-enables it.
		layout_otp.setEnabled(false);
		et_otp.setHintTextColor(getResources().getColorStateList(R.color.white));
		// setBackgroundTintList exists only from API 21, hence the version guard. Older devices
		// keep the default tint.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			layout_otp.setBackgroundTintList(getResources().getColorStateList(R.color.white));
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The token arrives asynchronously and stays null until this succeeds; a failed task
		// leaves it null. JSONObject.put with a null value removes the key, so a login sent before
		// the token arrives has no firebaseRegisterId, and a null is saved as FireBaseRegisterId.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							return;
						}

						token = task.getResult();
					}
				});

		//broadcast receiver of sms
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equalsIgnoreCase("otp")) {
					final String message = intent.getStringExtra("message");
					Toast.makeText(context, "In change password" + message, Toast.LENGTH_SHORT).show();
					et_otp.setText(message);
					// Replaces the login button's layout params with MATCH_PARENT in both
					// directions and a weight of 2. This requires the button's parent to be a
					// LinearLayout, because these params are LinearLayout-specific.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
					login.setLayoutParams(params);
					showProgressDialog();
					submitForm();
				}
			}
		};


		// The SMS Retriever is started before the code is requested, so the listener is already
		// waiting when the SMS arrives. If it fails to start, only a toast appears and no request
		// is sent. Without a connection, only the snackbar is shown.
		send_otp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (new NetworkConnectionDetector(Login.this).isConnectingToInternet()) {
					Task<Void> task = SmsRetriever.getClient(Login.this).startSmsRetriever();
					task.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							// Disables the code field again on resend, until the new send request
							// reports success in SendOtp.
							layout_otp.setEnabled(false);
							submitUserName();
						}
					});
					task.addOnFailureListener(new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							showToast("Cannot Send SMS. Please try again later.");
						}
					});
				} else {
					snackBarText(getResources().getString(R.string.no_internet));
				}
			}
		});
		// The label text itself records the mode. A label containing "OTP" means password mode is
		// showing, so a tap switches to OTP mode and the label becomes "Login with Password".
		// validatePassword_Or_OTP reads the label, while login() reads layout_otp's visibility;
		// both change together only here.
		otp_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(otp_login.getText().toString().contains("OTP")){
					otp_login.setText("Login with Password");
					layout_password.setVisibility(View.GONE);
					layout_otp.setVisibility(View.VISIBLE);
					send_otp.setVisibility(View.VISIBLE);
				}
				else{
					otp_login.setText("Login with OTP");
					layout_password.setVisibility(View.VISIBLE);
					layout_otp.setVisibility(View.GONE);
					send_otp.setVisibility(View.GONE);
				}

			}
		});
		// Checks connectivity before validation, so an offline tap shows the snackbar and leaves
		// the fields untouched.
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (new NetworkConnectionDetector(Login.this).isConnectingToInternet()) {
					submitForm();
				} else {
					snackBarText(getResources().getString(R.string.no_internet));
				}
			}
		});

		// Doctor stores Doc_Theme and offers explore or register, while Patient stores Preg_Theme
		// and goes straight to registrationType. commit() writes synchronously, so
		// registrationType's read of "Theme" already sees the new value.
		signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Login.this,R.style.MyAlertDialogStyle);
				builder.setMessage("Select Type of Registration")
						.setTitle("Alert")
						.setNegativeButton("Doctor", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SharedPreferences sharedPref_login = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref_login.edit();
								prefs.putString("Theme", "Doc_Theme");
								prefs.commit();
								showExploreOption();

							}
						})
						.setPositiveButton("Patient", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								SharedPreferences sharedPref_login = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref_login.edit();
								prefs.putString("Theme", "Preg_Theme");
								prefs.commit();
								registrationType();
							}
						});
				builder.create().show();
			}
		});
		// The terms dialog cannot be cancelled, and only its Ok button opens the enrollment menu.
		enrollment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(Login.this,R.style.MyAlertDialogStyleRegistration);
				builder.setCancelable(false);
				builder.setMessage(R.string.terms_conditions);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Login.this, EnrollmentMenu.class));
					}
				});
				androidx.appcompat.app.AlertDialog alert=builder.create();
				alert.show();
			}
		});
		forgot_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent2 = new Intent(Login.this, ForgotPassword.class);
				startActivity(intent2);
			}
		});

		aboutUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aboutUs();
			}
		});

		contactUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contactUs();
			}
		});
		getAddDetails();
		getAds();
	}

	/**
	 * Explore opens the doctor explorer. Register calls registrationType, which opens doctor
	 * pre-registration because the Doctor choice has just stored Doc_Theme.
	 */
	private void showExploreOption() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this,R.style.MyAlertDialogStyle);
		builder.setMessage("Select Your Option")
				.setTitle("Alert")
				.setNegativeButton("Explore", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						startActivity(new Intent(Login.this, ExploreDrMenu.class));
					}
				})
				.setPositiveButton("Register", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						registrationType();
					}
				});
		builder.create().show();
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume. Without it, a later resume would register the
		// same receiver again and one SMS could submit the form twice.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

	}

	@Override
	public void onResume() {
		// The local receiver is re-registered on every resume, matching the unregister in onPause.
		// The system SMS receiver is registered only once, guarded by the null check, and released
		// in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("otp"));

		if (smsActivation == null) {
			smsActivation=new IncomingSms();
			filter=new IntentFilter();
			filter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
			registerReceiver(smsActivation,filter);
		}

		super.onResume();

	}

	/**
	 * Posts the mobile number as loginId to request a code. The reply's "success" decides whether
	 * the code field becomes usable. Both the failure branch and the error listener disable the
	 * inner EditText rather than the layout, and label the button "Resend OTP". The retry policy
	 * sets a 0 ms initial timeout, one retry and a backoff multiplier of 1.
	 */
	private void SendOtp() {
		showProgressDialog();
		final JSONObject params = new JSONObject();
		try {
			params.put("loginId", username.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		VolleyPostRequest volleyPostRequest = new VolleyPostRequest(getApplicationContext(), "https://portal.example/dot/api/sendOtp", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// getString coerces a boolean to text, so both true and "true" match the
					// comparison below. A missing key throws and only dismisses the progress
					// dialog.
					String res = response.getString("success");
					Log.d("test", "response" + res);
					if(res.equals("true")) {
						layout_otp.setEnabled(true);
						send_otp.setText("Resend OTP");
						dismissDialog();
					}
					else{
						et_otp.setEnabled(false);
						send_otp.setText("Resend OTP");
						dismissDialog();
						showToast(getResources().getString(R.string.try_again)+response.getString("errorMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				et_otp.setEnabled(false);
				send_otp.setText("Resend OTP");
				dismissDialog();
			}
		});
		requestQueue.add(volleyPostRequest);
		volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

	}

	/**
	 * Shows the terms again without a cancel option. Accept goes to registrationType, which picks
	 * the screen from the stored "Theme".
	 */
	public void submitType() {
		androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(Login.this,R.style.MyAlertDialogStyleRegistration);
		builder.setCancelable(false);
		builder.setMessage(R.string.terms_conditions);
		builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				registrationType();

			}
		});
		androidx.appcompat.app.AlertDialog alert=builder.create();
		alert.show();
	}

	private void submitUserName() {

		if (!validateUserName()) {
			return;
		}
		SendOtp();
	}

	/**
	 * Validation runs first. The login button is then disabled until login()'s response or error
	 * callback re-enables it, which blocks a second request from a double tap.
	 */
	private void submitForm() {

		if (!validateUserName()) {
			return;
		}
		if (!validatePassword_Or_OTP()) {
			return;
		}
		login.setEnabled(false);
		login();
	}

	/**
	 * Trimming applies only to the emptiness check; the length is tested on the raw text. For
	 * example, "9876543210" passes, "987654321" fails with 9 characters, and " 987654321" passes
	 * with 10 characters. The characters are not checked to be digits.
	 */
	private boolean validateUserName() {

		if (username.getText().toString().trim().isEmpty() || username.getText().toString().length()!=10) {
			layout_username.setError(getString(R.string.error_username));
			username.requestFocus();
			return false;
		} else {
			layout_username.setErrorEnabled(false);
		}

		return true;
	}

	/**
	 * The label "Login with OTP" means password mode is showing, so the password is checked. Any
	 * other label means OTP mode, so the code field is checked. Only the field that is in use is
	 * validated.
	 */
	private boolean validatePassword_Or_OTP() {
		if(otp_login.getText().toString().contains("Login with OTP")) {
			if (password.getText().toString().trim().isEmpty()) {
				layout_password.setError(getString(R.string.error_password));
				password.requestFocus();
				return false;
			}
			else {
				layout_password.setErrorEnabled(false);
			}
		}
		else{
			if (et_otp.getText().toString().trim().isEmpty()) {
				layout_otp.setError(getString(R.string.enter_otp));
				et_otp.requestFocus();
				return false;
			}
			else {
				layout_otp.setErrorEnabled(false);
			}
		}
		return true;
	}

	/**
	 * Builds the login body with the FCM token, the mobile number, and either the code or the
	 * password, chosen by layout_otp's visibility, plus loginMode "Update". A successful reply is
	 * routed by its "userType": each branch saves the credentials in LoginPref and then fetches
	 * that role's profile or opens a screen.
	 */
	public void login() {
		showProgressDialog();

		final JSONObject params = new JSONObject();
		try {
			params.put("firebaseRegisterId", token);
			params.put("loginId", username.getText().toString());
			if(layout_otp.getVisibility()==View.VISIBLE){
				params.put("otp", et_otp.getText().toString());
			}
			else{
				params.put("password", password.getText().toString());
			}
			params.put("loginMode", "Update");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://portal.example/dot/appLogin", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Log.d("response", response.toString());

						try {
							// Re-enabled before any parsing, so every reply, including one that
							// throws below, leaves the button usable.
							login.setEnabled(true);
							String res = response.getString("success");
							// getString throws when "userType" or "isLink" is absent. A reply
							// missing either field therefore goes to the catch and shows try_again
							// instead of its errorMessage.
							String userType = response.getString("userType");
							linked = response.getString("isLink");
							Log.d("test","val is: "+linked+" ");
							Log.d("user_type", userType);
							// Routing by user type: Patient, Gynec and Patient_Support go to
							// displayPatProfileDetails; Provider goes to displayDrProfileDetails;
							// Provider_Support goes to getProfileDetails; Lab and Pharmacy go to
							// their profile calls; Super Admin User opens PatientsList directly.
							// Only Provider, Patient_Support and Super Admin User overwrite
							// "Theme".
							if (res.equals("true") && userType.equals("Patient")) {
								// Clears the doctor-selected flag before the patient profile
								// fetch, which sets it to true again only when the profile names
								// both a hospital and a doctor.
								SharedPreferences sharedPref_status = getApplicationContext().getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs_status = sharedPref_status.edit();
								prefs_status.putBoolean("isDoctorSelected", false);
								prefs_status.commit();

								SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref.edit();
								prefs.putString("USER_NAME", username.getText().toString());
								// OTP or PASSWORD is saved depending on which input was visible.
								// The other key is left as it was from any earlier login.
								if(layout_otp.getVisibility()==View.VISIBLE){
									prefs.putString("OTP", et_otp.getText().toString());
								}
								else{
									prefs.putString("PASSWORD", password.getText().toString());
								}
								prefs.putString("USER_TYPE", userType);
								prefs.putString("FireBaseRegisterId", token);
								prefs.commit();
								displayPatProfileDetails();

							} else if (res.equals("true") && userType.equals("Gynec")) {

								// create sharedPreferences for to store login
								SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref.edit();
								prefs.putString("USER_NAME", username.getText().toString());
								if(layout_otp.getVisibility()==View.VISIBLE){
									prefs.putString("OTP", et_otp.getText().toString());
								}
								else{
									prefs.putString("PASSWORD", password.getText().toString());
								}
								prefs.putString("USER_TYPE", userType);
								prefs.putString("FireBaseRegisterId", token);
								prefs.commit();
								displayPatProfileDetails();
							} else if (res.equals("true") && userType.equals("Provider_Support")) {

								// create sharedPreferences for to store login
								SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref.edit();
								prefs.putString("USER_NAME", username.getText().toString());
								if(layout_otp.getVisibility()==View.VISIBLE){
									prefs.putString("OTP", et_otp.getText().toString());
								}
								else{
									prefs.putString("PASSWORD", password.getText().toString());
								}
								prefs.putString("USER_TYPE", userType);
								prefs.putString("FireBaseRegisterId", token);
								prefs.commit();
								getProfileDetails();
							} else if (res.equals("true") && userType.equals("Provider")) {

								// create sharedPreferences for to store login
								SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref.edit();
								prefs.putString("USER_NAME", username.getText().toString());
								if(layout_otp.getVisibility()==View.VISIBLE){
									prefs.putString("OTP", et_otp.getText().toString());
								}
								else{
									prefs.putString("PASSWORD", password.getText().toString());
								}
								prefs.putString("USER_TYPE", userType);
								prefs.putString("Theme", "Doc_Theme");
								prefs.putString("FireBaseRegisterId", token);
								prefs.commit();
								displayDrProfileDetails();
							} else if (res.equals("true") && userType.equals("Lab")) {

								// create sharedPreferences for to store login
								SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref.edit();
								prefs.putString("USER_NAME", username.getText().toString());
								if(layout_otp.getVisibility()==View.VISIBLE){
									prefs.putString("OTP", et_otp.getText().toString());
								}
								else{
									prefs.putString("PASSWORD", password.getText().toString());
								}
								prefs.putString("USER_TYPE", userType);
								prefs.putString("FireBaseRegisterId", token);
								prefs.commit();
								displayLabProfileDetails();
							} else if (res.equals("true") && userType.equals("Pharmacy")) {

								// create sharedPreferences for to store login
								SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref.edit();
								prefs.putString("USER_NAME", username.getText().toString());
								if(layout_otp.getVisibility()==View.VISIBLE){
									prefs.putString("OTP", et_otp.getText().toString());
								}
								else{
									prefs.putString("PASSWORD", password.getText().toString());
								}
								prefs.putString("USER_TYPE", userType);
								prefs.putString("FireBaseRegisterId", token);
								prefs.commit();
								displayPharmacyProfileDetails();
							} else if (res.equals("true") && userType.equals("Patient_Support")) {

								// create sharedPreferences for to store login
								SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref.edit();
								prefs.putString("USER_NAME", username.getText().toString());
								if(layout_otp.getVisibility()==View.VISIBLE){
									prefs.putString("OTP", et_otp.getText().toString());
								}
								else{
									prefs.putString("PASSWORD", password.getText().toString());
								}
								prefs.putString("USER_TYPE", userType);
								prefs.putString("Theme", "Preg_Theme");
								prefs.putString("FireBaseRegisterId", token);
								prefs.commit();

								displayPatProfileDetails();

							} else if (res.equals("true") && userType.equals("Super Admin User")) {
								// create sharedPreferences for to store login
								SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LoginPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref.edit();
								prefs.putString("USER_NAME", username.getText().toString());
								if(layout_otp.getVisibility()==View.VISIBLE){
									prefs.putString("OTP", et_otp.getText().toString());
								}
								else{
									prefs.putString("PASSWORD", password.getText().toString());
								}
								prefs.putString("USER_TYPE", userType);
								prefs.putString("Theme", "Doc_Theme");
								prefs.putString("FireBaseRegisterId", token);
								prefs.commit();
								startActivity(new Intent(Login.this, PatientsList.class));
								finish();
								dismissDialog();

							} else {
								dismissDialog();
								String errorMsg = response.getString("errorMessage");
								if (errorMsg.equals("Pending Mobile Verification")) {
									Intent intent = new Intent(Login.this, SmsActivation.class);
									intent.putExtra("FromLogin", "FromLogin");
									intent.putExtra("Mobile", username.getText().toString());
									startActivity(intent);
								} else {
									final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Login.this,R.style.MyAlertDialogStyleRegistration);
									builder.setCancelable(false);
									builder.setMessage(errorMsg);
									builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

									final androidx.appcompat.app.AlertDialog alert = builder.create();
									alert.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissDialog();
							showToast(getResources().getString(R.string.try_again));
						}
					}

				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A toast appears only when an HTTP status came back; otherwise the failure is
				// only logged. NoConnectionError is a subclass of NetworkError in Volley, so it
				// has to be tested before NetworkError to be logged under its own name.
				NetworkResponse networkResponse = volleyError.networkResponse;
				login.setEnabled(true);
				dismissDialog();
				if (networkResponse != null) {
					Log.e("Status code", String.valueOf(networkResponse.statusCode));
					Toast.makeText(getApplicationContext(),"Server down or Other network issues",Toast.LENGTH_SHORT).show();
				}
				if (volleyError instanceof TimeoutError) {
					Log.e("Volley", "TimeoutError");
				} else if (volleyError instanceof NoConnectionError) {
					Log.e("Volley", "NoConnectionError");
				} else if (volleyError instanceof AuthFailureError) {
					Log.e("Volley", "AuthFailureError");
				} else if (volleyError instanceof ServerError) {
					Log.e("Volley", "ServerError");
				} else if (volleyError instanceof NetworkError) {
					Log.e("Volley", "NetworkError");
				} else if (volleyError instanceof ParseError) {
					Log.e("Volley", "ParseError");
				}
			}
		}) {

			// Sends JSON content-type and accept headers, plus X-Requested-With and a fixed
			// User-agent value, with the login request.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				final Map<String, String> header = new HashMap<String, String>();
				header.put("Content-Type", "application/json; charset=utf-8");
				header.put("User-agent", "Apache-HttpClient/UNA");
				header.put("X-Requested-With", "XMLHttpRequest");
				header.put("Accept", "application/json");
				return header;
			}

			// Runs on Volley's worker thread before the response listener. It stores the cookie in
			// the static sessionId, then returns the normal JSON parse so onResponse still
			// receives the reply body.
			@Override
			protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
				// keep the session cookie for later requests
				sessionId = response.headers.get("Set-Cookie");

				// if JSessionID exists, get it
				if (sessionId != null && sessionId.length() > 0) {
					sessionId = sessionId.split(";")[0];
				}

				Response.success(sessionId, HttpHeaderParser.parseCacheHeaders(response));
				return super.parseNetworkResponse(response);
			}

		};

		requestQueue.add(jsonObjectRequest);
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
	}

	/**
	 * Fetches the provider-support profile. It stores the whole "data" object in the application
	 * singleton and the name and mobile in MyPref_Docsupport, then opens AssistantMenu and closes
	 * Login. On failure, "errors" is parsed as a JSON array string and its first entry is shown.
	 */
	public void getProfileDetails(){


		String url = "https://portal.example/dot/api/providerSupport/profile";//request url
		VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("xxx", response.toString());
				if (response.length() > 0) {

					try {
						String res = response.getString("success");
						if (res.equals("true")) {

							SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPref_Docsupport", Context.MODE_PRIVATE);
							SharedPreferences.Editor prefs = sharedPref.edit();

							JSONObject data = response.getJSONObject("data");
							PregAppApplication.setDoctorSupportProfileDetails(data);

							JSONObject providerSupport = data.getJSONObject("providerSupport");
							// A null name or mobile is skipped, so any value from an earlier login
							// stays in MyPref_Docsupport.
							if (!providerSupport.isNull("name"))
								prefs.putString("userName", providerSupport.getString("name"));

							if (!providerSupport.isNull("mobile"))
								prefs.putString("userMobile", providerSupport.getString("mobile"));

							prefs.commit();

							Intent intent = new Intent(Login.this, AssistantMenu.class);
							startActivity(intent);
							finish();
							dismissDialog();
						} else {
							JSONArray jsonArray = new JSONArray(response.getString("errors"));
							showToast(jsonArray.get(0).toString());
							dismissDialog();
						}


					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showToast(getResources().getString(R.string.try_again));
			}
		});

		PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
		volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
	}

	/**
	 * Fetches the pharmacy profile, stores "pharmacyId" in MyPref_pharmacy, then opens
	 * PharmacyMenu and finishes Login. An empty reply object only logs and dismisses the progress
	 * dialog.
	 */
	private void displayPharmacyProfileDetails() {
		showProgressDialog();
		String url = "https://portal.example/dot/api/pharm/profile";//request url
		VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.length() > 0) {
					try {
						String res = response.getString("success");//to check status...
						if (res.equals("true")) {
							JSONObject data = response.getJSONObject("data");
							SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPref_pharmacy", Context.MODE_PRIVATE);
							SharedPreferences.Editor prefs = sharedPref.edit();
							// getString throws if "pharmacyId" is absent. The JSONException catch
							// then skips the menu launch and the dialog dismissal.
							prefs.putString("pharmacyId", data.getString("pharmacyId"));
							prefs.commit();
							dismissDialog();
							Intent intent = new Intent(Login.this, PharmacyMenu.class);
							startActivity(intent);
							finish();
						} else {
							JSONArray jsonArray = new JSONArray(response.getString("errors"));
							showToast(jsonArray.get(0).toString());
							dismissDialog();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Log.d("Login", "Response Empty");
					dismissDialog();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showToast(getResources().getString(R.string.try_again));
			}
		});
		PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
		volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
	}

	/**
	 * Same pattern as the pharmacy call: it stores "labId" in MyPref_lab and opens LabMenu. On
	 * failure, the first entry of "errors" is shown.
	 */
	private void displayLabProfileDetails() {
		showProgressDialog();
		String url = "https://portal.example/dot/api/lab/profile";//request url
		VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.length() > 0) {
					try {
						String res = response.getString("success");//to check status...
						if (res.equals("true")) {
							JSONObject data = response.getJSONObject("data");
							SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPref_lab", Context.MODE_PRIVATE);
							SharedPreferences.Editor prefs = sharedPref.edit();
							prefs.putString("labId", data.getString("labId"));
							prefs.commit();

							Intent intent = new Intent(Login.this, LabMenu.class);
							startActivity(intent);
							finish();
						} else {
							JSONArray jsonArray = new JSONArray(response.getString("errors"));
							showToast(jsonArray.get(0).toString());
							dismissDialog();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Log.d("Login", "Response Empty");
					dismissDialog();
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showToast(getResources().getString(R.string.try_again));
			}
		});
		PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
		volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
	}

	/**
	 * CLEAR_TOP together with finish() removes Login from the back stack, so back from the patient
	 * menu does not return here.
	 */
	private void openPatientMenu() {

		Intent intent = new Intent(Login.this, PatientMenu.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();

	}


	/**
	 * Uses Preg_Theme when no theme is stored. Gynec_Theme opens patient registration with type
	 * "Gynec", Doc_Theme opens doctor pre-registration, and any other value opens nothing.
	 */
	public void registrationType() {
		androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(Login.this,R.style.MyAlertDialogStyle);
			String theme = getSharedPreferences("LoginPref", MODE_PRIVATE).getString("Theme", "Preg_Theme");

			if (theme.equals("Preg_Theme")) {
				startActivity(new Intent(Login.this, PatientRegistration.class).putExtra("PatientType", "Preg"));
			} else if (theme.equals("Gynec_Theme")) {
				startActivity(new Intent(Login.this, PatientRegistration.class).putExtra("PatientType", "Gynec"));
			} else if (theme.equals("Doc_Theme")) {
				startActivity(new Intent(Login.this, DrPreRegistration.class));
			}
	}

	/**
	 * Fetches the doctor profile and stores its "data" in the application singleton. It then reads
	 * the profile back to fill MyPref with the display name, hospitals, contact details, provider
	 * id and speciality, and finally opens DrMenu with CLEAR_TOP and finishes Login.
	 */
	public void displayDrProfileDetails() {
		String url = "https://portal.example/dot/api/provider/profile";
		VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.length() > 0) {

					try {
						String res = response.getString("success");
						if (res.equals("true")) {

							JSONObject data = response.getJSONObject("data");
							PregAppApplication.setDoctorProfileDetails(data);
							Log.d("venkys", PregAppApplication.getDoctorProfileDetails().toString());

							JSONObject profileData = PregAppApplication.getDoctorProfileDetails();
							// a malformed profile is only logged; the menu still opens
							try {
								profileData.getJSONObject("provider");
								JSONObject provider = profileData.getJSONObject("provider").getJSONObject("employee");

								SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
								SharedPreferences.Editor prefs = sharedPref.edit();
								prefs.putString("username", provider.getString("listName"));

								JSONArray hospitals = profileData.getJSONArray("hospitals");
								// Each hospital adds to up to four collections, and an entry
								// without a name adds nothing. For example, {hospitalName:"A",
								// registerKey:"K1", hospitalId:"7"} yields the name "A", the key
								// map {"K1":"A"}, the label "A : K1" and the id map {"7":"A"}.
								for (int i = 0; i < hospitals.length(); i++) {
									JSONObject hospitalJson = hospitals.getJSONObject(i);
									if (!hospitalJson.isNull("hospitalName")) {
										hospitalName.add(hospitalJson.getString("hospitalName"));
									}
									if (!hospitalJson.isNull("registerKey")) {
										if (!hospitalJson.isNull("hospitalName")) {
											hospitalNameByKey.put(hospitalJson.getString("registerKey"), hospitalJson.getString("hospitalName"));

											hospitalLabels.add(hospitalJson.getString("hospitalName") + " : " + hospitalJson.getString("registerKey"));


										}
									}
									if (!hospitalJson.isNull("hospitalId")) {
										if (!hospitalJson.isNull("hospitalName")) {
											hashMapHospitalId.put(hospitalJson.getString("hospitalId"), hospitalJson.getString("hospitalName"));
										}
									}
								}
								// Gson writes the map as a pretty-printed JSON object. Readers
								// have to parse it back with a HashMap<String,String> type. With
								// String keys, complex key serialization changes nothing.
								Gson gson = new GsonBuilder()
										.enableComplexMapKeySerialization()
										.setPrettyPrinting()
										.create();
								Type type = new TypeToken<HashMap<String, String>>() {
								}.getType();
								prefs.putString("hospitalKeyName", gson.toJson(hospitalNameByKey, type));


								Gson hospitalGson = new GsonBuilder()
										.enableComplexMapKeySerialization()
										.setPrettyPrinting()
										.create();
								Type hospitaltype = new TypeToken<HashMap<String, String>>() {
								}.getType();
								prefs.putString("hospitalIdName", hospitalGson.toJson(hashMapHospitalId, hospitaltype));


								// SharedPreferences may keep a reference to the passed set, so the
								// labels go into a fresh local set, which shadows the field named
								// set.
								prefs.putStringSet("hospitalName", hospitalName);
								Set<String> set = new HashSet<String>();
								set.addAll(hospitalLabels);
								prefs.putStringSet("mylist", set);


								prefs.putString("email", provider.getString("email"));
								// putString with null acts like remove(), so a missing mobile
								// clears any number left from an earlier login instead of keeping
								// it.
								if (!provider.isNull("mobile"))
									prefs.putString("mobileNumberv", provider.getString("mobile"));
								else
									prefs.putString("mobileNumberv", null);

								if (!profileData.getJSONObject("provider").isNull("providerId"))
									prefs.putString("providerId", profileData.getJSONObject("provider").getString("providerId"));
								else
									prefs.putString("providerId", null);

								// If "specialityType" exists but its "speciality" is null, nothing
								// is written and an earlier speciality stays in MyPref.
								if (!profileData.getJSONObject("provider").isNull("specialityType")) {
									if (!profileData.getJSONObject("provider").getJSONObject("specialityType").isNull("speciality")) {
										prefs.putString("speciality", profileData.getJSONObject("provider").getJSONObject("specialityType").getString("speciality"));
									}
								} else
									prefs.putString("speciality", null);
								prefs.commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}


							Intent intent = new Intent(Login.this, DrMenu.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
							dismissDialog();
							showToast(getResources().getString(R.string.successfully_login));

						} else {
							JSONArray jsonArray = new JSONArray(response.getString("errors"));
							showToast(jsonArray.get(0).toString());
							dismissDialog();
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.d("Login", "Response Empty");
					dismissDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showToast(getResources().getString(R.string.try_again));
			}
		});
		PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
		volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));

	}

	/**
	 * Fetches the patient profile. It keeps "data.patients" as the patient profile and the whole
	 * "data" as the complete details in the application singleton. It then fills MyPref_Patient
	 * with identity, hospital and first-appointment details, and PatProfilePref with the assigned
	 * doctor's details, before opening the patient menu.
	 */
	public void displayPatProfileDetails() {

		String url = "https://portal.example/dot/api/patient/profile";
		VolleyGetRequest volleyGetRequest = new VolleyGetRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.length() > 0) {

					try {
						String res = response.getString("success");
						if (res.equals("true")) {

							JSONObject data = response.getJSONObject("data");
							JSONObject patientData = null;
							// getJSONObject throws if "patients" is absent or not an object. The
							// outer catch then skips the toast and the menu launch.
							patientData = data.getJSONObject("patients");
							PregAppApplication.setPatientProfileDetails(patientData);
							PregAppApplication.setPatProfileCompleteDetails(data);

							JSONObject profileData = PregAppApplication.getPatientProfileDetails();
							// a malformed profile is only logged; the menu still opens
							try {
								//save patient & doc info
								SharedPreferences sharedPref_status = getApplicationContext().getSharedPreferences("MyPref_Patient", Context.MODE_PRIVATE);
								SharedPreferences.Editor pref_status = sharedPref_status.edit();

								 if (!data.isNull("referralAmount"))
									 pref_status.putString("referrelAmount", data.getString("referralAmount"));


								if (!profileData.isNull("firstName")){
									pref_status.putString("username", profileData.getString("firstName"));
									Log.d("venky",profileData.getString("firstName"));}
								else
									{pref_status.putString("username", null);
									Log.d("venky", "firstName is null");}

								if (!profileData.isNull("mobileNumber"))
									pref_status.putString("mobileNumberv", profileData.getString("mobileNumber"));
								else
									pref_status.putString("mobileNumberv", null);

								// patientId, emailId and emergencyContactNumber are read with
								// getString, which throws when a key is absent. The catch then
								// skips the commit at the end, so none of the MyPref_Patient edits
								// made so far are saved.
								pref_status.putString("PatientId", profileData.getString("patientId"));

								pref_status.putString("email", profileData.getString("emailId"));

								pref_status.putString("emergencyContactNumber", profileData.getString("emergencyContactNumber"));

								// Only the first appointment is consulted, and opId is saved only
								// when that appointment has an encounter.
								if (!profileData.isNull("appointments")) {
									JSONArray appointments = profileData.getJSONArray("appointments");
									if (appointments.length() != 0) {
										JSONObject object = appointments.getJSONObject(0);
										if (!object.isNull("encounter")) {
											pref_status.putString("opId", object.getJSONObject("encounter").getString("opId"));
										}
									}
								}
								if (!profileData.isNull("hospital")) {
									JSONObject hospital = profileData.getJSONObject("hospital");
									pref_status.putString("hospitalName", hospital.getString("hospitalName"));
									pref_status.putString("hospitalRegNumber", hospital.getString("registrationNumber"));
									pref_status.putString("hospitalRegKey", hospital.getString("registerKey"));
									pref_status.putString("hospitalId", hospital.getString("hospitalId"));
									pref_status.putString("hospitalAddress", hospital.getString("address"));

								}
								// Doctor details go to PatProfilePref only when both hospital and
								// doctor are present. Otherwise isDoctorSelected is reset to
								// false, so screens reading that flag treat the patient as having
								// no doctor.
								if(!profileData.isNull("hospital")&&!profileData.isNull("doctor"))
								{
									JSONObject doctor = profileData.getJSONObject("doctor");
									Log.d("doctorpobey", doctor.toString());
									SharedPreferences sharedPref_Doctor = getApplicationContext().getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
									SharedPreferences.Editor sp = sharedPref_Doctor.edit();
									sp.putString("providerId",doctor.getString("providerId"));
									sp.putBoolean("isDoctorSelected",true);
									sp.putString("firstName",doctor.getString("firstName"));
									sp.putString("registerKey",doctor.getString("registerKey"));
									// imagePath is appended to the portal base as it is, so it
									// must begin with a slash to form a valid address.
									sp.putString("profilePictureFile","https://portal.example/dot"+doctor.getString("imagePath"));
									sp.putString("videoCharges",doctor.getString("videoCharges"));
									sp.putString("reviewCharges",doctor.getString("reviewCharges"));
									sp.putString("followUpCharges",doctor.getString("followUpCharges"));

									// DrPic is built from the picture file's stored name.
									// putString with null removes the key when the doctor has no
									// picture.
									if (!doctor.isNull("profilePictureFile"))
										sp.putString("DrPic", "https://portal.example/dot/file/"+doctor.getJSONObject("profilePictureFile").getString("newFileName"));
									else
										sp.putString("DrPic", null);
									sp.putString("appointmentMorningStartTime",doctor.getString("appointmentMorningStartTime"));
									sp.putString("appointmentMorningEndTime",doctor.getString("appointmentMorningEndTime"));
									sp.putString("appointmentEveningStartTime",doctor.getString("appointmentEveningStartTime"));
									sp.putString("appointmentEveningEndTime",doctor.getString("appointmentEveningEndTime"));
									sp.putString("qualification",doctor.getString("qualification"));
									sp.putString("experience",doctor.getString("experience"));
									sp.putString("detailedProfile",doctor.getString("detailedProfile"));
									sp.putString("websiteUrl",doctor.getString("websiteUrl"));



									if(!doctor.isNull("specialityType"))
										sp.putString("speciality",doctor.getJSONObject("specialityType").getString("speciality"));

									sp.commit();
								} else
								{
									SharedPreferences sharedPref_Doctor = getApplicationContext().getSharedPreferences("PatProfilePref", Context.MODE_PRIVATE);
									SharedPreferences.Editor pref_Doctor = sharedPref_Doctor.edit();
									pref_Doctor.putBoolean("isDoctorSelected", false);
									pref_Doctor.commit();
									Log.d("kavi", "response is for doc selected:   " + sharedPref_Doctor.getBoolean("isDoctorSelected", false));
								}

								pref_status.commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}


							showToast(getResources().getString(R.string.successfully_login));


							openPatientMenu();


						} else {
							JSONArray jsonArray = new JSONArray(response.getString("errors"));
							showToast(jsonArray.get(0).toString());
							dismissDialog();
						}


					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.d("Login", "Response Empty");
					dismissDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
				showToast(getResources().getString(R.string.try_again));
			}
		});
		PregAppApplication.getInstance().getRequestQueue().add(volleyGetRequest);
		volleyGetRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
	}


	@Override
	public void onBackPressed() {

		// Sends the whole task to the background instead of finishing, so back from the login
		// screen returns to the launcher and Login stays alive.
		moveTaskToBack(true);
	}

	//on click about
	public void aboutUs() {
		// Shows the about text in a dialog that only its Ok button closes.
		androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(Login.this,R.style.MyAlertDialogStyleRegistration);
		builder.setCancelable(false);
		builder.setMessage(R.string.about);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		androidx.appcompat.app.AlertDialog alert=builder.create();
		alert.show();
	}

	//on click contact us
	public void contactUs() {

		// Shows the contact text in a dialog that only its Ok button closes.
		androidx.appcompat.app.AlertDialog.Builder builder=new androidx.appcompat.app.AlertDialog.Builder(Login.this,R.style.MyAlertDialogStyleRegistration);
		builder.setCancelable(false);
		builder.setMessage(R.string.contact);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		androidx.appcompat.app.AlertDialog alert=builder.create();
		alert.show();
	}

	//advertisement List
	public void getAddDetails() {
		// Requests the common ad list and stores the raw array in the application singleton. It
		// builds AdModel entries for the pager and starts a timer that advances the pager. An
		// empty array shows try_again, and a request error only closes the progress dialog.
		showProgressDialog();
		adModelArrayList = new ArrayList<>();
		RequestQueue requestQueue = PregAppApplication.getInstance().getRequestQueue();
		String url = "https://portal.example/dot/api/ads/Common";
		VolleyGetArrayRequest getVolleyRequest = new VolleyGetArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				if (response.length() > 0)
				{
					Log.d("rushh", "res is : " + response);
					try
					{
						PregAppApplication.setAdvertisement(response);
						dismissDialog();
						// at most five ads are shown
						for (int i = 0; i < 5 && i < response.length(); i++)
						{
							// A new model for every ad keeps each list entry a separate object.
							// Reusing one instance would make every page show the last ad.
							adModel = new AdModel();
							JSONObject ad = response.getJSONObject(i);

							// Only ads with a file get an image URL. Ads without one keep the
							// model's default for newFileName.
							if (!ad.isNull("file")) {
								JSONObject recordObject = ad.getJSONObject("file");
								advertisementUrl = "https://portal.example/dot/file/" + recordObject.getString("newFileName");
								adModel.setNewFileName(advertisementUrl);
							}
							// getString throws if adsUrl or adsDesc is missing. That stops the
							// loop and skips the adapter and the timer entirely.
							adModel.setAdsUrl(ad.getString("adsUrl"));
							adModel.setAdsDesc(ad.getString("adsDesc"));

							adModelArrayList.add(adModel);

						}
						advertisementStrip.setAdapter(new AdViewPagerAdapter(Login.this, adModelArrayList));

						// The Handler belongs to the main thread, where Volley delivers this
						// callback. The Timer fires on its own background thread, so each tick
						// posts Update here to change the ViewPager safely.
						final Handler handler = new Handler();
						final Runnable Update = new Runnable() {
							public void run() {
								// Shows page currentPage, then increments it. With 3 ads the ticks
								// show 0, 1 and 2; on the next tick currentPage equals 3, so it
								// wraps to 0 and the close button appears.
								if (currentPage == adModelArrayList.size()) {
									currentPage = 0;
									closeadvertisement.setVisibility(View.VISIBLE);

								}
								advertisementStrip.setCurrentItem(currentPage++, true);
							}
						};
						// The first tick comes after 2500 ms and then every 3500 ms. onDestroy
						// cancels this timer so it stops posting to a destroyed view.
						swipeTimer = new Timer();
						swipeTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								handler.post(Update);
							}
						}, 2500, 3500);


					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					dismissDialog();
					showToast(getResources().getString(R.string.try_again));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissDialog();
			}
		});
		requestQueue.add(getVolleyRequest);
	}

	/**
	 * Shows a form for mobile, name and location. Only a mobile of exactly 10 characters copies
	 * the three values into the dr* fields, where adminHelp reads them.
	 */
	public void adminHelpAlert() {
		androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
		builder.setTitle("Request to Admin");
		View customLayout = getLayoutInflater().inflate(R.layout.custom_alert_dr, null);
		builder.setView(customLayout);
		builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText mobile = (EditText) customLayout.findViewById(R.id.mobile);
				EditText name = (EditText) customLayout.findViewById(R.id.dr_name);
				EditText location = (EditText) customLayout.findViewById(R.id.location);
				Boolean validated = false;
				if (mobile.getText().toString().isEmpty() || mobile.getText().toString().length() != 10) {
					showToast("Please enter all the Information");
					validated = false;
				} else {
					drRegisterMobile = mobile.getText().toString();
					drLocation = location.getText().toString();
					drName = name.getText().toString();
					showToast("pobey");
					validated = true;
				}
				if (validated)
					dialog.dismiss();


			}
		});
		builder.create().show();
	}
	/**
	 * Posts the stored mobile, name and location without the session cookie. A field still null is
	 * left out of the body, because JSONObject.put with null removes the key. A "success" of true
	 * shows a non-cancellable thank-you dialog; anything else shows try_again.
	 */
	public void adminHelp(){

		final JSONObject params = new JSONObject();


		try {
			params.put("mobile", drRegisterMobile);
			params.put("name", drName);
			params.put("address", drLocation);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("mobile",String.valueOf(params));
		VolleyPostRequestWithoutSession volleyPostRequest = new VolleyPostRequestWithoutSession(getApplicationContext(), "https://portal.example/dot/api/adminHelp/", params, new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.d("mobile",String.valueOf(response));
			try {
				String res = response.getString("success");
				if(res.equals("true"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage("Our Admin team will contact you soon")
							.setTitle("Thank you")
							.setCancelable(false)
							.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
					builder.create().show();
				}

				else {
					showToast(getResources().getString(R.string.try_again));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

			// The error's message is shown as the toast text as it is.
			showToast(error.getMessage());
			Log.d("mobile",String.valueOf(error));

		}
	});
		PregAppApplication.getInstance().addToRequestQueue(volleyPostRequest);
		volleyPostRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));


	}

	@Override
	protected void onDestroy() {
		// The null check covers the case where no ad reply ever created the timer.
		if (swipeTimer != null) {
			swipeTimer.cancel();
		}
		// Releases the SMS receiver that onResume registered once with the activity context.
		unregisterReceiver(smsActivation);
		super.onDestroy();
	}
}
