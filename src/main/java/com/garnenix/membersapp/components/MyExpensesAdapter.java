/*
 * Shows the user's product benefits as a list of donut-chart cards, each with its limit and the
 * amount used. The constructor filters the incoming benefits once, by availability and by the
 * features the user holds. onBindViewHolder turns each kept benefit's max and available balances
 * into a whole-number percentage used. It then fills the texts, either from amounts formatted here
 * for the "moop" key or from strings the benefit already carries. mDataSet and the decim formatter
 * are shared by all bindings.
 */
package com.garnenix.membersapp.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.base.Strings;
import com.garnenix.membersapp.FeaturesConstants;
import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.Helper;
import com.garnenix.membersapp.common.MMMDonutChart;
import com.garnenix.membersapp.common.ProductBenefit;
import com.garnenix.membersapp.common.User;
import com.garnenix.membersapp.model.UserSettingsModels.ProductBalancesFormat;
import com.garnenix.membersapp.model.UserSettingsModels.ProductFormat;
import com.numetriclabz.numandroidcharts.ChartData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import java9.util.stream.Collectors;
import java9.util.stream.StreamSupport;

public class MyExpensesAdapter extends RecyclerView.Adapter<MyExpensesAdapter.ViewHolder> {

    /**
     * Holds only the benefits kept by the constructor; it is not changed afterwards, so
     * getItemCount and onBindViewHolder always see the same list.
     */
    private List<ProductBenefit> mDataSet;
    /**
     * US symbols make the "#,##0.00" pattern print a comma for grouping and a dot for decimals on
     * any device locale: 1234.5 gives "1,234.50".
     */
    private DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
    private DecimalFormat decim = new DecimalFormat("#,##0.00", symbols);

    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tv_title;
        private final TextView donut_percent;
        private final TextView tv_annual_limit;
        private final TextView limit_value;
        private final TextView tv_my_expenses;
        private final TextView my_expenses_value;
        private final MMMDonutChart donut;

