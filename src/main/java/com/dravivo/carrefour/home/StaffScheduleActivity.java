/*
 * Hosts the staff schedule fragment in a single container under a toolbar whose back arrow acts as
 * the system Back. The fragment is added only on a fresh start; on recreation the restored one
 * stays, avoiding a duplicate.
 */
package com.dravivo.carrefour.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.dravivo.carrefour.R;

public class StaffScheduleActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_schedule);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_24dp);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // On recreation the fragment restored into the container stays.
        if (savedInstanceState == null) {
            loadFragment(new FragmentStaffSchedule());
        }

    }
    /**
     * Replaces whatever occupies the container and reports whether a transaction was committed,
     * which is false only for a null fragment.
     */
    private boolean loadFragment(Fragment fragment) {
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.staff_schedule_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }
}
