/*
 * Lists a member's past orders from an OTCHistory, or shows a message when there are none, and
 * opens OTCOrderDetailFragment for a tapped order. onCreate restores the history from the
 * arguments Bundle, and onViewCreated sets the action bar title and builds the list. The title,
 * the empty-list message and the adapter's flag all depend on whether
 * OTCMainActivity.selectedCatalog is the OTC catalog. A tap replaces the content frame with the
 * detail fragment and adds that transaction to the back stack.
 */
package com.garnenix.membersapp.otc.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.components.OTCOrdersAdapter;
import com.garnenix.membersapp.model.OTCHistory;
import com.garnenix.membersapp.model.OTCOrder;
import com.garnenix.membersapp.otc.OTCMainActivity;

import java.util.List;

public class OTCOrdersFragment extends Fragment {

    private LinearLayoutManager mLayoutManager;
    private OTCOrdersAdapter.ItemClickListener mClickListener;
    RecyclerView otcOrdersRecyclerView;
    private TextView noOrdersTextView;
    private OTCHistory otcHistory;

    /**
     * The history is kept in the instance field via the setter and in the arguments Bundle, from
     * which onCreate restores it when the fragment is recreated.
     */
    public static OTCOrdersFragment getInstance(OTCHistory otcHistory) {
        OTCOrdersFragment fragment = new OTCOrdersFragment();
        Bundle args = new Bundle();
        fragment.setOTCHistory(otcHistory);
        args.putSerializable("otcHistory", otcHistory);
        fragment.setArguments(args);
        return fragment;
    }

    private void setOTCHistory(OTCHistory otcHistory) {
        this.otcHistory = otcHistory;
    }

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Overwrites the value set by getInstance with the Bundle copy, so a fragment recreated by
        // the system gets its history back the same way.
        setOTCHistory((OTCHistory) args.getSerializable("otcHistory"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The static catalog selection is read each time the view is created, so the title matches
        // whichever catalog is current at that moment.
        boolean isOTC = OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG;
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(isOTC ? R.string.my_otc_orders : R.string.my_a_tu_mesa_orders);

        View v = getView();

        otcOrdersRecyclerView = v.findViewById(R.id.orderListRecyclerView);
        noOrdersTextView = v.findViewById(R.id.tv_no_orders);
        List<OTCOrder> otcOrders = otcHistory.getOrders();

        // Both a null list and an empty one take the no-orders branch, so the adapter is only
        // built when there is at least one row.
        if(otcOrders != null && otcOrders.size() > 0) {
            otcOrdersRecyclerView.setVisibility(View.VISIBLE);
            noOrdersTextView.setVisibility(View.GONE);
            mLayoutManager = new LinearLayoutManager(getActivity());
            otcOrdersRecyclerView.setLayoutManager(mLayoutManager);
            otcOrdersRecyclerView.setHasFixedSize(true);
            otcOrdersRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
            // The adapter gets the same list the click handler indexes below, so a row position
            // maps directly to its order.
            OTCOrdersAdapter ordersAdapter = new OTCOrdersAdapter(getActivity(), otcHistory.getOrders(), OTCMainActivity.selectedCatalog == OTCMainActivity.MembersCatalogs.OTC_CATALOG);
            ordersAdapter.setClickListener(new OTCOrdersAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    ((MMMActivity)getActivity()).addFirebaseAnalitycsEvent("otc_order_details");
                    // Uses the activity's fragment manager, so the detail fragment replaces this
                    // one in the activity's shared content frame.
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                    ft.replace(R.id.content_frame, OTCOrderDetailFragment.getInstance(otcHistory.getOrders().get(position)));
                    // Putting the transaction on the back stack lets the detail screen's menu
                    // handler pop back to this list instead of finishing the activity.
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
            otcOrdersRecyclerView.setAdapter(ordersAdapter);
        } else {
            otcOrdersRecyclerView.setVisibility(View.GONE);
            noOrdersTextView.setVisibility(View.VISIBLE);

            // The empty-list message follows the same catalog test as the title, so both texts
            // always match.
            int noOrdersTextId = isOTC ? R.string.no_orders_found : R.string.a_tu_mesa_no_orders_found;
            noOrdersTextView.setText(getString(noOrdersTextId));
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_otc_orders, container, false);
    }
}
