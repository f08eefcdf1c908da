/*
 * Connects a SetupSecretQuestionFragment to its inflated layout for ButterKnife. bind looks up
 * each required view by id and casts it into the matching public field, then gives the done button
 * a debounced click listener that calls onDoneClick. unbind clears the fields again.
 */
package com.brivirel.applock.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brivirel.applock.R;

public class SetupSecretQuestionFragment$$ViewBinder<T extends com.brivirel.applock.fragment.SetupSecretQuestionFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;



    // findRequiredView throws, using the quoted description, when the id is not in source, so
    // every id here must exist in the layout.
    view = finder.findRequiredView(source, R.id.tw_question, "field 'mQuestionText'");


      // castView casts to the field's declared type, and fails with the same description if the
      // view has another type.
      target.mQuestionText = finder.castView(view, R.id.tw_question, "field 'mQuestionText'");




    view = finder.findRequiredView(source, R.id.tw_reset_question, "field 'mResetQuestionText'");


      target.mResetQuestionText = finder.castView(view, R.id.tw_reset_question, "field 'mResetQuestionText'");




    view = finder.findRequiredView(source, R.id.input_layout_question, "field 'mQuestionInputContainer'");


      target.mQuestionInputContainer = finder.castView(view, R.id.input_layout_question, "field 'mQuestionInputContainer'");




    view = finder.findRequiredView(source, R.id.input_layout_answer, "field 'mAnswerInputContainer'");


      target.mAnswerInputContainer = finder.castView(view, R.id.input_layout_answer, "field 'mAnswerInputContainer'");




    view = finder.findRequiredView(source, R.id.container_question, "field 'mQuestionContainer'");


      target.mQuestionContainer = finder.castView(view, R.id.container_question, "field 'mQuestionContainer'");




    view = finder.findRequiredView(source, R.id.et_answer, "field 'mAnswer'");


      target.mAnswer = finder.castView(view, R.id.et_answer, "field 'mAnswer'");




    view = finder.findRequiredView(source, R.id.et_question, "field 'mQuestion'");


      target.mQuestion = finder.castView(view, R.id.et_question, "field 'mQuestion'");




    // The done button gets only a listener and no field. DebouncingOnClickListener ignores clicks
    // that arrive before it re-enables itself, so a double tap does not run onDoneClick twice.
    view = finder.findRequiredView(source, R.id.btn_done, "method 'onDoneClick'");
      ((View) view).setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDoneClick();
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listener stays on the done button.
    target.mQuestionText = null;
    target.mResetQuestionText = null;
    target.mQuestionInputContainer = null;
    target.mAnswerInputContainer = null;
    target.mQuestionContainer = null;
    target.mAnswer = null;
    target.mQuestion = null;
  }
}
