package com.belvator.security.suite.activities;

import com.belvator.security.suite.utils.StaticUtils;

import app.util.DialogUtils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.base.BaseDrawerActivity;

import com.belvator.security.suite.gateway.Gateway;

import com.belvator.security.suite.entities.SafeBrowsingItem;

import com.belvator.security.suite.BelvatorApp;
import com.belvator.security.suite.R;
import com.belvator.security.suite.utils.ExpandableTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SafeBrowsingCategoriesActivityNew extends BaseDrawerActivity implements SafeBrowsingGetCategoriesCallBack
{
    private ArrayList<SafeBrowsingItem> categories = null;
    private LoadCategoriesTask task;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_safe_browsing_categories_new);
        setTitle(R.string.module_safe_browsing);
        task = new LoadCategoriesTask(this);
        task.execute();
    }

    @Override
    public void onDestroy()
    {
        // A load still running when the screen goes (rotated or closed) is dropped with its
        // progress dialog; a recreated screen starts its own load.
        task.cancel(false);
        if (task.progressDialog != null)
            task.progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // The sync runs on every stop, not only on exit. categories stays null until a load
        // returns a non-empty list, so nothing is sent before that. If every box is unchecked, an
        // empty list is still sent.
        syncSelectedCategories();
    }

    //syncs the selected categories on a new thread
    private void syncSelectedCategories()
    {
        if (categories != null)
        {
            final ArrayList<String> enabledCategoryIds = new ArrayList<>();

            for (SafeBrowsingItem category : categories)
                if (category.isEnabled())
                    enabledCategoryIds.add(category.getId());

            // The network call runs off the main thread. The activity may already be stopped, so
            // the error toast uses the application context.
            new Thread(() -> syncBlacklist(enabledCategoryIds)).start();
        }
    }

    private void showBlacklistError()
    {
        Toast.makeText(getApplicationContext(), R.string.safebrowsing_update_blacklist_error, Toast.LENGTH_SHORT).show();
    }

    //sends the selected categories; any response other than "{}" is reported as an error
    private void syncBlacklist(ArrayList<String> enabledCategoryIds)
    {
        String content = Gateway.uploadblacklistedCategoriesToTheServer(getApplicationContext(), enabledCategoryIds);

        if (!content.equalsIgnoreCase("{}"))
            runOnUiThread(this::showBlacklistError);
    }

    //sets up the layouts needed for each category from the list
    @SuppressLint("InflateParams")
    public void populateCategories(ArrayList<SafeBrowsingItem> categories)
    {
        // The list is stored even when it is empty; it is the same list that is synced on stop.
        this.categories = categories;
        if (categories != null && categories.size() != 0)
        {
            for (SafeBrowsingItem category : categories)
            {
                final Object obj = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (obj == null)
                    continue;

                final LayoutInflater li = (LayoutInflater) obj;
                final View layout = li.inflate(R.layout.safebrowsing_categ_item_template, null);
                if (layout != null)
                {
                    final TextView groupTitle = layout.findViewById(R.id.tv_categ_title);
                    if (groupTitle != null)
                        groupTitle.setText(category.getTitle().toUpperCase());
                    final ExpandableTextView categDescription = layout.findViewById(R.id.tv_categ_desc);
                    if (categDescription != null)
                        categDescription.setText(category.getDescription());

                    final CheckBox onOffButton = layout.findViewById(R.id.safebrowsing_on_off);
                    if (onOffButton != null)
                    {
                        onOffButton.setChecked(category.isEnabled());
                        // The tag is the same SafeBrowsingItem object held in categories, so toggling
                        // the box updates the list that syncSelectedCategories reads.
                        onOffButton.setTag(category);
                        // The listener is attached after setChecked, so the initial state does not
                        // trigger onCategoryChecked.
                        onOffButton.setOnCheckedChangeListener((compoundButton, isOn) -> onCategoryChecked(compoundButton, isOn));
                    }

                    final LinearLayout allGroups = findViewById(R.id.ll_safe_browsing_categs);
                    if (allGroups != null)
                        allGroups.addView(layout);
                }
            }
        }
    }

    private static void onCategoryChecked(CompoundButton compoundButton, boolean isOn)
    {
        final Object tag = compoundButton.getTag();
        if (tag != null && tag instanceof SafeBrowsingItem)
            ((SafeBrowsingItem) tag).setEnabled(isOn);
    }

    @Override
    public void onCategoriesDownload(ArrayList<SafeBrowsingItem> categories)
    {
        // A null result (the load failed or returned nothing) shows the categories warning, and
        // categories stays null, so nothing is synced on stop.
        if (categories != null)
            populateCategories(categories);
        else
            onError(0);
    }

    @Override
    public void onError(int statusCode)
    {
        final View.OnClickListener event = this::onErrorDismissed;

        final int title = R.string.module_safe_browsing;
        final int type;
        final int message;

        // -10: no network connection
        if (statusCode == -10)
        {
            message = R.string.no_internet_connection;
            type = 2;
        } else
        {
            message = R.string.safe_br_categs_warning;
            type = 1;
        }

        DialogUtils.showDialog(
                this,
                title,
                message,
                type,
                event);
    }

    /**
     * Whichever error was shown, this screen closes when the dialog listener fires.
     */
    private void onErrorDismissed(View view)
    {
        finish();
    }

    public static class LoadCategoriesTask extends AsyncTask<Void, Void, ArrayList<SafeBrowsingItem>>
    {
        private ProgressDialog progressDialog;
        /**
         * A weak reference lets the activity be released while the task is still running. The
         * referent must implement SafeBrowsingGetCategoriesCallBack, or the casts below fail.
         */
        private final WeakReference<Context> contextRef;

        LoadCategoriesTask(Context context)
        {
            contextRef = new WeakReference<>(context);
        }

        @Override
        protected ArrayList<SafeBrowsingItem> doInBackground(Void... data)
        {
            final ArrayList<SafeBrowsingItem> categories = Gateway.getSafeBrowsingCategories(BelvatorApp.getContext());

            // An empty list is mapped to null, so callers see either null or a non-empty list.
            if (categories != null && !categories.isEmpty())
                return categories;

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<SafeBrowsingItem> categories)
        {
            // This is null when the activity was already gone in onPreExecute. The no-network path
            // and onDestroy cancel the task, so this is not reached after them.
            if (progressDialog != null)
                progressDialog.dismiss();

            if (contextRef.get() != null)
            {
                SafeBrowsingGetCategoriesCallBack cb = (SafeBrowsingGetCategoriesCallBack) contextRef.get();
                cb.onCategoriesDownload(categories);
            }
        }

        @Override
        protected void onPreExecute()
        {
            if (contextRef.get() != null)
            {
                SafeBrowsingGetCategoriesCallBack cb = (SafeBrowsingGetCategoriesCallBack) contextRef.get();
                // Without a network the error dialog is shown, no progress dialog is created and
                // the load is cancelled, so onPostExecute shows no second error.
                if (!StaticUtils.isPhoneConnected(BelvatorApp.getContext()))
                {
                    cb.onError(-10);
                    cancel(false);
                }
                else
                {
                    progressDialog = new ProgressDialog(contextRef.get());
                    progressDialog.setMessage(contextRef.get().getString(R.string.please_wait));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }
        }
    }
}
