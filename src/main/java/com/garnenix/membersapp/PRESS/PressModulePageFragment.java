/*
 * Builds one page of a PRESS questionnaire from its arguments alone. Index -1 gives the welcome or
 * assessment page; any other index gives a question, with its options as radio buttons created at
 * runtime. Each page reads shared state from the host activity, which must implement
 * PressModuleAdapterPagerDelegate: whether the questionnaire was answered on the server, the
 * stored answer, and whether this is the last page. A choice is reported by storing it and asking
 * the host to move on. Only the last question page of an unanswered questionnaire shows the submit
 * button.
 */
package com.garnenix.membersapp.PRESS;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnenix.membersapp.R;
import com.garnenix.membersapp.common.utils.JsonUtils;
import com.garnenix.membersapp.model.PRESS.PressQuestion;

/**
 * One page of PressModuleAdapter: the welcome page (index -1) or one question with its options.
 * The page talks to its host activity through PressModuleAdapterPagerDelegate.
 */
public class PressModulePageFragment extends Fragment {

    /**
     * Argument keys. The page keeps no other state, so a recreated page rebuilds itself from these
     * and the delegate.
     */
    private static final String ARG_INDEX = "index";
    private static final String ARG_NAME = "name";
    private static final String ARG_ASSESSMENT = "assessment";
    private static final String ARG_QUESTION = "question";

    public static PressModulePageFragment newWelcomePage(String name, String assessment) {
        Bundle args = new Bundle();
        // -1 marks the welcome page; question pages hold indexes from 0.
        args.putInt(ARG_INDEX, -1);
        args.putString(ARG_NAME, name);
        args.putString(ARG_ASSESSMENT, assessment);
        PressModulePageFragment page = new PressModulePageFragment();
        page.setArguments(args);
        return page;
    }

    public static PressModulePageFragment newQuestionPage(int questionIndex, PressQuestion question) {
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, questionIndex);
        // Kept as JSON so the page can be rebuilt from its arguments alone.
        args.putString(ARG_QUESTION, JsonUtils.getGsonInstance().toJson(question));
        PressModulePageFragment page = new PressModulePageFragment();
        page.setArguments(args);
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_press_page, container, false);
        TextView title = view.findViewById(R.id.tv_press_page_title);
        TextView text = view.findViewById(R.id.tv_press_page_text);
        RadioGroup options = view.findViewById(R.id.rg_press_options);
        Button submit = view.findViewById(R.id.btn_press_submit);
        // Throws ClassCastException if the host activity does not implement
        // PressModuleAdapterPagerDelegate.
        final PressModuleAdapterPagerDelegate delegate = (PressModuleAdapterPagerDelegate) requireActivity();
        final int index = requireArguments().getInt(ARG_INDEX);
        boolean answered = delegate.questionnaireAnsweredFromServer();

        if (index < 0) {
            String assessment = requireArguments().getString(ARG_ASSESSMENT);
            title.setText(requireArguments().getString(ARG_NAME));
            // Once the questionnaire is answered on the server, the welcome page shows the
            // assessment it was given; otherwise it shows the scroll instructions.
            text.setText(answered ? getString(R.string.press_module_assessment, assessment) : getString(R.string.press_module_scroll_instructions_cover));
            options.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            return view;
        }

        PressQuestion question = JsonUtils.getGsonInstance().fromJson(requireArguments().getString(ARG_QUESTION), PressQuestion.class);
        boolean last = delegate.isLastPage(index);
        title.setText(question.Text);
        text.setText(last ? R.string.press_module_scroll_instructions_last : R.string.press_module_scroll_instructions);

        // Pre-selected before the listener is set, so a stored answer is not reported again.
        Pair<Integer, Boolean> stored = delegate.getMultipleSelectionAnswerForIfAny(index);
        // Options are disabled when the whole questionnaire was answered on the server or this
        // answer came from it; an answer chosen locally can still be changed.
        boolean locked = answered || Boolean.TRUE.equals(stored.second);
        if (question.Options != null) {
            for (PressQuestion.Option option : question.Options) {
                // generateViewId gives each button a unique id so the RadioGroup can track the
                // checked one; the option id is carried in the tag and read back on selection.
                RadioButton button = new RadioButton(getContext());
                button.setId(View.generateViewId());
                button.setTag(option.QuestionOptionId);
                button.setText(option.Text);
                button.setEnabled(!locked);
                options.addView(button);
                // Checked after addView so the group records it as its checked button. With no
                // stored answer (first is null), every option starts unchecked.
                button.setChecked(stored.first != null && stored.first == option.QuestionOptionId);
            }
        }
        options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton button = group.findViewById(checkedId);
                // The listener also fires with -1 when the group is cleared; the null and
                // isChecked checks skip that call.
                if (button != null && button.isChecked()) {
                    delegate.onMultipleOptionsQuestionAnswered(index, (Integer) button.getTag());
                    delegate.goToNextQuestionPageFrom(index);
                }
            }
        });

        submit.setVisibility(last && !answered ? View.VISIBLE : View.GONE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onSubmitQuestionnaireBtnClicked();
            }
        });
        return view;
    }
}
