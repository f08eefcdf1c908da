/*
 * Lets the user pick or type a secret question and set its answer, or, in reset mode, answer the
 * stored question to allow a reset. The mode comes from the extra_reset_lock argument read in
 * onCreateView, which then fills either the reset text or the spinner from AppPreferences. While
 * no answer hash is stored, the spinner choice and the typed question and answer are saved as
 * plain drafts on selection and on pause. confirmCanContinue validates, then compares or stores
 * the hashed answer and posts ResetEvent or ServiceStoppedEvent; check reruns it and reports the
 * confirmed flag to the pager.
 */
package com.brivirel.applock.fragment;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivirel.applock.R;
import com.brivirel.applock.event.InstanceHolder;
import com.brivirel.applock.event.ResetEvent;
import com.brivirel.applock.event.ServiceStoppedEvent;
import com.brivirel.applock.prefs.AppPreferences;
import com.brivirel.applock.security.AnswerHasher;
import com.brivirel.applock.tracking.TrackingManager;

public class QuestionFragment extends Fragment implements ConditionChecker
{
	/**
	 * True when the stored answer is checked instead of a new one being set; it comes only from
	 * the arguments and defaults to false.
	 */
	private boolean resetMode;
	/**
	 * Spinner position of the chosen question; at 5 the question text comes from the mQuestion
	 * field and is saved separately.
	 */
	private int selectedIndex;
	/**
	 * Set when the last confirmCanContinue got through, so check() can report it to the pager.
	 */
	private boolean confirmed;

	@Bind ( R.id.spinner_question )
	public AppCompatSpinner mQuestionText;

	@Bind ( R.id.tw_reset_question )
	public TextView mResetQuestionText;

	@Bind ( R.id.input_layout_question )
	public TextInputLayout mQuestionInputContainer;

	@Bind ( R.id.input_layout_answer )
	public TextInputLayout mAnswerInputContainer;

	@Bind ( R.id.et_answer )
	public EditText mAnswer;

	@Bind ( R.id.et_question )
	public EditText mQuestion;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		Bundle arguments = getArguments();
		// Without arguments, resetMode keeps its default false and the setup form is shown.
		if( arguments != null )
		{
			resetMode = arguments.getBoolean( "extra_reset_lock", false );
		}

		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper( getActivity(), R.style.Theme_AppLock_Dark );
		LayoutInflater contextInflater = inflater.cloneInContext( contextThemeWrapper );
		View rootView = contextInflater.inflate( R.layout.fragment_question, container, false );
		ButterKnife.bind( this, rootView );

