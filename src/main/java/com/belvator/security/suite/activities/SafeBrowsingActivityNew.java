/*
 * Shows the safe-browsing screen, which has two switches, one for safe browsing and one for
 * anti-phishing, each saved as a boolean in ApplicationSettings under "safebrowsing" and
 * "antiphishing". onCreate inflates the layout, and initViews attaches the switch listeners and
 * draws both rows in the off look. onResume then runs refreshSwitchStates, which fills in the row
 * texts and sets each switch from its stored value. A changed check state fires a listener that
 * saves the value back and recolours the row. Clicks on the three links go through onClick, which
 * opens the categories, whitelist or in-app browser screen.
 */
package com.belvator.security.suite.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.base.BaseDrawerActivity;

import com.belvator.security.suite.dbmodel.ApplicationSettings;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.inappbrowser.activities.MSSInAppInAppBrowserActivity;

public class SafeBrowsingActivityNew extends BaseDrawerActivity
{
    /**
     * Runs once from onCreate, before any stored state is read. Both rows start with the off
     * colour and the categories link starts hidden. refreshSwitchStates changes them only through
     * the listeners, and those fire only when setChecked alters the current check state.
     */
    private void initViews()
    {
        final View switchView = findViewById(R.id.include_safebrowsing_switch);
        final CompoundButton swButton = switchView.findViewById(R.id.switch_btn);

        final TextView manageSafeBrowserCategories = findViewById(R.id.manage_safe_browser_categories);
        manageSafeBrowserCategories.setVisibility(View.GONE);


        switchView.setBackgroundColor(getResources().getColor(R.color.switch_off));
        swButton.setOnCheckedChangeListener((compoundButton, isOn) ->
                onSafeBrowsingToggled(manageSafeBrowserCategories, switchView, compoundButton, isOn));
        // The activity itself is the click listener for every link; onClick tells them apart by
        // view id.
        manageSafeBrowserCategories.setOnClickListener(this);

        final View switchViewAntiPhishing = findViewById(R.id.include_antiphishing_switch);

        final TextView title = switchViewAntiPhishing.findViewById(R.id.functionality_title);
        final TextView description = switchViewAntiPhishing.findViewById(R.id.functionality_description);
        title.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
        description.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));

        switchViewAntiPhishing.setBackgroundColor(getResources().getColor(R.color.switch_off));

        final CompoundButton antiPhishingSwitchBtn = switchViewAntiPhishing.findViewById(R.id.switch_btn);
        final TextView txvManageWhitelist = findViewById(R.id.txv_manage_whitelist);
        txvManageWhitelist.setOnClickListener(this);
        antiPhishingSwitchBtn.setOnCheckedChangeListener((compoundButton, isOn) ->
                onAntiphishingToggled(switchViewAntiPhishing, compoundButton, isOn));
    }

    /**
     * Saves the new state at once and paints the row blue when on or the off colour when off. No
     * link depends on this switch, so the whitelist link stays visible either way.
     */
    private void onAntiphishingToggled(View view, CompoundButton compoundButton, boolean isOn)
    {
        ApplicationSettings.getInstance().putBoolean(BelvatorApp.getContext(), "antiphishing", isOn);
        view.setBackgroundColor((isOn ? (getResources().getColor(R.color.blue_3D6AFF)) :
                (getResources().getColor(R.color.switch_off))));
    }

    /**
     * Works like onAntiphishingToggled, but the categories link is shown only while safe browsing
     * is on, so the categories screen cannot be reached with the feature off.
     */
    private void onSafeBrowsingToggled(TextView manageSafeBrowserCategories, View view, CompoundButton compoundButton, boolean isOn)
    {
        ApplicationSettings.getInstance().putBoolean(BelvatorApp.getContext(), "safebrowsing", isOn);
        if (isOn)
        {
            manageSafeBrowserCategories.setVisibility(View.VISIBLE);
            view.setBackgroundColor(getResources().getColor(R.color.blue_3D6AFF));
        } else
        {
            manageSafeBrowserCategories.setVisibility(View.GONE);
            view.setBackgroundColor(getResources().getColor(R.color.switch_off));
        }
    }



    /**
     * Called on every resume, so a value changed on another screen shows up here. Both settings
     * default to false when they were never stored. Because the listeners already exist, a stored
     * true on a fresh screen makes setChecked fire onSafeBrowsingToggled, which writes the same
     * value back and shows the link. A stored false leaves the listener silent.
     */
    private void refreshSwitchStates()
    {
        final boolean browsingEnabled = ApplicationSettings.getInstance().getBoolean(this, "safebrowsing", false);
        final boolean antiphishingEnabled = ApplicationSettings.getInstance().getBoolean(this, "antiphishing", false);

        final View switchView = findViewById(R.id.include_safebrowsing_switch);
        TextView functionalityTitle = switchView.findViewById(R.id.functionality_title);
        TextView functionalityDescription = switchView.findViewById(R.id.functionality_description);
        functionalityTitle.setText(R.string.module_safe_browsing);
        functionalityDescription.setText(R.string.safebrowsing_enable_description);
        functionalityTitle.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
        functionalityDescription.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
        functionalityDescription.setVisibility(View.VISIBLE);

        SwitchCompat browsingSwitch = switchView.findViewById(R.id.switch_btn);

        browsingSwitch.setChecked(browsingEnabled);

        final View switchViewAntiPhishing = findViewById(R.id.include_antiphishing_switch);

        TextView svFunctionalityTitle = switchViewAntiPhishing.findViewById(R.id.functionality_title);
        TextView svFunctionalityDescription = switchViewAntiPhishing.findViewById(R.id.functionality_description);
        svFunctionalityDescription.setVisibility(View.VISIBLE);
        svFunctionalityTitle.setText(R.string.antiphishing_label);
        svFunctionalityTitle.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));
        svFunctionalityDescription.setText(R.string.anti_phishing_description);
        svFunctionalityDescription.setTextColor(getResources().getColor(R.color.always_white_FFFFFF));

        SwitchCompat antiPhishingSwitch = switchViewAntiPhishing.findViewById(R.id.switch_btn);
        antiPhishingSwitch.setChecked(antiphishingEnabled);

        // Runs on every resume; each call replaces the previous listener, so a click is still
        // handled once.
        final LinearLayout inAppBrowserLink = findViewById(R.id.ll_in_app_browser);
        inAppBrowserLink.setOnClickListener(this);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // initViews must follow setContentLayout, since all of its findViewById lookups need the
        // inflated layout.
        setContentLayout(R.layout.activity_safe_browsing_new);
        setTitle(R.string.safebrowsing_label);
        initViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshSwitchStates();
    }

    @Override
    public void onBackPressed()
    {
        // FLAG_ACTIVITY_CLEAR_TOP brings a dashboard already in the task to the front and finishes
        // the activities above it; super then finishes this screen.
        final Intent intent = new Intent(SafeBrowsingActivityNew.this, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v)
    {
        // super.onClick runs for every click first. Ids other than the three links return before
        // startActivity, so intent is never null when it is used.
        super.onClick(v);
        Intent intent = null;

        final int id = v.getId();
        if (id == R.id.manage_safe_browser_categories)
        {
            intent = new Intent(SafeBrowsingActivityNew.this, SafeBrowsingCategoriesActivityNew.class);
        } else if (id == R.id.txv_manage_whitelist)
        {
            intent = new Intent(SafeBrowsingActivityNew.this, WhiteListSitesActivity.class);
        } else if (id == R.id.ll_in_app_browser)
        {
            intent = new Intent(SafeBrowsingActivityNew.this, MSSInAppInAppBrowserActivity.class);
        } else
        {
            return;
        }

        startActivity(intent);
    }
}
