/*
 * Walks a user through a two-step password reset against the remote service. The email entered
 * first is sent to fetch a security question, and the parsed reply either swaps the email step for
 * the question step or shows a no-account message. The answer is then posted with the same email,
 * still read from the hidden email field. The parsed reply shows success or asks for a correct
 * answer, and a network failure shows an error with a button that closes the screen. A shared
 * loading panel is shown before each request and hidden in every callback.
 */
package telnotor.msrtc.schedule;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import telnotor.msrtc.schedule.htmlparsers.ForgotPageParser;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

/*
    Takes 2 inputs in order and first screen vanishes off leaving the second
	1. Enter Email Id
	2. Answer the security question to reset the password
*/

public class ForgotPasswordActivity extends AppCompatActivity { 
	
	/**
	 * Container for the email step; hidden once a security question is received, and hidden again
	 * by every reset attempt.
	 */
	private LinearLayout reset_email_layout;
	/**
	 * Container for the security-question step; shown when the email check returns a question,
	 * hidden while a reset request runs, and shown again when the answer is blank or wrong.
	 */
	private LinearLayout security_question_layout;

	private Button nextButton;
	private EditText emailIdText;
	
	private TextView status_text;
	private TextView security_question_text;
	private Button reset_password_button;
	private EditText security_question_answer;
	private Button go_to_button;
	private Button cancel_button;

	/**
	 * Client obtained through getInstance in onCreate; every request made by this screen goes
	 * through it.
	 */
	private MSRTCRestClient msrtcRestClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(R.string.reset_password_title);
		nextButton = (Button) findViewById(R.id.reset_password_next);
		security_question_layout = (LinearLayout) findViewById(R.id.security_question_layout);
		reset_email_layout = (LinearLayout) findViewById(R.id.reset_email_layout);
		emailIdText = (EditText) findViewById(R.id.email_id);
		security_question_text = (TextView) findViewById(R.id.security_question_text);
		status_text = (TextView) findViewById(R.id.status_text);
		reset_password_button = (Button) findViewById(R.id.reset_password_button);
		security_question_answer = (EditText) findViewById(R.id.security_question_answer);
		go_to_button = (Button) findViewById(R.id.go_to_button);
		cancel_button = (Button) findViewById(R.id.cancel_button);
		msrtcRestClient = MSRTCRestClient.getInstance(this);

		// Listeners are attached only after every view field is looked up, since the click
		// handlers read these fields.
		setNextButtonListeners();
		setResetPasswordButtonListener();
		setGotoLoginButtonListener();
		setCancelButtonListener();
	}

	private void setResetPasswordButtonListener() {
		// Clears any status text left in the layout before the flow starts.
		status_text.setText("");
		reset_password_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String answerForSecurityQuestion = security_question_answer.getText().toString();
				resetPassword(answerForSecurityQuestion);
			}
		});
	}

	private void setNextButtonListeners() {
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String emailId = emailIdText.getText().toString();
				validateEmailId(emailId);
			}
		});
	}

	private void validateEmailId(String emailId) {
		findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
		// On network failure only the spinner is hidden and the error is reported to analytics, so
		// the user stays on the email step with no message and can press next again.
		msrtcRestClient.forgetPasswordGetSecurityQuestion(emailId, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
				findViewById(R.id.loadingPanel).setVisibility(View.GONE);
				FlurryAgent.onError("security_question_error", "Error getting security question", throwable);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseBody) {
				findViewById(R.id.loadingPanel).setVisibility(View.GONE);
				handleValidateEmailIdSuccess(responseBody);
			}
		});
	}

	private void setCancelButtonListener() {
		cancel_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setGotoLoginButtonListener() {
		go_to_button.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish(); //this finish causes it to go back to login screen
			}
		});
	}

	private void handleValidateEmailIdSuccess(String responseBody) {
		ForgotPageParser forgotPageParser = new ForgotPageParser(responseBody);
		String forgotPasswordEmailCheckStatus = forgotPageParser.getForgotEmailCheckStatus();
		// Only two statuses change the screen: a found question swaps step one for step two, and
		// an unknown email shows a message. Any other status leaves the screen as it was. Because
		// equals is called on the status, a null status would throw.
		if(forgotPasswordEmailCheckStatus.equals("securityQuestion")) {
			String securityQuestion = forgotPageParser.getSecurityQuestion();
			// Clears an earlier invalid-email message before the question is shown.
			status_text.setText("");
			security_question_text.setText(securityQuestion);
			security_question_layout.setVisibility(View.VISIBLE);
			reset_email_layout.setVisibility(View.GONE);
		} else if(forgotPasswordEmailCheckStatus.equals("invalidEmail")) {
			status_text.setText(R.string.no_msrtc_account);
		}
	}

	private void resetPassword(String answerForSecurityQuestion) {
		// The email is read again from the hidden step-one field, so it must still hold the
		// address that produced the question.
		String emailId = emailIdText.getText().toString();
		// Both steps are hidden up front; the blank-answer branch re-shows only the question step,
		// so the email step stays hidden.
		security_question_layout.setVisibility(View.GONE);
		reset_email_layout.setVisibility(View.GONE);
		// A blank or whitespace-only answer, for example three spaces, trims to empty and never
		// reaches the network.
		if(answerForSecurityQuestion.trim().equals("")) {
			status_text.setText(R.string.enter_valid_answer);
			security_question_layout.setVisibility(View.VISIBLE);
			reset_email_layout.setVisibility(View.GONE);
		} else {
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			msrtcRestClient.forgetPasswordResetPassword(emailId, answerForSecurityQuestion, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					findViewById(R.id.loadingPanel).setVisibility(View.GONE);
					security_question_layout.setVisibility(View.GONE);
					reset_email_layout.setVisibility(View.GONE);
					// The go-to button finishes this activity, returning the user to whatever
					// screen launched it.
					go_to_button.setVisibility(View.VISIBLE);
					status_text.setText(R.string.cant_reset_password);
					FlurryAgent.onError("password_reset_error", "Error resetting password", throwable);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					findViewById(R.id.loadingPanel).setVisibility(View.GONE);
					ForgotPageParser forgotPageParser = new ForgotPageParser(responseBody);
					// Any status other than correctSecurityAnswer counts as a wrong answer and
					// re-shows the question so the user can retry.
					if(forgotPageParser.getForgotPasswordSecurityAnswerStatus().equals("correctSecurityAnswer")) {
						security_question_layout.setVisibility(View.GONE);
						reset_email_layout.setVisibility(View.GONE);
						go_to_button.setVisibility(View.VISIBLE);
						// Only the success path changes the status colour; the error messages keep
						// the colour the view already had.
						status_text.setTextColor(Color.BLACK);
						status_text.setText(R.string.password_reset_success);
						FlurryAgent.logEvent("password_reset_success");
					} else {
						// The email step was hidden before the request, so only the question step
						// comes back.
						security_question_layout.setVisibility(View.VISIBLE);
						status_text.setText(R.string.enter_correct_security_answer);
						FlurryAgent.logEvent("password_reset_wrong_answer");
					}
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The up arrow enabled in onCreate closes this screen rather than opening a parent
			// activity.
			case android.R.id.home:
				// app icon in action bar clicked; go home
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