        ViewHolder(View v) {
            super(v);
            tv_title = v.findViewById(R.id.tv_title);
            donut_percent = v.findViewById(R.id.donut_percent);
            tv_annual_limit = v.findViewById(R.id.tv_annual_limit);
            limit_value = v.findViewById(R.id.limit_value);
            tv_my_expenses = v.findViewById(R.id.tv_my_expenses);
            my_expenses_value = v.findViewById(R.id.my_expenses_value);
            donut = v.findViewById(R.id.donut_chart);
            // The colors are set once per holder, when the view is created, rather than on every
            // bind.
            donut.setColors(new int[]{R.color.colorPrimary, R.color.colorAccent});
        }
    }

    /**
     * A benefit is kept only if it is available and either has the key "moop" while the user has
     * ViewExpensesMOOP, or has a product format for its key whose feature the user holds. Input
     * order is kept, and the context is used only to read the product formats.
     */
    public MyExpensesAdapter(Context context, List<ProductBenefit> myDataSet) {
        List<ProductBenefit> benefitsToShow = new ArrayList<>();
        ProductBalancesFormat productBalancesFormat = Helper.getProductBalancesFormat(context);
        for (ProductBenefit productBenefit : myDataSet) {
            // This compares the key "moop" case-sensitively, while the format match below ignores
            // case.
            if (User.hasFeature(FeaturesConstants.ViewExpensesMOOP) && productBenefit.getProductBenefitKey().equals("moop") && productBenefit.getProductBenefitAvailable()) {
                benefitsToShow.add(productBenefit);
            }
            // These are the formats whose key equals this benefit's key, ignoring case, and whose
            // feature id the user has. An empty result adds nothing.
            List<ProductFormat> productFormats = StreamSupport.stream(productBalancesFormat.getProductFormats())
                    .filter(p -> p.getProductBenefitKey().equalsIgnoreCase(productBenefit.getProductBenefitKey())
                            && User.hasFeature(p.getFeatureId())).collect(Collectors.toList());
            // The benefit is added once, however many formats match, and not again when the
            // "moop" add above took it.
            for (ProductFormat ignored : productFormats) {
                if (productBenefit.getProductBenefitAvailable() && !benefitsToShow.contains(productBenefit)) {
                    benefitsToShow.add(productBenefit);
                }
            }
        }
        mDataSet = benefitsToShow;
    }

    @Override
    public MyExpensesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_expenses_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry makes the three balances below zero, so the percentage stays 0.
        ProductBenefit productBenefit = mDataSet.get(position);
        BigDecimal maxBalance = mDataSet.get(position) != null ? mDataSet.get(position).getMaxBalance() : BigDecimal.ZERO;
        BigDecimal totalUsed = mDataSet.get(position) != null ? mDataSet.get(position).getAccumulativeBalance() : BigDecimal.ZERO;
        BigDecimal availableBalance = mDataSet.get(position) != null ? mDataSet.get(position).getAvailableBalance() : BigDecimal.ZERO;
        int percentageUsed = 0;
        // The percentage is worked out only when the limit is non-zero, so there is no division by
        // zero; otherwise it stays 0. Example: max 1000.00 and available 666.67 give a diff of
        // 333.33, then 33333.00, then 33.33 after dividing at the dividend's scale, and DOWN
        // truncates that to 33.
        if (maxBalance.compareTo(BigDecimal.ZERO) != 0) {
            BigDecimal diff = maxBalance.subtract(availableBalance);
            BigDecimal percentage = diff.multiply(BigDecimal.valueOf(100));
            percentageUsed = percentage.divide(maxBalance, RoundingMode.DOWN).intValue();
        }
        // For "moop" the centre of the donut shows the percent used; for other keys it shows the
        // benefit's preformatted available balance.
        String availableForDonut, maxForDonut, usedForDonut;
        // Putting the literal first means a null key takes the else branch instead of throwing.
        if ("moop".equals(mDataSet.get(position).getProductBenefitKey())) {
            availableForDonut = percentageUsed + "%";
            maxForDonut = "$" + decim.format(maxBalance);
            usedForDonut = "$" + decim.format(totalUsed);
            holder.tv_title.setText(R.string.copay_expenses);
            holder.tv_annual_limit.setText(R.string.deductible_tracking_activity_limit);
        } else {
            // Null preformatted strings become "", so a missing value shows as blank text.
            availableForDonut = Strings.nullToEmpty(productBenefit.getAvailableBalanceFormatted());
            maxForDonut = Strings.nullToEmpty(productBenefit.getMaxBalanceFormatted());
            usedForDonut = Strings.nullToEmpty(productBenefit.getTotalUsedFormatted());
            holder.tv_title.setText(Strings.nullToEmpty(productBenefit.getProductBenefitLabel()));
            holder.tv_annual_limit.setText(R.string.benefit);
        }

        // draw donut chart
        int chartLeft = 100 - percentageUsed;
        // The remaining share is added first and the used share second, so together they make 100;
        // a recycled chart loses its old sectors first.
        holder.donut.clearSectors();
        // Each sector gets its own ChartData object.
        ChartData data = new ChartData();
        data.setSectorValue(chartLeft);
        holder.donut.addSector(data);
        data = new ChartData();
        data.setSectorValue(percentageUsed);
        holder.donut.addSector(data);

        // update text with values
        holder.limit_value.setText(maxForDonut);
        holder.my_expenses_value.setText(usedForDonut);
        holder.donut_percent.setText(availableForDonut);
        // This label is the same for every row, but it is set on each bind.
        holder.tv_my_expenses.setText(R.string.deductible_tracking_activity_my_expenses);
    }

    @Override
    public int getItemCount() {
        // This is the size of the filtered list, not of the list passed to the constructor.
        return mDataSet.size();
    }
}
