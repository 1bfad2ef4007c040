/*
 * Shows the sign-in screen, or skips it when a saved user session is still valid. With a saved
 * user name, the login index page is fetched, and a body containing Welcome sends the user
 * straight to the main navigation screen. Otherwise the session is cleared, unless the device is
 * offline, and the form is built. The form loads a captcha by parsing the index page for an image
 * URL and decoding the fetched bytes. Submitting validates the three fields, encodes the password
 * and posts the login; a Welcome reply saves the session and moves on, while any failure shows a
 * message and fetches a new captcha.
 */
package telnotor.msrtc.schedule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.Header;

import telnotor.msrtc.schedule.constants.MSRTCRESTConstants;
import telnotor.msrtc.schedule.constants.Util;
import telnotor.msrtc.schedule.helpers.AdUtil;
import telnotor.msrtc.schedule.htmlparsers.LoginPageParser;
import telnotor.msrtc.schedule.models.LoginDetails;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class LoginActivity extends AppCompatActivity {

	/**
	 * The view fields below are looked up in setUpLoginForm, so they stay null on the auto-login
	 * path until loginNewUser runs.
	 */
	private View progressView;
	/**
	 * Form container hidden by showProgress while a login request is pending.
	 */
	private View loginFormView;
	private EditText captchaView;
	private ImageView captchaImageView;
	private ImageView offlineTickets;
	private AutoCompleteTextView emailView;
	private ShowHidePasswordEditText passwordView;
	private MSRTCRestClient msrtcRestClient;
	private LinearLayout skip_sign_in;
	private LinearLayout sign_in;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		TextView signup = (TextView) findViewById(R.id.signup_textview);
		signup.setMovementMethod(LinkMovementMethod.getInstance());
		// Null means no saved session; any stored name triggers a server check before the form is
		// shown.
		String loggedInUserName = Util.getLoggedInUserName(getApplicationContext());
		msrtcRestClient = MSRTCRestClient.getInstance(getApplicationContext());
		if(loggedInUserName != null) {
			loadInitialScreen(loggedInUserName);
		}
		else {
			loginNewUser();
		}
		// The ad is set up on both paths, whether or not the form is built.
		AdView adView = (AdView) findViewById(R.id.adView);
		AdUtil.showAd(adView);
	}
	
	private void loadInitialScreen(final String loggedInUserName) {
		msrtcRestClient.getLoginIndexPage(new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				// NETWORK_ISSUE means the device is offline
				if(statusCode == MSRTCRESTConstants.NETWORK_ISSUE) {
					FlurryAgent.logEvent("app_accessed_offline");
				} else {
					// Any failure other than being offline is treated as an expired session, which
					// is cleared; offline access keeps the saved session.
					FlurryAgent.logEvent("session_invalidated");
					Util.clearLogoutSession(getApplicationContext());
				}
				// Both failure kinds fall back to the sign-in form.
				loginNewUser();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				// An index page containing Welcome is taken as proof that the saved session is
				// still logged in.
				if(responseBody.contains("Welcome")) {
					afterLoginSuccess(loggedInUserName);
				} else {
					FlurryAgent.logEvent("session_invalidated");
					Util.clearLogoutSession(getApplicationContext());
					loginNewUser();
				}
			}
		});
	}

	private void loginNewUser() {
		// Hides the loading panel so the form built next can be seen.
		findViewById(R.id.loadingPanel).setVisibility(View.GONE);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setTitle(R.string.action_sign_in);
		// setUpLoginForm must run first, because the captcha callback writes into
		// captchaImageView, which is assigned there.
		setUpLoginForm();
		setUpCaptchaForForm();		
	}

	private void setUpCaptchaForForm() {
		// Each call fetches the index page again to read a current captcha URL; it runs on first
		// display, on manual refresh and after every failed login.
		msrtcRestClient.getLoginIndexPage(new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				FlurryAgent.onError("index_page_load_error", "Error getting Index Page", throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				LoginPageParser loginPageParser = new LoginPageParser(responseBody);
				String imageUrl = loginPageParser.getCaptchaURL();
				setCaptchaImage(imageUrl);
			}
		});
	}

	private void setCaptchaImage(String imageUrl) {
		msrtcRestClient.getCaptchaImage(imageUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] captchaImageData) {
				// decodeByteArray returns null for bytes it cannot decode, which leaves the image
				// view empty.
				Bitmap image = BitmapFactory.decodeByteArray(captchaImageData, 0, captchaImageData.length);
				captchaImageView.setImageBitmap(image);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				// A failed image fetch is only logged; the user can press refresh to try again.
				FlurryAgent.onError("captcha_image_load_error", "Error getting captcha", error);
			}
		});
	}

	private void setUpLoginForm() {
		emailView = (AutoCompleteTextView) findViewById(R.id.email);
		passwordView = (ShowHidePasswordEditText) findViewById(R.id.password);
		captchaImageView = (ImageView) findViewById(R.id.captcha_image);
		loginFormView = findViewById(R.id.login_form);
		progressView = findViewById(R.id.login_progress);
		captchaView = (EditText) findViewById(R.id.captcha);
		offlineTickets = (ImageView) findViewById(R.id.offline_ticket);
		skip_sign_in = (LinearLayout) findViewById(R.id.skip_sign_in);
		sign_in = (LinearLayout) findViewById(R.id.sign_in);
		final Button emailSignInButton = (Button) findViewById(R.id.email_sign_in_button);
		emailSignInButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Util.hideKeyboard(getApplicationContext(), loginFormView);
				attemptLogin();
			}
		});
		TextView forgotPasswordText = (TextView) findViewById(R.id.forget_password_textview);
		forgotPasswordText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showForgotPasswordActivity();
			}
		});
		Button refreshCaptcha = (Button) findViewById(R.id.refresh_captcha_button);
		refreshCaptcha.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FlurryAgent.logEvent("force_captcha_refresh");
				setUpCaptchaForForm();
			}
		});
		// Guest mode hides the credential fields and fills them with fixed guest values, so the
		// normal validation and login path is reused unchanged; the captcha must still be entered.
		skip_sign_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordView.setVisibility(View.GONE);
				emailView.setVisibility(View.GONE);
				// The darker background marks the currently selected option.
				skip_sign_in.setBackgroundResource(R.drawable.back_dark);
				sign_in.setBackgroundResource(R.drawable.back);
				passwordView.setText("GUEST_PASSWORD_PLACEHOLDER");
				emailView.setText("guestuser134");
				emailSignInButton.setText("Login as Guest");
			}
		});
		// Switching back restores the fields and clears the guest values so they are not submitted
		// as the user's own.
		sign_in.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordView.setVisibility(View.VISIBLE);
				emailView.setVisibility(View.VISIBLE);
				skip_sign_in.setBackgroundResource(R.drawable.back);
				sign_in.setBackgroundResource(R.drawable.back_dark);
				passwordView.setText("");
				emailView.setText("");
				emailSignInButton.setText("SIGN IN");
			}
		});
		offlineTickets.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showOfflineTicketsActivity();
			}
		});
	}

	private void showOfflineTicketsActivity() {
		FlurryAgent.logEvent("seen_offline_tickets");
		Intent intent = new Intent(getApplicationContext(), OfflineTicketsActivity.class);
		startActivity(intent);
	}
	
	private void showForgotPasswordActivity() {
		FlurryAgent.logEvent("start_forgot_password_action");
		Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
		startActivity(intent);
	}

	private void attemptLogin() {
		// Declared final so the async callbacks can attach it to analytics events.
		final String email = emailView.getText().toString();
		String password = passwordView.getText().toString();
		// The password is Base64-encoded and wrapped with a t= prefix and an ab suffix; for
		// example abc encodes to YWJj and is sent as t=YWJjab. getBytes uses the platform default
		// charset.
		byte[] encodedBytes = Base64.encodeBase64(password.getBytes());
		password = "t=" + new String(encodedBytes) + "ab";
		String captcha = captchaView.getText().toString();
		// Validation reads the raw field text rather than the encoded password, so an empty
		// password is still caught.
		boolean areFormDetailsValid = validateFormDetails();
		if(areFormDetailsValid) {
			showProgress(true);
			LoginDetails loginDetails = new LoginDetails(email, password, captcha);
			msrtcRestClient.postLoginRequest(loginDetails, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					Map<String, String> loginErrorData = new HashMap<String, String>();
					loginErrorData.put("email", email);
					FlurryAgent.logEvent("login_error", loginErrorData);
					FlurryAgent.onError("login_error", "Error Logging In", throwable);
					afterLoginFailure();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					// Only a reply containing Welcome counts as success; any other successful body
					// is handled like wrong credentials.
					if(responseBody.contains("Welcome")) {
						String userName = emailView.getText().toString();
						showProgress(false);
						afterLoginSuccess(userName);
					} else {
						Map<String, String> loginErrorData = new HashMap<String, String>();
						loginErrorData.put("email", email);
						FlurryAgent.logEvent("login_failure", loginErrorData);
						afterLoginFailure();
					}
				}
			});
		}
	}

	/**
	 * Shared by auto-login and form login. It saves the session so the next launch takes the
	 * auto-login path, tags analytics with the user, and finishes this activity so back does not
	 * return to sign-in.
	 */
	private void afterLoginSuccess(String userName) {
		Intent intent = new Intent(getApplicationContext(), MainNavigationActivity.class);
		intent.putExtra("username", userName);
		Util.saveLoginSession(getApplicationContext(), userName);
		FlurryAgent.setUserId(userName);
		FlurryAgent.logEvent("login_complete");
		startActivity(intent);
		finish();
	}

	/**
	 * Restores the form and loads a new captcha so the next attempt shows a fresh image.
	 */
	private void afterLoginFailure() {
		showProgress(false);
		Snackbar.make(findViewById(R.id.snackbarCoordinatorLayout), R.string.invalid_credentials_message, Snackbar.LENGTH_LONG).show();
		setUpCaptchaForForm();
	}

	/**
	 * Checks password, email and captcha in that order, each failure overwriting focusView, so
	 * focus goes to the last empty field in that order. With email and captcha both empty, both
	 * get errors and the captcha field is focused.
	 */
	private boolean validateFormDetails() {
		boolean areFormDetailsValid = true;
		// Errors from an earlier attempt are cleared first so only current problems are shown.
		emailView.setError(null);
		passwordView.setError(null);
		captchaView.setError(null);
		String email = emailView.getText().toString();
		String password = passwordView.getText().toString();
		String captcha = captchaView.getText().toString();
		View focusView = null;
		if (TextUtils.isEmpty(password)) {
			passwordView.setError(getString(R.string.error_field_required));
			focusView = passwordView;
			areFormDetailsValid = false;
		}
		if (TextUtils.isEmpty(email)) {
			emailView.setError(getString(R.string.error_field_required));
			focusView = emailView;
			areFormDetailsValid = false;
		}
		if (TextUtils.isEmpty(captcha)) {
			captchaView.setError(getString(R.string.error_field_required));
			focusView = captchaView;
			areFormDetailsValid = false;
		}
		if (!areFormDetailsValid && focusView != null) {
			focusView.requestFocus();
		}
		return areFormDetailsValid;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		// On API 13 and up the swap fades; visibility is set again when each animation ends so the
		// final state holds after the fade.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
			loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			loginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				}
			});
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					progressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		} else {
			// Older versions swap visibility directly, with no animation.
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resets the title each time this screen returns to the foreground.
		setTitle(R.string.action_sign_in);
	}
}
