/*
 * Shows the signed-in user's profile fetched from the service, or a guest view instead. On
 * creation it logs a Flurry event, inflates the layout and starts an asynchronous profile request.
 * A successful reply hides the loading panel and parses the page into a User. Unless the mobile
 * number equals a fixed value held in the code, it fills the name, email, birth date and phone
 * fields; that fixed value switches to the guest layout instead. Failures are reported to Flurry.
 */
package telnotor.msrtc.schedule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import telnotor.msrtc.schedule.htmlparsers.UserProfilePageParser;
import telnotor.msrtc.schedule.models.User;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

public class UserProfileFragment extends Fragment {

    public UserProfileFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //flurry
        FlurryAgent.logEvent("seen_user_profile");

        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        showUserProfile(view);
        return view;
    }

    private void showUserProfile(View view) {
        // Looked up once here so the response callbacks can switch visibility without another
        // lookup.
        final LinearLayout guestLayout = (LinearLayout) view.findViewById(R.id.guest_profile_layout);
        final LinearLayout userLayout = (LinearLayout) view.findViewById(R.id.user_profile_layout);
        MSRTCRestClient msrtcRestClient = MSRTCRestClient.getInstance(this.getContext());
        msrtcRestClient.getUserProfile(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the user and guest layouts are left as they are.
                view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                //flurry
                FlurryAgent.onError("user_profile_error", "Error getting user profile", throwable);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(view != null)
                    view.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                UserProfilePageParser userProfilePageParser = new UserProfilePageParser(responseString);
                User user = userProfilePageParser.getUser();
                // equals is called on the parsed number, so the parser must supply a non-null
                // mobile number. Any number other than the fixed value counts as a real user.
                if(!user.getMobileNumber().equals("9234567890"))
                    showUserInUI(user);
                else {
                    guestLayout.setVisibility(View.VISIBLE);
                    userLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    private void showUserInUI(User user) {
        TextView userName = (TextView) getView().findViewById(R.id.user_name);
        // First and last names are joined by one space; for "A" and "B" the text is "A B".
        userName.setText(user.getFirstName() + " " + user.getLastName());

        TextView email = (TextView) getView().findViewById(R.id.email_id);
        // Only the first email address is shown, so the parsed list must hold at least one entry.
        email.setText(user.getEmailIds().get(0));

        TextView dob = (TextView) getView().findViewById(R.id.dob);
        dob.setText("Date of Birth : " + user.getDOB());

        TextView phoneNumber = (TextView) getView().findViewById(R.id.phone_number);
        phoneNumber.setText(user.getMobileNumber());
    }
}
