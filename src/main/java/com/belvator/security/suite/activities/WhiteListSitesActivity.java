/*
 * Keeps a local copy of the server's whitelist in sites, shown through an ArrayAdapter bound to
 * that same list. Each server call runs on a new thread and returns its result to the UI thread.
 * Add, edit and remove all go through sendChange, and only an HTTP 200 makes the screen fetch the
 * whole list again through loadWhitelist. The local list is never edited directly.
 */
package com.belvator.security.suite.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.base.BaseDrawerActivity;

import com.belvator.security.suite.R;
import com.belvator.security.suite.gateway.Gateway;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * The safe browsing whitelist: the sites the server never blocks. Lists them from the server and
 * lets the user add, edit and remove entries; every change is sent to the server.
 */
public class WhiteListSitesActivity extends BaseDrawerActivity
{
    /**
     * The adapter wraps this very list, so it is changed only on the UI thread and followed by
     * notifyDataSetChanged.
     */
    private final ArrayList<String> sites = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_white_list_sites);
        setTitle(R.string.whitelist_title);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sites);
        final ListView listView = findViewById(R.id.lv_whitelist);
        listView.setEmptyView(findViewById(R.id.txv_whitelist_empty));
        listView.setAdapter(adapter);
        // The position indexes sites directly, which holds because the list has no header rows.
        listView.setOnItemClickListener((parent, view, position, id) -> showEditDialog(sites.get(position)));
        findViewById(R.id.btn_add_whitelist).setOnClickListener(v -> showAddDialog());

        loadWhitelist();
    }

    //reads the whitelist from the server on a new thread
    private void loadWhitelist()
    {
        new Thread(() -> {
            // This network call blocks, so it runs off the UI thread, and the result goes back
            // through runOnUiThread where the adapter may be touched.
            final ArrayList<String> urls = Gateway.vWallgetWhitelist();
            runOnUiThread(() -> showWhitelist(urls));
        }).start();
    }

    private void showWhitelist(ArrayList<String> urls)
    {
        // The thread can finish after the user has left the screen; in that case a finishing
        // activity neither shows a toast nor updates the list.
        if (isFinishing())
            return;

        // null means the server's answer could not be read
        if (urls == null)
        {
            Toast.makeText(this, R.string.whitelist_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The list is replaced as a whole, so sites removed on the server also disappear here.
        sites.clear();
        sites.addAll(urls);
        adapter.notifyDataSetChanged();
    }

    private void showAddDialog()
    {
        final View layout = getLayoutInflater().inflate(R.layout.dialog_whitelist_site, null);
        final EditText input = layout.findViewById(R.id.et_whitelist_site);
        new AlertDialog.Builder(this)
                .setTitle(R.string.whitelist_add)
                .setView(layout)
                .setPositiveButton(R.string.whitelist_add, (dialog, which) -> {
                    final String site = input.getText().toString().trim();
                    // Input that is blank after trimming is dropped without a request or a
                    // message.
                    if (!TextUtils.isEmpty(site))
                        sendChange(() -> Gateway.vWallAddUrlToWhitelist(site));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showEditDialog(final String oldSite)
    {
        final View layout = getLayoutInflater().inflate(R.layout.dialog_whitelist_site, null);
        final EditText input = layout.findViewById(R.id.et_whitelist_site);
        input.setText(oldSite);
        new AlertDialog.Builder(this)
                .setTitle(R.string.whitelist_edit)
                .setView(layout)
                .setPositiveButton(R.string.whitelist_save, (dialog, which) -> {
                    final String site = input.getText().toString().trim();
                    // Blank or unchanged text sends nothing. An edit passes the new site first and
                    // the old one second.
                    if (!TextUtils.isEmpty(site) && !site.equals(oldSite))
                        sendChange(() -> Gateway.vWalleditUrlInWhitelist(site, oldSite));
                })
                .setNeutralButton(R.string.whitelist_remove, (dialog, which) ->
                        sendChange(() -> Gateway.vWallRemoveUrlFromWhitelist(oldSite) ? HttpURLConnection.HTTP_OK : -1))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A change returns an HTTP status code. The remove call only reports true or false, so it is
     * mapped to 200 or -1 to fit this shape.
     */
    private interface WhitelistChange
    {
        int send();
    }

    //sends one change on a new thread; the list is read again after a success (HTTP 200)
    private void sendChange(final WhitelistChange change)
    {
        new Thread(() -> {
            // The request runs on this worker thread, and its code is handled back on the UI
            // thread.
            final int code = change.send();
            runOnUiThread(() -> {
                if (isFinishing())
                    return;
                // Only 200 counts as success. Any other code, such as 201 or the -1 from a failed
                // remove, shows the error toast, and the list is not reloaded.
                if (code == HttpURLConnection.HTTP_OK)
                    loadWhitelist();
                else
                    Toast.makeText(this, R.string.whitelist_error, Toast.LENGTH_SHORT).show();
            });
        }).start();
    }
}
