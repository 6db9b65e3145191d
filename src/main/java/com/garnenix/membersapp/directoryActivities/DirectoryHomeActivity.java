/*
 * Builds the directory home menu and routes its taps. onCreate starts an asynchronous request for
 * the beneficiary's dynamic menu links. Both of its callbacks end in createMenu, which fills the
 * list with fixed entries plus any links tagged for the directory module. A tap dispatches by item
 * id to contact us, to the provider directory opened in a browser, or to the PCP view. The PCP
 * view either uses the stored PCP data or starts an intent-service request whose broadcast reaches
 * pcpReceiver. That receiver is registered only between onResume and onPause.
 */
package com.garnenix.membersapp.directoryActivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garnenix.membersapp.App;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.broadcastReceivers.PcpReceiver;
import com.garnenix.membersapp.common.Beneficiary;
import com.garnenix.membersapp.common.BeneficiaryProduct;
import com.garnenix.membersapp.common.Constants;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMActivity;
import com.garnenix.membersapp.common.MMMIntentService;
import com.garnenix.membersapp.common.MenuItem;
import com.garnenix.membersapp.common.SpinnerDialog;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.common.helpers.UIHelper;
import com.garnenix.membersapp.components.CustomTypefaceSpan;
import com.garnenix.membersapp.components.MenuItemAdapter;
import com.garnenix.membersapp.interfaces.DynamicMenuLinksInterface;
import com.garnenix.membersapp.managers.CaregiverManager;
import com.garnenix.membersapp.model.DynamicMenuLinks;
import com.garnenix.membersapp.model.RequestDynamicMenuLinks;
import com.garnenix.membersapp.model.ResponseDynamicMenuLinks;
import com.garnenix.membersapp.network.RetrofitClientInstance;
import com.garnenix.membersapp.servicesActivities.ContactUsActivity;
import com.garnenix.membersapp.userActivities.userProfileActivities.PcpActivity;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class DirectoryHomeActivity extends MMMActivity implements SpinnerDialog {
    private ProgressDialog progress;
    /**
     * Built with this activity and registered in onResume for the getPCP broadcast action, then
     * unregistered in onPause, so broadcasts sent while the activity is paused do not reach it.
     */
    private PcpReceiver pcpReceiver = new PcpReceiver(this);


    /**
     * Each call creates a new dialog and overwrites the field, so OnProgressDismiss only dismisses
     * the most recent one and must come after at least one show, since progress starts null.
     */
    public void OnProgressShow() {
        progress = new ProgressDialog(this);
        progress.setTitle("");
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.checking_data));
        CustomTypefaceSpan typefaceSpan = new CustomTypefaceSpan("", tf);
        // The span runs from 0 to the full message length, so the custom typeface tf covers the
        // whole text.
        sb.setSpan(typefaceSpan, 0, getString(R.string.checking_data).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        progress.setMessage(sb);
        progress.setIndeterminate(true);
        progress.show();
    }

    public void OnProgressDismiss() {
        progress.dismiss();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_home);

        RequestDynamicMenuLinks request = new RequestDynamicMenuLinks();
        request.BeneficiaryId = Beneficiary.getInstance().getBeneficiaryId();

        Retrofit retrofit = RetrofitClientInstance.getRetrofitUserInstance(getApplicationContext());
        DynamicMenuLinksInterface apiService = retrofit.create(DynamicMenuLinksInterface.class);
        Call<ResponseDynamicMenuLinks> call = apiService.getDynamicMenuLinks(request);
        // The list stays empty until this call completes. A non-2xx response and a transport
        // failure both fall back to createMenu(null), which still shows the fixed entries.
        call.enqueue(new Callback<ResponseDynamicMenuLinks>() {
            @Override
            public void onResponse(Call<ResponseDynamicMenuLinks> call, Response<ResponseDynamicMenuLinks> response) {
                if (response.isSuccessful()) {
                    ResponseDynamicMenuLinks responseDynamicMenu = response.body();
                    DirectoryHomeActivity.this.createMenu(responseDynamicMenu.DynamicMenuLinks);
                } else {
                    DirectoryHomeActivity.this.createMenu(null);
                }
            }

            @Override
            public void onFailure(Call<ResponseDynamicMenuLinks> call, Throwable t) {
                DirectoryHomeActivity.this.createMenu(null);
            }
        });


        /* Analytics Tracking */
        Bundle params = new Bundle();
        App application = ((App) getApplication());
        application.getDefaultTracker().logEvent(Constants.GoogleAnalytics.Directory.Main, params);

        // The benefits plan is requested only while its flag is false. In caregiver read-only mode
        // the member profile id is sent instead of the user's protected beneficiary id.
        Boolean flag = Helper.getPlanBenefitsFlagStatus(getApplicationContext());
        if (false == flag) {

            if (CaregiverManager.getInstance().isInReadOnlyMode()) {
                MMMIntentService.startActionGetBenefitsPlan(getApplicationContext(), CaregiverManager.getInstance().getMemberProfileId());
            } else {
                MMMIntentService.startActionGetBenefitsPlan(getApplicationContext(), User.getInstance().getBeneficiaryProtectedId());
            }


        }


    }

    private void _getPCPView() {
        // The dialog is dismissed right away when PCP data is already flagged. In the else branch
        // it stays showing after the service request starts, and nothing in this method dismisses
        // it.
        OnProgressShow();

        Boolean flag = Helper.getPCPFlagStatus(getApplicationContext());
        if (flag) {
            OnProgressDismiss();

            // Stored PCP data with no associated PCP gets a non-cancelable notice whose OK button
            // only closes it. Otherwise PcpActivity is opened.
            if (Helper.getPcpEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.pcp_no_associated))
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
                // The message view and positive button are looked up after show(), when the
                // dialog's views exist, so the typeface can be applied to them.
                TextView messageView = alert.findViewById(android.R.id.message);
                messageView.setTypeface(tf);

                Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                okButton.setTypeface(tf);
            } else
                startActivity(new Intent(getApplicationContext(), PcpActivity.class));


        } else {

            // Unlike the benefits-plan request in onCreate, this always sends the user's protected
            // beneficiary id, even in caregiver read-only mode.
            MMMIntentService.startActionGetPCP(getApplicationContext(),
                    User.getInstance().getBeneficiaryProtectedId());

        }
    }

    private void _getSpecialistsDirectory() {

        // A missing directory URL or a beneficiary without a product stops here with the generic
        // error, and no analytics event is logged.
        String url = Helper.getProvidersDirectoryUrl(this);
        BeneficiaryProduct product = User.getInstance().getBeneficiary().getProduct();
        if (url == null || product == null) {

            UIHelper.showGenericErrorMessage(this);
            return;
        }
        addFirebaseAnalitycsEvent(Constants.GoogleAnalytics.Directory.ProvidersList);
        // String.replace swaps every occurrence, and placeholder matching is case-sensitive. For
        // example, with line of business 3 and language "en",
        // "…?lob=<idLineOfBusiness>&lang=<Idioma>" becomes "…?lob=3&lang=en".
        String parsedUrl = url
                .replace("<idLineOfBusiness>", String.valueOf(product.getLineOfBusinessId()))
                .replace("<idHealthPlan>", String.valueOf(product.getLineOfBusinessHealthPlanId()))
                .replace("<IdProduct>", String.valueOf(product.getProductId()))
                .replace("<Idioma>", Helper.getCurrentLocale(getApplicationContext()).getLanguage());

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(parsedUrl));
        startActivity(browserIntent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(pcpReceiver, new IntentFilter("com.garnenix.membersapp.common.MMMIntentService.getPCP"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(pcpReceiver);
    }

    /**
     * Items are added in a fixed order: PCP (members only), directory, then the server links whose
     * available modules include the directory module, and contact us last. A null list simply
     * skips the server links.
     */
    public void createMenu(ArrayList<DynamicMenuLinks> dynamic) {


        final ListView menuList = this.findViewById(R.id.list_menu_directory_home);

        ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();

        if (User.getInstance().isMember()) {
            MenuItem pcpItem = new MenuItem(
                    "menu_directory_pcp", this.getResources().getString(R.string.menu_directory_pcp));
            menuItems.add(pcpItem);
        }

        MenuItem directoryItem = new MenuItem(
                "menu_directory_directory", getResources().getString(R.string.menu_directory_directory));
        menuItems.add(directoryItem);

        if (dynamic != null) {
            for (DynamicMenuLinks menuLink : dynamic) {

                if (menuLink.getAvailableModules().contains(Constants.DynamicMenuLinks.Directory)) {
                    MenuItem item = new MenuItem();

                    item.setId(menuLink.getId());
                    // The label always comes from the Spanish title. Only the displayed HTML text
                    // and the redirect URL switch to English, and only when the current language
                    // is "en" (any case); every other language gets the Spanish fields.
                    item.setLabel(String.valueOf(Html.fromHtml(menuLink.getTitleEs())));
                    if (Helper.getCurrentLanguage(this).equalsIgnoreCase("en")) {
                        item.setHtmlText((Spannable) Html.fromHtml(menuLink.getTitleEn()));
                        item.setRedirectURL(menuLink.getRedirectUrlEn());

                    } else {
                        item.setHtmlText((Spannable) Html.fromHtml(menuLink.getTitleEs()));
                        item.setRedirectURL(menuLink.getRedirectUrlEs());

                    }
                    menuItems.add(item);
                }
            }
        }


        MenuItem contactUsItem = new MenuItem(
                "menu_directory_contact_us", this.getResources().getString(R.string.menu_directory_contact_us));
        menuItems.add(contactUsItem);

        final MenuItemAdapter adapter = new MenuItemAdapter(this, menuItems);
        menuList.setAdapter(adapter);
        menuList.setClickable(true);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The id checks are not exclusive. A server link whose id equals a fixed id would
                // run that fixed action and also its own redirect. A null or empty redirect URL
                // opens no browser.
                MenuItem mi = (MenuItem) menuList.getItemAtPosition(position);

                if (mi.getId().compareTo("menu_directory_contact_us") == 0) {

                    Intent intent = new Intent(getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent);
                }

                if (mi.getId().compareTo("menu_directory_directory") == 0) {
                    DirectoryHomeActivity.this._getSpecialistsDirectory();
                }


                if (mi.getId().compareTo("menu_directory_pcp") == 0) {
                    DirectoryHomeActivity.this._getPCPView();
                }

                if (mi.getRedirectURL() != null && !mi.getRedirectURL().isEmpty()) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mi.getRedirectURL()));
                    startActivity(browserIntent);

                }

            }
        });
    }


}
