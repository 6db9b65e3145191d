/*
 * Adapts PRESSActivity's own click callback to the one PRESSModulesAdapter expects, so both
 * screens share the same rows and binding.
 */
package com.garnenix.membersapp.PRESS;

import com.garnenix.membersapp.model.PRESS.Questionnaire;

import java.util.List;

/**
 * PRESSModulesAdapter for the older PRESSActivity, which has its own callback type.
 */
public class PRESSAdapter extends PRESSModulesAdapter {

    public PRESSAdapter(List<Questionnaire> questionnaires, final PRESSActivity.PRESSActivityOnClick onClick) {
        // Each tap is forwarded unchanged to the caller's callback.
        super(questionnaires, new PRESSModulesActivity.PRESSActivityOnClick() {
            @Override
            public void onPressModuleClick(Questionnaire model) {
                onClick.onPressModuleClick(model);
            }
        });
    }
}
