/*
 * Hosts the signed-in screens: a toolbar and a navigation drawer whose items swap one fragment at
 * a time into R.id.main_content. onCreate wires the drawer toggle, shows the user name from the
 * launching intent's "username" extra and opens the search page on a fresh start. Choosing a
 * drawer item sets the title, shows the matching fragment and closes the drawer; the tickets and
 * passengers items first make the loading panel visible, for their fragments to hide. Logging out
 * from the toolbar menu or from the drawer goes through the shared rest client and then returns to
 * LoginActivity.
 */
package telnotor.msrtc.schedule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

import telnotor.msrtc.schedule.constants.ErrorConstants;
import telnotor.msrtc.schedule.constants.UserEvents;
import telnotor.msrtc.schedule.constants.Util;
import telnotor.msrtc.schedule.restclient.MSRTCRestClient;

/**
 * Main screen after login: a navigation drawer over the fragment container R.id.main_content.
 * The fragments look up this screen's R.id.loadingPanel.
 */
public class MainNavigationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept as a field so that every drawer selection, logout included, can close the drawer
     * afterwards.
     */
    private DrawerLayout drawer;
    private MSRTCRestClient msrtcRestClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_navigation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        TextView userName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_user_name);
        userName.setText(getIntent().getStringExtra("username"));

        // Fetched once here; only logOut uses it.
        msrtcRestClient = MSRTCRestClient.getInstance(getApplicationContext());
        // Only on a fresh start: after recreation the fragment manager restores the page that was
        // showing, and adding the search page again would replace it.
        if (savedInstanceState == null) {
            showFragment(new SearchPageFragment());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            logOut(UserEvents.LOGOUT_ACTION_BAR);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The title is taken from the menu item itself, so the logout item also sets it before the
        // screen finishes.
        setTitle(item.getTitle());
        switch (item.getItemId()) {
            case R.id.nav_search_bus:
                showFragment(new SearchPageFragment());
                break;
            // These two load from the site and hide the panel themselves when the reply arrives.
            case R.id.nav_my_tickets:
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                showFragment(new MyTicketFragment());
                break;
            case R.id.nav_passengers:
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                showFragment(new PassengerListFragment());
                break;
            case R.id.nav_profile:
                showFragment(new UserProfileFragment());
                break;
            case R.id.nav_contact:
                showFragment(new ContactUsFragment());
                break;
            case R.id.nav_logout:
                logOut(UserEvents.LOGOUT_NAVIGATION);
                break;
            default:
                break;
        }
        // Runs for every item, unknown ids included; returning true marks the item as selected in
        // the drawer.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void showFragment(Fragment fragment) {
        // replace drops whatever fragment is in the container; commit is asynchronous, so the new
        // page is attached on a later pass of the main thread's message queue.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    /**
     * The saved session is cleared once the site answers, whether or not the logout succeeded.
     */
    private void logOut(String userEvent) {
        // The analytics event is logged before the request, so it is recorded even when the site
        // never answers.
        FlurryAgent.logEvent(userEvent);
        // Both outcomes end in afterLogOut, so a failed request still signs the user out locally
        // and only adds an error report.
        msrtcRestClient.doLogOut(new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                FlurryAgent.onError(ErrorConstants.LOGOUT_ERROR, "Error Logging Out", throwable);
                afterLogOut();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                afterLogOut();
            }
        });
    }

    private void afterLogOut() {
        // The saved session is cleared before LoginActivity starts, so it starts with no stored
        // user; finish removes this screen so Back cannot return to it.
        Util.clearLogoutSession(getApplicationContext());
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
        finish();
    }
}
