/*
 * Collects a new PIN twice, checks that the two entries agree, and stores the PIN when they do.
 * onCreate reads the required length and the PinManager singleton. onCreateView inflates a
 * dark-themed layout, binds the four views and attaches watchers that clear errors and move focus
 * to the confirmation field once the first entry is long enough. check is called from outside
 * through ConditionChecker; it validates in a fixed order and saves only on full success, so it
 * needs the bound views and may run only after onCreateView.
 */
package com.brivirel.applock.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.brivirel.applock.R;
import com.brivirel.applock.lockui.pin.PinManager;

public class LockUIFragment extends Fragment implements ConditionChecker
{
	private int pinLength;
	private PinManager pinManager;

	@Bind ( R.id.input_pin_first )
	public TextInputLayout mPinFirstInputContainer;

	@Bind ( R.id.input_pin_second )
	public TextInputLayout mPinSecondInputContainer;

	@Bind ( R.id.et_pin_first )
	public EditText mPinFirst;

	@Bind ( R.id.et_pin_second )
	public EditText mPinSecond;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// Minimum PIN length: both the focus jump in afterTextChanged and the length checks in
		// check compare against it, and onCreate runs before any view exists.
		pinLength = getResources().getInteger( R.integer.pin_length );
		pinManager = PinManager.getInstance();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// Cloning the inflater with a theme wrapper applies the dark theme to this layout alone,
		// leaving the activity's theme as it is.
		LayoutInflater contextInflater = inflater.cloneInContext( new ContextThemeWrapper( getActivity(), R.style.Theme_AppLock_Dark ) );
		View rootView = contextInflater.inflate( R.layout.fragment_lock_ui, container, false );
		// Binding has to come before the listeners below, because they are attached to the bound
		// fields.
		ButterKnife.bind( this, rootView );

		mPinFirst.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				// Any edit clears the error that a failed check left on this field.
				mPinFirstInputContainer.setError( "" );
			}

			@Override
			public void afterTextChanged( Editable s )
			{
				// With a length of 4, typing the fourth digit moves focus and the soft keyboard to
				// the confirmation field; each further keystroke in the first field repeats the
				// move.
				if( !TextUtils.isEmpty( s ) && s.length() >= pinLength )
				{
					mPinSecond.requestFocus();
					InputMethodManager imm = ( InputMethodManager ) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
					imm.showSoftInput( mPinSecond, 0 );
				}
			}
		} );

		mPinSecond.addTextChangedListener( new TextWatcher()
		{
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{

			}

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				mPinSecondInputContainer.setError( "" );
			}

			@Override
			public void afterTextChanged( Editable s )
			{

			}
		} );

		return rootView;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState )
	{
		super.onViewCreated( view, savedInstanceState );

		// The first field gets focus and the keyboard 500 ms after the view is created, through a
		// runnable posted to the field itself.
		mPinFirst.postDelayed( new Runnable()
		{
			@Override
			public void run()
			{
				mPinFirst.requestFocus();
				InputMethodManager imm = ( InputMethodManager ) mPinFirst.getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
				imm.showSoftInput( mPinFirst, 0 );
			}
		}, 500 );
	}

	@Override
	public boolean check()
	{
		// Null text is treated as an empty string, so the checks below need no null handling.
		String pin = "";
		Editable text = mPinFirst.getText();
		if( text != null )
			pin = text.toString();

		String confirmPin = "";
		text = mPinSecond.getText();
		if( text != null )
			confirmPin = text.toString();

		// One shake animation is loaded and played on whichever field fails.
		Animation animation = AnimationUtils.loadAnimation( getContext(), R.anim.shake );

		boolean result = true;

		// Checks stop at the first failure, in this order: first field blank, second blank, first
		// too short, second too short, mismatch. With a length of 4, first "12" and second ""
		// reports the second field as blank, not the first as short.
		if( TextUtils.isEmpty( pin ) )
		{
			mPinFirstInputContainer.setError( getResources().getString( R.string.field_blank ) );
			mPinFirst.startAnimation( animation );
			mPinFirst.requestFocus();
			result = false;
		}
		else if( TextUtils.isEmpty( confirmPin ) )
		{
			mPinSecondInputContainer.setError( getResources().getString( R.string.field_blank ) );
			mPinSecond.startAnimation( animation );
			mPinSecond.requestFocus();
			result = false;
		}
		else if( pin.length() < pinLength )
		{
			mPinFirstInputContainer.setError( getResources().getString( R.string.pin_four ) );
			mPinFirst.startAnimation( animation );
			mPinFirst.requestFocus();
			result = false;
		}
		else if( confirmPin.length() < pinLength )
		{
			mPinSecondInputContainer.setError( getResources().getString( R.string.pin_four ) );
			mPinSecond.startAnimation( animation );
			mPinSecond.requestFocus();
			result = false;
		}
		else if( !pin.equals( confirmPin ) )
		{
			mPinSecond.startAnimation( animation );
			mPinSecondInputContainer.setError( getResources().getString( R.string.pins_not_equal ) );
			mPinSecond.requestFocus();
			result = false;
		}
		else
		{
			// The PIN is stored only on this branch, and result stays true.
			pinManager.getPinStorage().savePasscode( pin );
		}

		return result;
	}
}
