package com.garnenix.membersapp.userActivities.userHealthActivities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.userActivities.userHealthActivities.HealthRows;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The member's hospitalizations held on the Beneficiary (service list "hospitalizations"):
 * facility, admission and discharge dates, and the diagnosis; the empty text when there are none.
 */
public class HospitalizationsListFragment extends Fragment {

    public static HospitalizationsListFragment getInstance() {
        return new HospitalizationsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hospitalizations_list, container, false);
        List<Map<String, String>> rows = new ArrayList<>();
        JsonArray hospitalizations = User.getInstance().getBeneficiary().getServiceList("hospitalizations");
        if (hospitalizations != null) {
            for (JsonElement e : hospitalizations) {
                JsonObject h = e.getAsJsonObject();
                rows.add(HealthRows.row(HealthRows.str(h, "facilityName"), getString(R.string.hospitalization_detail,
                        UIHelper.maskUtcTime(HealthRows.str(h, "admissionDate")), UIHelper.maskUtcTime(HealthRows.str(h, "dischargeDate")), HealthRows.str(h, "diagnosis"))));
            }
        }
        ListView list = (ListView) view.findViewById(R.id.list_hospitalizations);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        list.setAdapter(HealthRows.adapter(getContext(), rows));
        return view;
    }
}