		mAnswer.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				mAnswerInputContainer.setError( "" );
			}

			@Override
			public void afterTextChanged( Editable editable )
			{

			}
		} );

		mQuestion.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				mQuestionInputContainer.setError( "" );
			}

			@Override
			public void afterTextChanged( Editable editable )
			{

			}
		} );


		String[] questions = this.getResources().getStringArray( R.array.secret_question );

		AppPreferences appPreferences = AppPreferences.getInstance();
		if( resetMode )
		{
			mResetQuestionText.setVisibility( View.VISIBLE );
			int id = appPreferences.getSecretQuestionId();
			// Id 5 shows the stored custom question text, and any other id indexes the resource
			// array, so id 2 shows questions[2].
			if( id == 5 )
			{
				mResetQuestionText.setText( appPreferences.getSecretQuestion() );
			}
			else
			{
				mResetQuestionText.setText( questions[id] );
			}

		}
		else
		{
			mQuestionText.setVisibility( View.VISIBLE );
			// The stored id preselects the spinner, so a draft saved on an earlier pause is shown
			// again.
			selectedIndex = appPreferences.getSecretQuestionId();
			ArrayAdapter<CharSequence> adapter =
				ArrayAdapter.createFromResource( contextThemeWrapper, R.array.secret_question, R.layout.simple_spinner_item_multiline );
			adapter.setDropDownViewResource( R.layout.select_dialog_singlechoice_material_custom );
			mQuestionText.setAdapter( adapter );
			mQuestionText.setSelection( selectedIndex );
			mQuestionText.setOnItemSelectedListener( itemSelectedListener );
			// The custom question field is visible only when index 5 is selected.
			mQuestionInputContainer.setVisibility( ( selectedIndex != 5 ) ? View.GONE : View.VISIBLE );
			// Only the plain draft answer is restored into the field, never the stored hash.
			String answer = appPreferences.getSecretAnswerStr();

			if( !TextUtils.isEmpty( answer ) )
			{
				mAnswer.setText( answer );
			}

			if( selectedIndex == 5 )
			{
				mQuestion.setText( appPreferences.getSecretQuestion() );
			}
		}
		return rootView;
	}

	private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener()
	{
		@Override
		public void onItemSelected( AdapterView<?> adapterView, View view, int position, long id )
		{
			selectedIndex = position;
			// A selection is persisted at once only while no answer is confirmed; after that, the
			// id is stored together with the new answer.
			if( TextUtils.isEmpty( AppPreferences.getInstance().getSecretAnswer() ) )
				AppPreferences.getInstance().setSecretQuestionId( position );
			// The custom question field follows the selection: visible at 5, gone otherwise.
			mQuestionInputContainer.setVisibility( position != 5 ? View.GONE : View.VISIBLE );
		}

		@Override
		public void onNothingSelected( AdapterView<?> adapterView )
		{
		}
	};

	@Override
	public void onPause()
	{
		super.onPause();
		AppPreferences appPreferences = AppPreferences.getInstance();
		// save state only if the user don't set secret question/answer
		if( TextUtils.isEmpty( appPreferences.getSecretAnswer() ) )
		{
			appPreferences.setSecretQuestionId( selectedIndex );
			// Drafts are written in plain text and only while no hash is stored, so leaving the
			// page after a confirmed answer keeps the stored values.
			appPreferences.setSecretAnswerStr( mAnswer.getText().toString() );
			appPreferences.setSecretQuestion( mQuestion.getText().toString() );
		}
	}

	@OnClick ( R.id.btn_continue )
	public void confirmCanContinue()
	{
		// Cleared first, so any failing path leaves check returning false.
		confirmed = false;
		String answer = "";
		Editable text = mAnswer.getText();
		if( text != null )
			answer = text.toString();

		// Validation order: an empty custom question, checked only at index 5, then an empty
		// answer; each failure sets an error and returns without posting an event.
		if( selectedIndex == 5 && TextUtils.isEmpty( mQuestion.getText().toString() ) )
		{
			mQuestionInputContainer.setError( getResources().getString( R.string.question_should_not_empty ) );
		}
		else if( TextUtils.isEmpty( answer ) )
		{
			mAnswerInputContainer.setError( getResources().getString( R.string.answer_should_not_empty ) );
		}
		else
		{
			AppPreferences appPreferences = AppPreferences.getInstance();
			if( resetMode )
			{
				//convert to hash and compare
				String hash = AnswerHasher.hash( answer );
				// The entered answer is hashed with the same AnswerHasher used at setup and
				// compared with the stored string, and equals gives false when nothing is stored.
				String answerEncoded = appPreferences.getSecretAnswer();
				if( hash.equals( answerEncoded ) )
				{
					confirmed = true;
					InstanceHolder.getInstance().post( new ResetEvent() );
				}
				else
				{
					mAnswerInputContainer.setError( getResources().getString( R.string.answer_incorrect ) );
				}
			}
			else
			{
				//convert to hash
				String hash = AnswerHasher.hash( answer );
				// Once the hash is stored, getSecretAnswer is non-empty, which stops the draft
				// saving in onPause and in the spinner listener.
				appPreferences.setSecretAnswer( hash );
				appPreferences.setSecretQuestionId( selectedIndex );
				// Custom question text is stored only at index 5; for other indexes the earlier
				// stored text is left unchanged.
				if( selectedIndex == 5 )
				{
					appPreferences.setSecretQuestion( mQuestion.getText().toString() );
				}
				// Logs the chosen index as a string parameter through the Facebook logger held by
				// TrackingManager.
				TrackingManager.getInstance().getFacebookLogger().logEvent( "Secret Question Selected", "Index", String.valueOf( selectedIndex ) );
				confirmed = true;
				InstanceHolder.getInstance().post( new ServiceStoppedEvent() );
			}
		}
	}

	/**
	 * Runs the same checks as the continue button and tells whether they passed.
	 */
	@Override
	public boolean check()
	{
		// Calling check therefore runs the full flow, including storing the hash or posting an
		// event on success, and confirmed carries the outcome back to the caller.
		confirmCanContinue();
		return confirmed;
	}
}
