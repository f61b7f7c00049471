/*
 * Sets up shared state for activities built on it. onCreate creates the Connection, Database, User
 * and Device helpers on the application context and opens two private SharedPreferences files, all
 * kept in protected fields. initNavigationMenue wires the drawer's RecyclerView to a
 * MenuItemAdapter with the given click listener and attaches a drawer toggle. While the drawer is
 * open, the action bar shows the wide logo in place of the title, and closing the drawer restores
 * the saved title and subtitle. isDateBetween checks whether a date lies inside a range.
 */
package de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.R;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Connection;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Database;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.Device;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.handlers.User;
import de.talbetro.raiffeisen_com.vereinigte_hagel.unwetterwarnung.interfaces.UserListCLick;

import java.util.Date;

public class UnwetterAlarm extends AppCompatActivity {

    protected DrawerLayout Drawer;
    private ActionBarDrawerToggle mDrawerToggle;
    protected RecyclerView recList;
    protected Toolbar mToolbar;
    protected MenuItemAdapter menueAdapter;
    /**
     * Filled when the drawer opens and put back when it closes. Both start null, so a close with
     * no earlier open clears the title.
     */
    private CharSequence LastActionBarTitle;
    private CharSequence LastActionBarSubtitle;

    protected Connection mConnection;
    protected Database mDatabase;
    protected User mUser;
    protected Device mDevice;
    protected SharedPreferences mSharedPreferences;
    protected SharedPreferences mSharedFirebasePreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mConnection = new Connection(getApplicationContext());
        mDatabase = new Database(getApplicationContext());
        mUser = new User(getApplicationContext());
        mDevice = new Device(getApplicationContext());
        mSharedPreferences = this.getSharedPreferences("UnwetterAlarm.class", Context.MODE_PRIVATE);
        // This is a second, separate preference file, so its keys are not visible through
        // mSharedPreferences.
        mSharedFirebasePreferences = this.getSharedPreferences("FirebaseMessaging", Context.MODE_PRIVATE);

        Log.v("[UnwetterAlarm]", "onCreate()");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Log.v("[UnwetterAlarm]", "onDestroy()");
    }

    /**
     * Must run after setContentView, because findViewById returns null otherwise and the following
     * calls fail. The toggle takes whatever mToolbar holds at that moment.
     */
    protected void initNavigationMenue(UserListCLick clickListener)
    {
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList = findViewById(R.id.MenuListView);
        recList.setLayoutManager(llm);
        // Tells the RecyclerView that item changes do not change its own size, which lets it skip
        // a relayout of itself.
        recList.setHasFixedSize(true);
        menueAdapter = new MenuItemAdapter(getApplicationContext(), clickListener);
        recList.setAdapter(menueAdapter);

        Drawer = findViewById(R.id.drawer_layout);
        // The two zeros are the open and close accessibility description resources.
        mDrawerToggle = new ActionBarDrawerToggle(this, Drawer, mToolbar, 0, 0) {

            public void onDrawerOpened(View drawerView) {
                // The title and subtitle are saved before they are cleared so onDrawerClosed can
                // restore them. A support action bar must be set, since each call here
                // dereferences it.
                LastActionBarTitle = getSupportActionBar().getTitle();
                LastActionBarSubtitle = getSupportActionBar().getSubtitle();
                getSupportActionBar().setLogo(R.drawable.ic_logo_wide);
                getSupportActionBar().setTitle(null);
                getSupportActionBar().setSubtitle(null);

                super.onDrawerOpened(drawerView);

            }

            public void onDrawerClosed(View view) {

                getSupportActionBar().setLogo(null);
                getSupportActionBar().setTitle(LastActionBarTitle);
                getSupportActionBar().setSubtitle(LastActionBarSubtitle);

                super.onDrawerClosed(view);
            }
        };

        Drawer.setDrawerListener(mDrawerToggle);
        // Matches the toggle's indicator to the drawer's current open or closed state.
        mDrawerToggle.syncState();
    }

    /**
     * True only when checkDate lies strictly between the bounds, in either order, because the
     * product is positive only when both comparison signs agree. With start 1, end 5 and check 3,
     * the product is 1*1. With check 5 it is 1*0, so a date equal to a bound counts as outside.
     * With start 5, end 1 and check 3 it is (-1)*(-1), which is also true.
     */
    protected boolean isDateBetween(Date checkDate, Date startDate, Date endDate)
    {
        return checkDate.compareTo(startDate) * endDate.compareTo(checkDate) > 0;
    }
}
