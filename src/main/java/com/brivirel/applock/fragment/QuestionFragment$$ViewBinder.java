/*
 * Binds QuestionFragment's spinner, reset text, two input containers and two edit fields by id,
 * and routes clicks on the continue button to confirmCanContinue. Each view is looked up as
 * required and cast to its field's declared type. unbind nulls all six view fields.
 */
package com.brivirel.applock.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.applock.R;

public class QuestionFragment$$ViewBinder<T extends com.brivirel.applock.fragment.QuestionFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field named mQuestionText holds the spinner found under spinner_question, not a text
    // view.
    view = finder.findRequiredView(source, R.id.spinner_question, "field 'mQuestionText'");
    target.mQuestionText = finder.castView(view, R.id.spinner_question, "field 'mQuestionText'");
    view = finder.findRequiredView(source, R.id.tw_reset_question, "field 'mResetQuestionText'");
    target.mResetQuestionText = finder.castView(view, R.id.tw_reset_question, "field 'mResetQuestionText'");
    view = finder.findRequiredView(source, R.id.input_layout_question, "field 'mQuestionInputContainer'");
    target.mQuestionInputContainer = finder.castView(view, R.id.input_layout_question, "field 'mQuestionInputContainer'");
    view = finder.findRequiredView(source, R.id.input_layout_answer, "field 'mAnswerInputContainer'");
    target.mAnswerInputContainer = finder.castView(view, R.id.input_layout_answer, "field 'mAnswerInputContainer'");
    view = finder.findRequiredView(source, R.id.et_answer, "field 'mAnswer'");
    target.mAnswer = finder.castView(view, R.id.et_answer, "field 'mAnswer'");
    view = finder.findRequiredView(source, R.id.et_question, "field 'mQuestion'");
    target.mQuestion = finder.castView(view, R.id.et_question, "field 'mQuestion'");
    // The continue button itself is not stored in a field; only its click listener is set, and it
    // filters rapid repeated clicks before calling confirmCanContinue.
    view = finder.findRequiredView(source, R.id.btn_continue, "method 'confirmCanContinue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.confirmCanContinue();
      }
    });
  }

  /**
   * Only the six view fields are reset here; the click listener set in bind stays on the button.
   */
  @Override public void unbind(T target) {
    target.mQuestionText = null;
    target.mResetQuestionText = null;
    target.mQuestionInputContainer = null;
    target.mAnswerInputContainer = null;
    target.mAnswer = null;
    target.mQuestion = null;
  }
}
