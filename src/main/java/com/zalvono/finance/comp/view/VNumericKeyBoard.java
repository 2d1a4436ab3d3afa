/*
 * Shows a dialog with an on-screen keypad that edits its own text field and hands the result back
 * when confirmed. The field is seeded from value. Digit, dot and backspace keys change it on
 * release, and a long press on backspace clears it. OK dismisses the dialog, copies the text into
 * the optional target EditText and calls the optional listener with requestid; cancel only
 * dismisses. The layout is inflated and wired in init, which show runs each time, so every opening
 * starts again from value rather than from the last typed text.
 */
package com.zalvono.finance.comp.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalvono.finance.comp.R;

public class VNumericKeyBoard extends Dialog {
	/**
	 * When true the typed text is masked as a password; when false it is shown plainly.
	 */
	boolean isEncrypt = false;
	EditText _input = null;
	String value;
	EditText editText;
	Activity activity;
	/**
	 * Optional; when null, confirming only updates editText.
	 */
	NumericOnClickListener nl;
	private String requestid;

	View view;

	public interface NumericOnClickListener {
		void onNumericConfirmListener(String requestId, String text);
	}

	public VNumericKeyBoard(Activity activity, NumericOnClickListener nl,
			EditText editText, String requestid, String value, boolean isEncrypt) {
		// The delegated constructor resets isEncrypt to false, so the flag must be assigned after
		// it returns.
		this(activity, nl, editText, requestid, value);
		this.isEncrypt = isEncrypt;
	}

	public VNumericKeyBoard(Activity activity, NumericOnClickListener nl,
			EditText editText, String requestid, String value) {
		super(activity, R.style.mDialog);
		this.requestid = requestid;
		this.activity = activity;
		this.nl = nl;
		this.value = value;
		this.editText = editText;
		isEncrypt = false;
	}

	public VNumericKeyBoard(Activity activity, NumericOnClickListener nl,
			String requestid, String value) {
		// No target EditText here, so the result reaches the caller only through the listener.
		this(activity, nl, null, requestid, value);
		isEncrypt = false;
	}

	public VNumericKeyBoard(Activity activity, NumericOnClickListener nl,
			String requestid, String value, boolean isEncrypt) {
		this(activity, nl, requestid, value);
		this.isEncrypt = isEncrypt;

	}

	@Override
	public void show() {
		// init runs after super.show(), so the content view is replaced on each show and text
		// typed before a cancel is dropped.
		super.show();
		this.init();
	}

	public void init() {
		view = View.inflate(activity.getApplicationContext(),
				R.layout.digitalinputwidget, null);
		_input = (EditText) view.findViewById(R.id._input);
		// Without a class bit the visible-password variation gives unmasked input; with isEncrypt,
		// the text class plus the password variation masks each character.
		if (!isEncrypt) {
			_input.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			_input.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		_input.setText(value);
		// value must not be null, since its length places the cursor after the seeded text.
		_input.setSelection(value.length());

		ImageButton one = (ImageButton) view.findViewById(R.id.one);
		one.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// A digit is appended on release (ACTION_UP). Returning false passes
				// the event on to the button's own handling.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// setText replaces the whole field with the old text plus one character, e.g.
					// "12" becomes "121".
					_input.setText(_input.getEditableText().toString()
							.concat("1"));
				}
				return false;
			}
		});

		ImageButton two = (ImageButton) view.findViewById(R.id.two);
		two.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("2"));
				}
				return false;
			}
		});

		ImageButton three = (ImageButton) view.findViewById(R.id.three);
		three.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("3"));
				}
				return false;
			}
		});

		ImageButton four = (ImageButton) view.findViewById(R.id.four);
		four.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("4"));
				}
				return false;
			}
		});

		ImageButton five = (ImageButton) view.findViewById(R.id.five);
		five.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("5"));
				}
				return false;
			}
		});

		ImageButton six = (ImageButton) view.findViewById(R.id.six);
		six.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("6"));
				}
				return false;
			}
		});

		ImageButton seven = (ImageButton) view.findViewById(R.id.seven);
		seven.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("7"));
				}
				return false;
			}
		});

		ImageButton eight = (ImageButton) view.findViewById(R.id.eight);
		eight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("8"));
				}
				return false;
			}

		});

		ImageButton nine = (ImageButton) view.findViewById(R.id.nine);
		nine.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("9"));
				}
				return false;
			}

		});

		ImageButton zero = (ImageButton) view.findViewById(R.id.zero);
		zero.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("0"));
				}
				return false;
			}

		});

		ImageButton dot = (ImageButton) view.findViewById(R.id.dot);
		dot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					_input.setText(_input.getEditableText().toString()
							.concat("."));
				}
				return false;
			}
		});

		ImageButton backspace = (ImageButton) view.findViewById(R.id.backspace);
		backspace.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					String text = _input.getEditableText().toString();
					// Backspace on an empty field does nothing; otherwise it cuts one trailing
					// character, e.g. "12." becomes "12".
					if (text.length() > 0) {
						_input.setText(text.subSequence(0, text.length() - 1));
					}
				}
				return false;
			}
		});
		backspace.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				// The release that ends this long press still reaches the backspace touch
				// listener, which then finds the field empty and does nothing.
				_input.setText("");
				return false;
			}
		});
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog is dismissed before the text is read. The text is passed on as typed,
				// with no numeric check, so it may be empty or hold several dots.
				VNumericKeyBoard.this.dismiss();
				String src = _input.getEditableText().toString();
				if (editText != null) {
					editText.setText(src);
				}
				if (nl != null) {
					// requestid is handed back so one listener can tell which dialog a result
					// comes from.
					nl.onNumericConfirmListener(requestid, src);
				}
			}
		});
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				VNumericKeyBoard.this.dismiss();
			}
		});

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				}
				return false;
			}
		});
		this.setContentView(view);
	}
}
