/*
 * Lets the user pick a secret question from a string array, or type their own at index 5, and set
 * an answer; in reset mode it shows the stored question instead and checks the typed answer.
 * onCreateView picks the mode from the extra_reset_lock argument, binds the views with ButterKnife
 * and fills them from AppPreferences. While no hashed answer is stored, onPause saves the draft
 * question id, answer text and custom question. onDoneClick validates the input, then either
 * stores AnswerHasher.hash of the answer and posts ServiceStoppedEvent, or compares hashes and
 * posts ResetEvent on a match.
 */
package com.brivirel.applock.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.applock.R;
import com.brivirel.applock.security.AnswerHasher;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.ResetEvent;
import com.brivirel.applock.event.ServiceStoppedEvent;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.tracking.TrackingManager;

public class SetupSecretQuestionFragment extends Fragment {
    /**
     * Created only in setup mode, which is also the only mode where questionClickListener, its one
     * user, is attached.
     */
    private ArrayAdapter adapter;
    /**
     * The selected position in the question array; it is read from preferences in onCreateView and
     * updated by the picker dialog.
     */
    private int questionIndex;
    /**
     * Set from the "extra_reset_lock" argument; it switches onCreateView, onDoneClick and
     * onDestroy between reset and setup behaviour.
     */
    private boolean resetLock;

    /**
     * The bound fields are public because the view binder assigns them directly.
     */
    @Bind(R.id.container_question)
    public ViewGroup mQuestionContainer;

    @Bind(R.id.tw_question)
    public TextView mQuestionText;

    @Bind(R.id.tw_reset_question)
    public TextView mResetQuestionText;

    @Bind(R.id.input_layout_question)
    public TextInputLayout mQuestionInputContainer;

    @Bind(R.id.input_layout_answer)
    public TextInputLayout mAnswerInputContainer;

    @Bind(R.id.et_answer)
    public EditText mAnswer;

    @Bind(R.id.et_question)
    public EditText mQuestion;

    private View.OnClickListener questionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                    R.style.Theme_AppCompat_Light_Dialog_Alert);
            builder.setTitle(R.string.pref_secret_question);
            // The current questionIndex is preselected, and each pick is written to preferences at
            // once, not only on Done.
            builder.setSingleChoiceItems(adapter, questionIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    questionIndex = which;
                    String question = (String) adapter.getItem(questionIndex);
                    AppPreferences.getInstance().setSecretQuestionId(which);
                    mQuestionText.setText(question);
                    // Index 5 lets the user type an own question.
                    mQuestionInputContainer.setVisibility(which == 5 ?
                            View.VISIBLE : View.GONE);
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(true);
            dialog.show();
        }
    };

    /**
     * Arguments that make onCreateView open in reset mode; without them resetLock stays false.
     */
    public static Bundle createResetArguments() {
        Bundle args = new Bundle();
        args.putBoolean("extra_reset_lock", true);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            resetLock = args.getBoolean("extra_reset_lock", false);
        }

        // Only this fragment's layout is inflated with the dark theme, because the inflater is
        // cloned rather than changed.
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.Theme_AppLock_Dark));
        View view = inflater.inflate(R.layout.fragment_setup_secret_question, container, false);
        // Must run before any bound field is touched below.
        ButterKnife.bind(this, view);

        // Process the toolbar.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);

        mAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing clears the answer error that onDoneClick may have set; the question field
                // below does the same for its own error.
                mAnswerInputContainer.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mQuestion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mQuestionInputContainer.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        String[] questions = getResources().getStringArray(R.array.secret_question);
        AppPreferences preferences = AppPreferences.getInstance();
        if (resetLock) {
            mResetQuestionText.setVisibility(View.VISIBLE);
            int questionId = preferences.getSecretQuestionId(); // Get question index.
            // For example, a stored id of 5 shows the saved custom text, while an id of 2 shows
            // questions[2].
            if (questionId == 5) {
                // Get saved other question.
                mResetQuestionText.setText(preferences.getSecretQuestion());
            } else {
                mResetQuestionText.setText(questions[questionId]); // Get question from resources.
            }
        } else {
            mQuestionContainer.setVisibility(View.VISIBLE);
            mQuestionContainer.setOnClickListener(questionClickListener);

            adapter = new ArrayAdapter<>(getContext(),
                    R.layout.select_dialog_singlechoice_material_custom, questions);
            int questionId = preferences.getSecretQuestionId(); // Get question index.
            // The stored id indexes the same array the adapter wraps.
            String question = (String) adapter.getItem(questionId);
            mQuestionText.setText(question);
            questionIndex = AppPreferences.getInstance().getSecretQuestionId();
            mQuestionInputContainer.setVisibility(
                    questionIndex == 5 ?
                            View.VISIBLE : View.GONE);
            // This holds the plain draft text written by onPause, not the hash checked in reset
            // mode.
            String answer = preferences.getSecretAnswerStr();
            if (!TextUtils.isEmpty(answer)) {
                mAnswer.setText(answer);
            }
            // Get saved other question.
            if (questionIndex == 5) {
                mQuestion.setText(preferences.getSecretQuestion());
            }
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppPreferences preferences = AppPreferences.getInstance();
        // Drafts are saved only while no hashed answer exists; once Done has stored a hash,
        // leaving the screen no longer overwrites these values.
        if (TextUtils.isEmpty(preferences.getSecretAnswer())) {
            preferences.setSecretQuestionId(questionIndex);
            preferences.setSecretAnswerStr(mAnswer.getText().toString());
            preferences.setSecretQuestion(mQuestion.getText().toString());
        }
    }

    @OnClick(R.id.btn_done)
    public void onDoneClick() {
        String answer = mAnswer.getText().toString();
        // Checks run in order: blank custom question, then empty answer. With questionIndex 5, an
        // empty question and the answer "x", only the question error is shown.
        if (questionIndex == 5 &&
                TextUtils.isEmpty(mQuestion.getText().toString())) {
            mQuestionInputContainer.setError(getResources().getString(
                    R.string.question_should_not_empty));
        } else if (!TextUtils.isEmpty(answer)) {
            AppPreferences preferences = AppPreferences.getInstance();
            if (resetLock) {
                // Only hashes are compared; the typed answer is hashed the same way as when it was
                // set.
                if (AnswerHasher.hash(answer).equals(
                        preferences.getSecretAnswer())) {
                    TrackingManager.getInstance().getFacebookLogger()
                            .logEvent("Forgot Screen Confirmed");
                    InstanceHolder.getInstance().post(new ResetEvent());
                } else {
                    mAnswerInputContainer.setError(getResources().getString(
                            R.string.answer_incorrect));
                }
            } else {
                // The question id is already stored when the user picks it, so only the hash and,
                // for index 5, the custom text are written here.
                preferences.setSecretAnswer(
                        AnswerHasher.hash(answer));
                if (questionIndex == 5) {
                    preferences.setSecretQuestion(mQuestion.getText().toString());
                }
                InstanceHolder.getInstance().post(new ServiceStoppedEvent());
            }
        } else {
            mAnswerInputContainer.setError(getResources().getString(
                    R.string.answer_should_not_empty));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs for every destroy of a reset-mode fragment.
        if (resetLock) {
            TrackingManager.getInstance().getFacebookLogger()
                    .logEvent("Forgot Screen Cancelled",
                            "How",
                            "Back");
        }
    }
}
