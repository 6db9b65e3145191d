/*
 * Runs one RestAPIClient request from onCreateView and shows a blocking progress dialog until its
 * callback. A response counts as good only when it is a JSON object with a true isValid and a
 * hospitalizations field. That array is then stored on the Beneficiary, and show reads it back
 * from there to build rows. Any other response, and the client's failure-with-body callback,
 * funnel into the no-argument failure, which dismisses the dialog and prompts the network error.
 * The isAdded checks stop a late callback from calling getString or getActivity after the fragment
 * is detached.
 */
package com.garnenix.membersapp.userActivities.userHealthActivities.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.interfaces.RestApiClientInt;
import com.garnenix.membersapp.network.RestAPIClient;
import com.garnenix.membersapp.userActivities.userHealthActivities.HealthRows;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The member's hospitalizations: fetched each time the list opens (GET
 * api/health/beneficiary/{id}/hospitalizations, the viewed member in read-only mode), kept on the
 * Beneficiary (service list "hospitalizations") and shown: facility, admission and discharge
 * dates, and the diagnosis; the empty text when there are none, the network error when the
 * request fails.
 */
public class HospitalizationsListFragment extends Fragment {

    public static HospitalizationsListFragment getInstance() {
        return new HospitalizationsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospitalizations_list, container, false);
        final ListView list = view.findViewById(R.id.list_hospitalizations);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        // Shown before the request starts and dismissed on every path of the callback.
        final ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.checking_data), true);
        new RestAPIClient(new RestApiClientInt<JsonElement>() {
            @Override
            public void response(JsonElement body) {
                JsonObject o = body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
                // The checks run in order: a null or non-object body, a missing isValid, a false
                // isValid, or a missing hospitalizations field each fall to failure before later
                // fields are read. getAsJsonArray below still needs the field to be an array.
                if (o == null || !o.has("isValid") || !o.get("isValid").getAsBoolean() || !o.has("hospitalizations")) {
                    failure();
                    return;
                }
                progress.dismiss();
                // Stored before the isAdded check, so the data is kept even when the view is no
                // longer attached.
                User.getInstance().getBeneficiary().setServiceList("hospitalizations", o.getAsJsonArray("hospitalizations"));
                if (isAdded()) {
                    show(list);
                }
            }

            @Override
            public void failure(JsonElement error) {
                // The error body is ignored; both failure forms show the same prompt.
                failure();
            }

            @Override
            public void failure() {
                progress.dismiss();
                if (isAdded()) {
                    UIHelper.promptMessage(null, getString(R.string.error_network), getActivity(), null);
                }
            }
        }, getActivity().getApplicationContext()).getHospitalizations();
        return view;
    }

    private void show(ListView list) {
        List<Map<String, String>> rows = new ArrayList<>();
        // Reads back the list just stored, and each element must be a JSON object. The title is
        // the facility, and the detail formats the admission and discharge dates and the
        // diagnosis. Missing fields become empty strings through HealthRows.str.
        for (JsonElement e : User.getInstance().getBeneficiary().getServiceList("hospitalizations")) {
            JsonObject h = e.getAsJsonObject();
            rows.add(HealthRows.row(HealthRows.str(h, "facilityName"), getString(R.string.hospitalization_detail,
                    UIHelper.maskUtcTime(HealthRows.str(h, "admissionDate")), UIHelper.maskUtcTime(HealthRows.str(h, "dischargeDate")), HealthRows.str(h, "diagnosis"))));
        }
        list.setAdapter(HealthRows.adapter(getContext(), rows));
    }
}
