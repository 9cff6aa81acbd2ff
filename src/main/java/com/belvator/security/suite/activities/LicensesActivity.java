package com.belvator.security.suite.activities;

import app.base.BaseDrawerActivity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvator.security.suite.R;
import com.belvator.security.suite.adapters.LicenseArrayAdapter;
import com.belvator.security.suite.asynctasks.AssociatesLicenseKeyToUserAccount;
import com.belvator.security.suite.billing.BillingService;
import com.belvator.security.suite.controller.LicenseController;
import com.belvator.security.suite.utils.StaticUtils;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The account's licence keys (trial ones marked). A key typed here is associated with the account
 * (AssociatesLicenseKeyToUserAccount, which reports back through showResponseMessage); buying the
 * full version goes through the store's billing and hands the receipt to the licence server. The
 * licence step of the wizard and a page of the settings; a full-screen page without the drawer,
 * so the wizard cannot be left through it.
 */
public class LicensesActivity extends BaseDrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licenses);

        ListView licenseList = findViewById(R.id.lv_licenses);
        licenseList.setEmptyView(findViewById(R.id.txv_licenses_empty));
        licenseList.setAdapter(new LicenseArrayAdapter(this, R.layout.license_row,
                LicenseController.getInstance().getAllLicenses(this)));

        findViewById(R.id.btn_add_license_key).setOnClickListener(this::addLicenseKey);
        findViewById(R.id.btn_buy_full_version).setOnClickListener(this::buyFullVersion);
    }

    private void addLicenseKey(View view) {
        TextInputLayout licenseKeyLayout = findViewById(R.id.text_input_license_key);
        EditText licenseKeyField = findViewById(R.id.edit_text_license_key);
        licenseKeyLayout.setErrorEnabled(false);

        String licenseKey = licenseKeyField.getText().toString().trim();
        if (TextUtils.isEmpty(licenseKey)) {
            licenseKeyLayout.setErrorEnabled(true);
            licenseKeyLayout.setError(getString(R.string.empty_field, getString(R.string.license_key_title)));
            licenseKeyField.requestFocus();
            return;
        }
        new AssociatesLicenseKeyToUserAccount(this, licenseKey).execute();
    }

    private void buyFullVersion(View view) {
        String receipt = BillingService.purchaseFullVersion(this);
        if (receipt == null) {
            StaticUtils.showIAPErrorDialog(this, getString(R.string.billing_error),
                    getString(R.string.purchase_not_paid), false);
        } else {
            StaticUtils.convert(this, receipt);
        }
    }

    public void showResponseMessage(int res) {
        StaticUtils.showGenericDialog_1btn(this, getString(R.string.license_key_title), getString(res), 1);
    }
}
