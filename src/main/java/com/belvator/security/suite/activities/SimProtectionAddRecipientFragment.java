/*
 * Shows the stored SIM-protection recipients and a modal dialog to add or edit one. Loading runs
 * through GetAllRecipientsAsyncTask: it calls onRecipientListLoad on the main thread to show a
 * spinner, fetches from the SimProtectionController singleton in the background, then passes the
 * list to onPostLoad, which builds a new adapter and uses updateViews to switch between the list
 * and the empty-state text. Each successful add or edit reloads the whole list by running the task
 * again. A recipient's type is kept as the EditText's InputType constant, so the radio buttons,
 * the hint, validation and the saved value all follow that one number. The host context must
 * implement OnFragmentInteractionListener, or attaching fails.
 */
package com.belvator.security.suite.activities;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvator.security.suite.R;
import com.belvator.security.suite.adapters.SimProtectionRecipientArrayAdapter;
import com.belvator.security.suite.controller.SimProtectionController;
import com.belvator.security.suite.entities.SimProtectionRecipientItem;
import com.belvator.security.suite.interfaces.ViewUpdateCallBack;
import com.belvator.security.suite.utils.Logger;
import com.belvator.security.suite.utils.StaticUtils;
import com.belvator.security.suite.wizard.RegistrationOperations;
import com.google.android.material.textfield.TextInputLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SimProtectionAddRecipientFragment extends Fragment implements UpdateRecipientList {

    /**
     * Null until the first load finishes, and replaced by a new instance on every onPostLoad;
     * onResume, updateViews and the row-click handler read whichever instance is current.
     */
    SimProtectionRecipientArrayAdapter simProtectionRecipientArrayAdapter;
    private final Logger logger = Logger.withTag("(MSS)" + SimProtectionAddRecipientFragment.class.getSimpleName());
    /**
     * Handle of the most recent load, kept so that getAllRecipients can skip starting a second
     * load while one is still running.
     */
    AsyncTask getAllRecipientsAsyncTask;
    /**
     * Set in onAttach and cleared in onDetach, so it is only non-null while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public SimProtectionAddRecipientFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the adapter reset, onResume does not call notifyDataSetChanged until a load has
        // produced an adapter.
        simProtectionRecipientArrayAdapter = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sim_protection_add_recipient, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching throws at once, with the
        // context's toString in the message.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup waits until this point because initComponents finds its views through getView(),
        // which is null before onCreateView has returned.
        initComponents();
    }

    private void initComponents() {
        if (getView() != null) {
            // The load is started before the listeners are wired; its result arrives later on the
            // main thread through onPostLoad.
            getAllRecipients();
            Button addRecipientButton = getView().findViewById(R.id.sim_protection_add_recipient_btn);
            addRecipientButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing null opens the dialog in add mode.
                    showAddRecipientDialog(null);

                }
            });
            ListView listViewRecipients = getView().findViewById(R.id.listview_recipient);
            listViewRecipients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passing the tapped item opens the dialog in edit mode, filled with that
                    // item's name, contact and type.
                    showAddRecipientDialog(simProtectionRecipientArrayAdapter.getItem(position));
                }
            });
        }

    }

    /**
     * Clears both fields' old errors first, then checks every rule without stopping early, so the
     * user sees every problem at once. The name must be non-empty. In email mode the contact must
     * be non-empty and a valid address; in phone mode it only has to be non-empty. With any other
     * input type, only the name is checked.
     */
    private boolean validateForm(EditText editTextRecipientName, TextInputLayout textInputLayoutRecipientName, EditText editTextRecipientPhoneOrMail, TextInputLayout textInputLayoutRecipientPhoneOrMail) {
        final String name = editTextRecipientName.getText().toString();

        final String data = editTextRecipientPhoneOrMail.getText().toString();
        boolean isValid = true;
        textInputLayoutRecipientName.setErrorEnabled(false);
        textInputLayoutRecipientPhoneOrMail.setErrorEnabled(false);

        if (RegistrationOperations.isEmptyField(name)) {
            textInputLayoutRecipientName.setErrorEnabled(true);
            textInputLayoutRecipientName.setError(getString(R.string.please_fill_name));
            isValid = false;
        }
        // The mode is chosen by exact equality with the InputType value that the dialog set, for
        // example TYPE_CLASS_PHONE after the phone radio button is picked.
        if (editTextRecipientPhoneOrMail.getInputType() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {

            if (RegistrationOperations.isEmptyField(data)) {
                textInputLayoutRecipientPhoneOrMail.setErrorEnabled(true);
                textInputLayoutRecipientPhoneOrMail.setError(getString(R.string.please_fill_email));
                isValid = false;
            }

            // The format is checked only when the field is non-empty, so an empty email field
            // shows just the "please fill" message and not both messages.
            if (!RegistrationOperations.isEmptyField(data)) {
                if (!StaticUtils.isValidEmailAddress(data)) {
                    textInputLayoutRecipientPhoneOrMail.setErrorEnabled(true);
                    textInputLayoutRecipientPhoneOrMail.setError(getString(R.string.enter_valid_email));
                    isValid = false;
                }
            }

        } else if (editTextRecipientPhoneOrMail.getInputType() == InputType.TYPE_CLASS_PHONE) {
            if (RegistrationOperations.isEmptyField(data)) {
                textInputLayoutRecipientPhoneOrMail.setErrorEnabled(true);
                textInputLayoutRecipientPhoneOrMail.setError(getString(R.string.please_fill_phone_number));
                isValid = false;
            }
        }
        return isValid;
    }


    private void getAllRecipients() {

        // A new task starts only if there is none yet or the last one is no longer RUNNING. A call
        // made while a load is running is dropped, not queued. THREAD_POOL_EXECUTOR lets the task
        // run alongside other AsyncTasks instead of waiting behind them on the serial executor.
        if (getAllRecipientsAsyncTask == null || getAllRecipientsAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
            // The fragment is handed over as UpdateRecipientList, and the task holds it only
            // through a WeakReference.
            getAllRecipientsAsyncTask = new GetAllRecipientsAsyncTask(SimProtectionAddRecipientFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }


    /**
     * A null item means add mode, which defaults to email. A non-null item means edit mode, which
     * is prefilled and keeps the item's _id when saving. The dialog cannot be cancelled, so the
     * back key and outside touches do not close it; it closes only through Cancel or a successful
     * save.
     */
    private void showAddRecipientDialog(final SimProtectionRecipientItem simProtectionRecipientItemToEdit) {
        final boolean isEdit = simProtectionRecipientItemToEdit != null;
        if (getActivity() != null && getView() != null) {
            final Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.sim_protection_add_recipient_dialog);
            dialog.setCancelable(false);


            // getWindow() can be null, so the transparent background and centred placement are
            // applied only when a window exists.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                Window window = dialog.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();

                wlp.gravity = Gravity.CENTER;


                window.setAttributes(wlp);
            }

            dialog.show();

            final EditText editTextRecipientPhoneOrMail = dialog.findViewById(R.id.editTexSimProtectionEmailOrNumber);
            RadioGroup radioGroup = dialog.findViewById(R.id.radioGroupCheckbox);
            RadioButton radioButtonEmail = dialog.findViewById(R.id.radiobtnEmail);
            RadioButton radioButtonPhoneNumber = dialog.findViewById(R.id.radiobtnPhoneNumber);
            final TextInputLayout textInputLayoutRecipientEmailOrNumber = dialog.findViewById(R.id.texInputSimProtectionEmailOrNumber);




            final EditText editTextRecipientName = dialog.findViewById(R.id.textEditTextSimProtectionRecipientName);
            final TextInputLayout textInputLayoutRecipientName = dialog.findViewById(R.id.textInputSimProtectionRecipientName);

            Button addButton = dialog.findViewById(R.id.btn_add_recipient);

            // In edit mode the stored InputType selects the matching hint, input type and radio
            // button. If the stored type matches neither constant, those stay as the layout
            // defines them.
            if (isEdit) {

                editTextRecipientName.setText(simProtectionRecipientItemToEdit.getRecipientName());
                editTextRecipientPhoneOrMail.setText(simProtectionRecipientItemToEdit.getRecipientPhoneOrMail());

                if (simProtectionRecipientItemToEdit.getRecipientType() == InputType.TYPE_CLASS_PHONE) {
                    editTextRecipientPhoneOrMail.setHint(R.string.sim_protection_number);
                    editTextRecipientPhoneOrMail.setInputType(InputType.TYPE_CLASS_PHONE);
                    radioButtonPhoneNumber.setChecked(true);
                }

                if (simProtectionRecipientItemToEdit.getRecipientType() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                    editTextRecipientPhoneOrMail.setHint(R.string.pref_email);
                    editTextRecipientPhoneOrMail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    radioButtonEmail.setChecked(true);
                }

            } else {
                // In add mode the code sets no radio button, so the group shows whatever state the
                // layout gives it, while the field starts in email mode.
                editTextRecipientPhoneOrMail.setHint(R.string.pref_email);
                editTextRecipientPhoneOrMail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }




            // Changing the radio button swaps the hint and the input type. Because validateForm
            // and the save both read getInputType(), this choice decides both the validation rules
            // and the stored type. Text already typed stays in the field.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    if (checkedId == R.id.radiobtnEmail) {
                        editTextRecipientPhoneOrMail.setHint(R.string.pref_email);
                        editTextRecipientPhoneOrMail.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    }
                    if (checkedId == R.id.radiobtnPhoneNumber) {
                        editTextRecipientPhoneOrMail.setHint(R.string.sim_protection_number);
                        editTextRecipientPhoneOrMail.setInputType(InputType.TYPE_CLASS_PHONE);
                    }



                }
            });


            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The getView() check stops a save once the fragment's view is gone. Invalid
                    // input leaves the dialog open with the field errors shown.
                    if (getView() != null && validateForm(editTextRecipientName, textInputLayoutRecipientName, editTextRecipientPhoneOrMail, textInputLayoutRecipientEmailOrNumber)) {
                        final SimProtectionRecipientItem simProtectionRecipientItem = new SimProtectionRecipientItem();
                        simProtectionRecipientItem.setRecipientName(editTextRecipientName.getText().toString());
                        simProtectionRecipientItem.setRecipientPhoneOrMail(editTextRecipientPhoneOrMail.getText().toString());
                        // The type is saved as the InputType constant, the same value that edit
                        // mode compares against when the dialog is reopened.
                        simProtectionRecipientItem.setRecipientType(editTextRecipientPhoneOrMail.getInputType());


                        if (isEdit) {
                            // Copying the original _id lets the controller update that existing
                            // record. The update's outcome is not checked before the list reloads
                            // and the dialog closes.
                            simProtectionRecipientItem.set_id(simProtectionRecipientItemToEdit.get_id());
                            SimProtectionController.getInstance().updateSimRecipientItem(simProtectionRecipientItem);
                            logger.log("recipient " + simProtectionRecipientItem.getRecipientName() + " edited");
                            getAllRecipients();
                            dialog.dismiss();


                        } else {
                            // A false result means the controller rejected the recipient as
                            // already existing; a toast then reports this and the dialog stays
                            // open so the entry can be changed.
                            if (SimProtectionController.getInstance().addSimProtectItem(simProtectionRecipientItem)) {
                                logger.log("recipient " + simProtectionRecipientItem.getRecipientName() + " added");
                                getAllRecipients();
                                dialog.dismiss();

                            } else {

                                Toast.makeText(getContext(), getString(R.string.sim_protection_recipient_exists), Toast.LENGTH_LONG).show();


                            }
                        }


                    }
                }
            });

            Button btnCancel = dialog.findViewById(R.id.btn_cancel_popup_recipient);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }


    /**
     * Runs on the main thread from the task's onPreExecute. It shows the spinner, makes the list
     * INVISIBLE (it keeps its space) and makes the empty text GONE (it takes no space), so neither
     * appears while loading.
     */
    @Override
    public void onRecipientListLoad() {
        if (getView() != null) {
            ProgressBar progressBar = getView().findViewById(R.id.progressBar_recipients_list);
            progressBar.setVisibility(View.VISIBLE);
            ListView listViewRecipients = getView().findViewById(R.id.listview_recipient);
            TextView textViewNoRecipients = getView().findViewById(R.id.text_view_no_recipients);
            listViewRecipients.setVisibility(View.INVISIBLE);
            textViewNoRecipients.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        // On returning to the screen, the current adapter redraws its rows; before the first load
        // there is no adapter to notify.
        if (simProtectionRecipientArrayAdapter != null) {
            simProtectionRecipientArrayAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Every load replaces the adapter with a new one built on the fetched list instead of changing
     * the old one. The callback handed to the adapter calls updateViews whenever the adapter
     * invokes it, so the choice between the list and the empty text is checked again. The adapter
     * is built only while an activity is available to act as its context.
     */
    @Override
    public void onPostLoad(ArrayList<SimProtectionRecipientItem> simProtectionRecipientItems) {
        if (getView() != null) {
            ProgressBar progressBar = getView().findViewById(R.id.progressBar_recipients_list);
            progressBar.setVisibility(View.GONE);
            final ListView listViewRecipients = getView().findViewById(R.id.listview_recipient);


            if (getActivity() != null) {
                final ViewUpdateCallBack viewUpdateCallBack = new ViewUpdateCallBack<SimProtectionRecipientItem>() {
                    @Override
                    public void onClick(SimProtectionRecipientItem simProtectionRecipientItem) {
                        updateViews();

                    }

                };
                simProtectionRecipientArrayAdapter = new SimProtectionRecipientArrayAdapter(getActivity(), R.layout.sim_protection_add_recipient_row_item, simProtectionRecipientItems, viewUpdateCallBack);
                listViewRecipients.setAdapter(simProtectionRecipientArrayAdapter);
                updateViews();

            }


        }

    }


    /**
     * Chooses the visible view from the adapter's count: with a count above 0 the list is VISIBLE
     * and the "no recipients" text INVISIBLE, and with a count of 0 it is the other way round. For
     * example, if the controller returns an empty list, onPostLoad builds an adapter with a count
     * of 0, and this shows the message.
     */
    private void updateViews() {
        if (getView() != null) {
            final ListView listViewRecipients = getView().findViewById(R.id.listview_recipient);
            TextView textViewNoRecipients = getView().findViewById(R.id.text_view_no_recipients);

            if (simProtectionRecipientArrayAdapter.getCount() > 0) {
                textViewNoRecipients.setVisibility(View.INVISIBLE);
                listViewRecipients.setVisibility(View.VISIBLE);
            } else {
                textViewNoRecipients.setVisibility(View.VISIBLE);
                listViewRecipients.setVisibility(View.INVISIBLE);
            }
        }


    }





    /**
     * The contract that onAttach requires the host context to implement.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(int position);
    }


    /**
     * A static nested class holds no hidden reference to the fragment; its only link is a
     * WeakReference, so a running load does not keep a destroyed fragment in memory.
     */
    public static class GetAllRecipientsAsyncTask extends AsyncTask<Void, Void, ArrayList<SimProtectionRecipientItem>> {
        WeakReference<UpdateRecipientList> updateViewWeakReference;

        GetAllRecipientsAsyncTask(UpdateRecipientList updateView) {
            this.updateViewWeakReference = new WeakReference<UpdateRecipientList>(updateView);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before the background work, so the spinner
            // appears before the fetch starts.
            updateViewWeakReference.get().onRecipientListLoad();
            super.onPreExecute();
        }


        @Override
        protected ArrayList<SimProtectionRecipientItem> doInBackground(Void... params) {
            // Runs on a pool thread, which keeps the controller query off the main thread.
            return SimProtectionController.getInstance().getAllSimRecipients();

        }

        @Override
        protected void onPostExecute(ArrayList<SimProtectionRecipientItem> simProtectionRecipientItems) {
            // Runs on the main thread with the fetched list, unless the fragment is already gone.
            UpdateRecipientList updateView = updateViewWeakReference.get();
            if (updateView != null)
                updateView.onPostLoad(simProtectionRecipientItems);
        }

    }
}
