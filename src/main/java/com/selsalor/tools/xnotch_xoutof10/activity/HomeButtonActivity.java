package com.selsalor.tools.xnotch_xoutof10.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selsalor.tools.xnotch_xoutof10.R;
import com.selsalor.tools.xnotch_xoutof10.billing.BillingHelper;
import com.selsalor.tools.xnotch_xoutof10.fragment.HomeButtonFragment;
import com.selsalor.tools.xnotch_xoutof10.utils.AppUtils;

/**
 * The main screen: the HomeButtonFragment list, and while the accessibility service is off a bar
 * that leads to the system's accessibility settings. Also hosts the in-app purchases.
 */
public class HomeButtonActivity extends AppCompatActivity {
    public BillingHelper iabHelper;
    private View enableAccessBar;

    // A paid premium makes this the pro version, a paid donation hides the donate entry; the list
    // shows either at once.
    public final BillingHelper.OnPurchaseFinishedListener purchaseListener = new BillingHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(String sku, boolean paid) {
            if (!paid) {
                return;
            }
            HomeButtonFragment fragment = (HomeButtonFragment) getFragmentManager().findFragmentById(R.id.home_fragment);
            if ("xnotch_premium".equals(sku)) {
                AppUtils.setIntPreference(HomeButtonActivity.this, "megavietbm_proversion@", 1);
                fragment.updateProTitle();
            } else if ("xnotch_donate".equals(sku)) {
                AppUtils.setIntPreference(HomeButtonActivity.this, "megavietbm_donate@", 1);
                fragment.hideDonatePreference();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iabHelper = new BillingHelper();
        setContentView(R.layout.activity_home_button);
        enableAccessBar = findViewById(R.id.enable_access);
        // The system settings list the service; AccessActivityEnable, shown over them, says what
        // to turn on there.
        enableAccessBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                startActivity(new Intent(HomeButtonActivity.this, AccessActivityEnable.class));
            }
        });
    }

    /** Shows or hides the way to turn the accessibility service on. */
    public void setActiveVisible(boolean visible) {
        enableAccessBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
