/*
 * Renders the dashboard cards from a list of HomeMenuItem and routes taps on them. Binding picks
 * each card's icon by item id: known ids get a bundled image, and any other id loads its imageUrl
 * through Picasso, falling back to a placeholder. The health and messages cards show a badge from
 * static counts on HomeActivity, read only when the card is bound, so a changed count appears only
 * after the adapter is notified. A tap switches on the same ids to start an activity, set the OTC
 * catalog, or fire a messages, events or members request. Other ids open their redirect URL and
 * log an event.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.FeaturesConstants;
import com.garnenix.membersapp.HomeActivity;
import com.garnenix.membersapp.PRESS.PRESSMainActivity;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.HomeMenuItem;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.directoryActivities.DirectoryHomeActivity;
import com.garnenix.membersapp.managers.MessagesManager;
import com.garnenix.membersapp.otc.OTCMainActivity;
import com.garnenix.membersapp.rewardsActivities.RewardsHomeActivity;
import com.garnenix.membersapp.servicesActivities.ServicesHomeActivity;
import com.garnenix.membersapp.userActivities.userHealthActivities.HealthActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.CaregiverGuideActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.ProfileActivity;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Custom Adapter for Dashboard - renders cards
 */
public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {

    /**
     * Read on click by ViewHolder, an inner class, so each holder uses its own adapter's; nothing
     * static keeps the activity once it is gone.
     */
    private Context context;
    /**
     * Held by reference, not copied; a caller that changes the list must notify the adapter for
     * the cards to update.
     */
    private List<HomeMenuItem> mDataSet;

    public HomeAdapter(List<HomeMenuItem> dataSet, Context ctx) {
        mDataSet = dataSet;
        context = ctx;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached; RecyclerView adds it
        // itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.tv_title.setText(mDataSet.get(position).getTitle());
        // Hidden on every bind because holders are recycled; only the health and messages cases
        // can show it again, so a badge never carries over from another card.
        holder.tv_badgeMessageText.setVisibility(View.GONE);
        // A URL icon still loading for the card this holder showed before must not overwrite this one.
        Picasso.get().cancelRequest(holder.iv_icon);

        // Ids match exactly and are case sensitive, and onClick switches on the same strings; a
        // new card id needs a case in both places.
        switch (mDataSet.get(position).getId()) {
            case "aTuMesa":
                holder.iv_icon.setImageResource(R.mipmap.mmm_a_tu_mesa);
                break;
            case "press":
                holder.iv_icon.setImageResource(R.drawable.press);
                break;
            case "otc":
                holder.iv_icon.setImageResource(R.drawable.otc_cart);
                break;
            case "profile":
                // A null gender or any value other than "F" gives the male profile icon.
                if (User.getInstance().getGenderShortName() != null && User.getInstance().getGenderShortName().equals("F")) {
                    holder.iv_icon.setImageResource(R.mipmap.perfil);
                }
                else {
                    holder.iv_icon.setImageResource(R.mipmap.perfil_hombre);
                }
                break;
            case "directory":
                holder.iv_icon.setImageResource(R.mipmap.contactos);
                break;
            case "health":
                holder.iv_icon.setImageResource(R.mipmap.salud);

                // The badge needs both feature ViewPreventiveCareMeasures and at least one uncompleted preventive care;
                // a count of 0 leaves it hidden.
                if (User.hasFeature(FeaturesConstants.ViewPreventiveCareMeasures) && HomeActivity.uncompletedPreventiveCareCount > 0) {
                    // For example a count of 3 shows the badge text "3".
                    String preventiveCaresCount = String.valueOf(HomeActivity.uncompletedPreventiveCareCount);

                    holder.tv_badgeMessageText.setVisibility(View.VISIBLE);
                    holder.tv_badgeMessageText.setText(preventiveCaresCount);
                }
                break;
            case "services":
                holder.iv_icon.setImageResource(R.mipmap.servicios);
                break;
            case "rewards":
                holder.iv_icon.setImageResource(R.mipmap.recompensas);
                break;
            case "caregivers_guides":
                holder.iv_icon.setImageResource(R.mipmap.guias);
                break;
            case "calendar":
                holder.iv_icon.setImageResource(R.mipmap.calendario);
                break;
            case "messages":
                // Unlike health, no feature check applies: 5 unread shows "5", and 0 leaves the
                // badge hidden.
                if (HomeActivity.unreadMessagesCount > 0) {
                    String unreadMessagesCount = String.valueOf(HomeActivity.unreadMessagesCount);

                    holder.tv_badgeMessageText.setVisibility(View.VISIBLE);
                    holder.tv_badgeMessageText.setText(unreadMessagesCount);
                }

                holder.iv_icon.setImageResource(R.mipmap.mensajes);
                break;
            // Both ids share one icon, but only member_under_my_care has a click case;
            // my_Affiliate falls to the default click and acts only if it has a redirect URL.
            case "member_under_my_care":
            case "my_Affiliate":
                holder.iv_icon.setImageResource(R.mipmap.afiliados);
                break;
            default:

                // A non-empty URL loads the remote image, showing the placeholder until it
                // arrives; a null or empty URL loads the placeholder itself.
                if (mDataSet.get(position).getImageUrl() != null && !mDataSet.get(position).getImageUrl().isEmpty()) {
                    Picasso.get().load(mDataSet.get(position).getImageUrl())
                            .placeholder(R.mipmap.ic_placeholder)
                            .into((holder.iv_icon));
                } else {
                    Picasso.get().load(R.mipmap.ic_placeholder)
                            .placeholder(R.mipmap.ic_placeholder)
                            .into((holder.iv_icon));
                }

                break;

        }
    }

    //return the size of the dataset
    @Override
    public int getItemCount() {
        // One card per list element.
        return mDataSet.size();
    }

    /**
     * Not static, so each holder reads its own adapter's mDataSet and context when clicked.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView tv_title;
        private final ImageView iv_icon;
        private final TextView tv_badgeMessageText;

        ViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.tv_title);
            iv_icon = view.findViewById(R.id.iv_icon);
            tv_badgeMessageText = view.findViewById(R.id.badgeMessageText);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, so the click acts on whichever item now
            // sits there.
            HomeMenuItem entity = mDataSet.get(getAdapterPosition());
            Intent intent;
            Bundle params;

            switch (entity.getId()) {
                case "aTuMesa":
                    intent = new Intent(context, OTCMainActivity.class);
                    // The catalog is a static field on OTCMainActivity set just before the start;
                    // aTuMesa and otc open the same activity and differ only in this value.
                    OTCMainActivity.selectedCatalog = OTCMainActivity.MembersCatalogs.ATM_CATALOG;
                    context.startActivity(intent);
                    break;
                case "press":
                    intent = new Intent(context, PRESSMainActivity.class);
                    context.startActivity(intent);
                    break;
                case "otc":
                    intent = new Intent(context, OTCMainActivity.class);
                    OTCMainActivity.selectedCatalog = OTCMainActivity.MembersCatalogs.OTC_CATALOG;
                    context.startActivity(intent);
                    break;
                case "profile":
                    intent = new Intent(context, ProfileActivity.class);
                    context.startActivity(intent);
                    break;
                case "directory":
                    intent = new Intent(context, DirectoryHomeActivity.class);
                    context.startActivity(intent);
                    break;
                case "health":
                    intent = new Intent(context, HealthActivity.class);
                    context.startActivity(intent);
                    break;
                case "rewards":
                    intent = new Intent(context, RewardsHomeActivity.class);
                    context.startActivity(intent);
                    break;
                case "messages":
                    // Only requests the first page of messages through the application context; no
                    // activity is started here.
                    MessagesManager.getInstance(context.getApplicationContext()).getFirstPage();
                    break;
                case "services":
                    intent = new Intent(context, ServicesHomeActivity.class);
                    context.startActivity(intent);
                    break;
                case "caregivers_guides":
                    intent = new Intent(context, CaregiverGuideActivity.class);
                    context.startActivity(intent);
                    break;
                case "calendar":
                    // The two strings that Helper.getMonthEdge returns for the current time are
                    // passed as the start and end of the events request.
                    Date now = Calendar.getInstance().getTime();
                    String[] edges = Helper.getMonthEdge(now);
                    MMMIntentService.startActionGetEventsList(context, edges[0], edges[1]);
                    break;
                case "member_under_my_care":
                    MMMIntentService.startActionGetMyMembers(context);
                    break;
                default:
                    // Ids with no case act only with a non-empty redirect URL; it is opened with
                    // ACTION_VIEW, and startActivity throws ActivityNotFoundException if no app
                    // handles the URI.
                    if (entity.getRedirectURL() != null && !entity.getRedirectURL().isEmpty()) {
                        String redirectURL = entity.getRedirectURL();
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(redirectURL));
                        // An empty Bundle: the logged event carries only the item id as its name,
                        // and it is logged before the URL is opened.
                        params = new Bundle();
                        ((App) context.getApplicationContext()).getDefaultTracker().logEvent(entity.getId(), params);

                        context.startActivity(intent);
                    }

                    break;
            }
        }
    }
}
