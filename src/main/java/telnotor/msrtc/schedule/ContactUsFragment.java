/*
 * Shows a static contact page: it inflates the layout, logs an analytics event each time the view
 * is created, and titles the host activity.
 */
package telnotor.msrtc.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;

public class ContactUsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FlurryAgent.logEvent("seen_contact_msrtc");
        return inflater.inflate(R.layout.fragment_contact_us, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, since other fragments change the shared title.
        getActivity().setTitle("Contact MSRTC");
    }
}
