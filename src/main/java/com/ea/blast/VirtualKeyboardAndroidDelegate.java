package com.ea.blast;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

/*
 * Delegate class for the virtual keyboard module in Android.
 */
public class VirtualKeyboardAndroidDelegate extends KeyboardAndroid
{
	// For debugging purpose
	private static final boolean DEBUG_LOG_ENABLED = false;
	private static final String  DEBUG_LOG_TAG = "EAMCore/VirtualKeyboard";

	// For debugging purpose
	private static final boolean DEBUG_SHOW_TEXT_FIELD = false;


    /*
     * Constants copied from android.text.InputType.
     */
    /** The input type got from android.text.InputType is combined with several bit-sets. */
    private static final int kClassMask             = 0x0000000F;

    /** IME flag value copied from android.view.inputmethod.EditorInfo */
    public static final int IME_FLAG_NO_FULLSCREEN = 0x2000000;

    /*
     * Module states
     */
	public RelativeLayout mRelativeLayout;
    public ViewGroup mMainViewGroup;
    private TextField mTextField;
    private final InputMethodManager mInputMethodManager;
    RelativeLayout.LayoutParams mRelativeLayoutParam;


    /** Raw Android input type, IME action and shift flag currently applied. */
    private volatile int mKeyboardLayout   = 1;
    private volatile int mEnterkeyLabel    = 1;
    private volatile int mShiftFlag        = 0;

    /** The layout constants are implemented by native codes. */
    private static final int kLayoutDefault = NativeGetLayoutDefault();
    private static final int kLayoutDigits  = NativeGetLayoutDigits();
    private static final int kLayoutEmail   = NativeGetLayoutEmail();
    private static final int kLayoutPhone   = NativeGetLayoutPhone();
    private static final int kLayoutUrl     = NativeGetLayoutUrl();

    private static final int kEnterKeyLabelDefault = NativeGetEnterKeyLabelDefault();
    private static final int kEnterKeyLabelGo      = NativeGetEnterKeyLabelGo();
    private static final int kEnterKeyLabelNext    = NativeGetEnterKeyLabelNext();
    private static final int kEnterKeyLabelSearch  = NativeGetEnterKeyLabelSearch();
    private static final int kEnterKeyLabelSend    = NativeGetEnterKeyLabelSend();
    private static final int kEnterKeyLabelDone    = NativeGetEnterKeyLabelDone();

    /** User intends to show the virtual keyboard soon. */
    private boolean mVisibleRequested = false;
    /** Physical keyboard is connected or visible. */
    private boolean mPhysicalKeyboardVisible = false;

    private MainActivity mMainActivity;

    /**
     * Creates the hidden text field that receives the virtual keyboard input on the UI thread.
     */
    VirtualKeyboardAndroidDelegate()
    {
    	mMainActivity = MainActivity.instance;
        mMainViewGroup = mMainActivity.mFrameLayout;
        mInputMethodManager = (InputMethodManager)mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // HARDKEYBOARDHIDDEN_NO means a hardware keyboard is currently exposed.
        mPhysicalKeyboardVisible = (mMainActivity.getResources().getConfiguration().hardKeyboardHidden
        		== Configuration.HARDKEYBOARDHIDDEN_NO);
        
        // Zero width and 100 px height: the field can take focus and IME input without taking
        // horizontal space.
        mRelativeLayoutParam = new RelativeLayout.LayoutParams(0, 100);
        Runnable uiThreadRunnable = new Runnable() {
			@Override
			public void run() {
		    	// Views are built on the UI thread. mTextField stays null until this runs, which
		    	// is why every posted task checks for null.
		    	mTextField = new TextField();
		        mRelativeLayout = new RelativeLayout(mMainActivity);
		        mRelativeLayout.setGravity(Gravity.TOP | Gravity.RIGHT); 
		        mRelativeLayout.addView(mTextField, mRelativeLayoutParam);
			}
        };
        mMainActivity.runOnUiThread(uiThreadRunnable);
    }

    @Override
    int GetModuleId()
    {
        return ModuleCatalog.kModuleTypeIdVirtualKeyboard;
    }

    public void Shutdown() {
    	// Actively control the visibility
    	UserSetVisible(false);
        
        // Cleared on the UI thread, after the Hide posted above has run.
        mMainActivity.runOnUiThread(new Runnable() { public void run() {
    	mMainViewGroup = null;
    	mRelativeLayout = null;
    	mTextField = null;
        } });
    }

    public static final int StdToRawEnterKeyLabel(int stdLabel)
    {
        // The labels come from native calls, not compile-time constants, so an if-chain is used
        // instead of a switch. Unknown labels fall back to IME_ACTION_NONE.
        if (stdLabel == kEnterKeyLabelDefault) {
            return EditorInfo.IME_ACTION_NONE;
        } else if (stdLabel == kEnterKeyLabelGo) {
            return EditorInfo.IME_ACTION_GO;
        } else if (stdLabel == kEnterKeyLabelNext) {
            return EditorInfo.IME_ACTION_NEXT;
        } else if (stdLabel == kEnterKeyLabelSearch) {
            return EditorInfo.IME_ACTION_SEARCH;
        } else if (stdLabel == kEnterKeyLabelSend) {
            return EditorInfo.IME_ACTION_SEND;
        } else if (stdLabel == kEnterKeyLabelDone) {
            return EditorInfo.IME_ACTION_DONE;
        } else {
            return EditorInfo.IME_ACTION_NONE;
        }
    }

    public static final int StdToRawLayout(int stdLayout)
    {
        // Unknown layouts fall back to plain text.
        if (stdLayout == kLayoutDefault) {
            return InputType.TYPE_CLASS_TEXT;
        } else if (stdLayout == kLayoutEmail) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (stdLayout == kLayoutUrl) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
        } else if (stdLayout == kLayoutDigits) {
            return InputType.TYPE_CLASS_NUMBER;
        } else if (stdLayout == kLayoutPhone) {
            return InputType.TYPE_CLASS_PHONE;
        } else {
            return InputType.TYPE_CLASS_TEXT;
        }
    }



    /**
     * @return Whether the user requested the keyboard and the text field has focus
     */
    public boolean IsVisible()
    {
    	// The request alone is not enough. Focus confirms the UI-thread Show has run and that BACK
    	// or Hide has not cleared it.
    	return (mVisibleRequested && (null != mTextField) && mTextField.hasFocus());
    }

    /**
     * Keyboard module is responsible to show the virtual keyboard.
     */
    public void OnPhysicalKeyboardVisibilityChanged(boolean visible) {
    	mPhysicalKeyboardVisible = visible;
    	// The user's request is kept while a physical keyboard is present, so the virtual one
    	// returns when it is disconnected.
    	if (mPhysicalKeyboardVisible) {
    		// Physical keyboard connected, do not show the virtual keyboard.
    		Hide();
    	} else if (mVisibleRequested) {
    		Show();
    	}
    }
    
    /**
     * User request visibility change of the virtual keyboard.
     */
	public void UserSetVisible(boolean visible)
	{
		// The request is recorded even when a physical keyboard suppresses showing.
		mVisibleRequested = visible;
		if (mVisibleRequested) {
			if (!mPhysicalKeyboardVisible) {
				Show();
			}
		} else {
			Hide();
		}
	}



    public void SetShiftEnabled(boolean enabled)
    {
        mShiftFlag = enabled ? InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS : 0;
        UpdateDisplay();
    }

    /** NOTE: The change is applied immediately only while the keyboard is visible. */
    public void SetEnterKeyLabel(int stdEnterkeyLabel)
    {
        mEnterkeyLabel = StdToRawEnterKeyLabel(stdEnterkeyLabel);
        UpdateDisplay();
    }

    /** NOTE: The change is applied immediately only while the keyboard is visible. */
    public void SetLayout(int stdLayout)
    {
        mKeyboardLayout = StdToRawLayout(stdLayout);
        UpdateDisplay();
    }



    /**
     * Update virtual keyboard UI from game thread.
     *
     * Hides and shows the keyboard again so the current settings take effect.
     */
    public void UpdateDisplay()
    {
        if (IsVisible()) {
            Log("UpdateDisplay()");
            // Both steps are posted to the UI thread in this order, so Show reapplies the new
            // input type and IME options. When not visible, the settings take effect at the next
            // Show.
            Hide();
            Show();
        }
    }



    /** Hide() the virtual keyboard. */
    private void Hide()
    {
        Log("Hide() from game thread");
        Runnable uiThreadRunnable = new Runnable() {
            public void run() {
            	if (null != mTextField) {
            		mTextField.Hide();
            	}
            }
        };
        mMainActivity.runOnUiThread(uiThreadRunnable);
    }


    
    /** Show() the virtual keyboard. Merely show(), don't care whether it is visible. */
    private void Show()
    {
        Log("Show() from game thread");
        Runnable uiThreadRunnable = new Runnable() {
            public void run() {
            	if (null != mTextField) {
            		mTextField.Show();
            	}
            }
        };
        mMainActivity.runOnUiThread(uiThreadRunnable);
    }

    private void ClearBuffer() {
        Runnable uiThreadRunnable = new Runnable() {
            public void run() {
                if (null != mTextField) {
                    // Change events are suppressed, so clearing sends no DEL strokes to the game.
                    mTextField.SetTextToInputText("");
                }
            }
        };
        mMainActivity.runOnUiThread(uiThreadRunnable);
    }

    /** Called by the game thread to mirror the game's text into the text field. */
    private void SynchronizeTextFieldText(String txt) {
        Runnable uiThreadRunnable = new Runnable() {
            public void run() {
                // Sanity check
                if (null != mTextField) {
                    // Get current text in the editor.
                    String strOldText = mTextField.getText().toString();

                    // Save current text as a member of the mTextField object, it is compared in
                    // onTextChanged()
                    mTextField.strCurrentText = strOldText;

                    // Only a length difference replaces the field's text, and never while
                    // nNeedSyncState is 1. Same-length game text with different characters leaves
                    // the field unchanged, e.g. field "abc" and game "abd".
                    int newLength = txt.length();
                    int oldlength = strOldText.length();
                    // After a replacement edit sets the state to 1, the first sync only marks it
                    // as used. The next real text change in onTextChanged then resets the state to
                    // 0.
                    if(mTextField.nNeedSyncState == 1)
                    {
                        mTextField.bNeedSyncStateUsed = true;
                    }
                    if(mTextField.nNeedSyncState != 1 && oldlength != newLength) {
                        // Set the text in the editor to be current game text
                        mTextField.SetTextToInputText(txt);

                        mTextField.strCurrentText = txt;
                    }
                }
            }
        };
        mMainActivity.runOnUiThread(uiThreadRunnable);
    }


    /**
     * A virtual keyboard is an user interface allowing user to input text easily and quickly.
     * To allow such flexibility, we intentionally use EditText for that purpose. We need to monitor
     * input of EditText and transform it to HID stream, very similar to what KeyboardAndroid does.
     */
    protected class TextField extends EditText
    {
        /**
         * When false, onTextChanged ignores changes made by SetTextToInputText.
         */
        private boolean bChangeTextEvent = true;
        private int nNeedSyncState = 0;
        /**
         * Last text known to match the game. An onTextChanged with identical text is ignored.
         */
        private String strCurrentText = new String("");
        private boolean bNeedSyncStateUsed = false;

        TextField()
        {
            super(mMainActivity);
        }

        private int GetInputType()
        {
            // The mask keeps only the class bits. For example, TYPE_CLASS_TEXT |
            // TYPE_TEXT_VARIATION_EMAIL_ADDRESS (0x21) & 0xF gives TYPE_CLASS_TEXT (0x1), so email
            // and URL layouts also get the shift and no-suggestion flags.
            switch (mKeyboardLayout & kClassMask) {
            case InputType.TYPE_CLASS_TEXT:
                return mKeyboardLayout
                    | mShiftFlag
                    | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS  // Override user dictionary
                    ;
            // Number and phone classes get no shift or suggestion flags.
            default:
                return mKeyboardLayout;
            }
        }

        /** Hide() the virtual keyboard. */
        private void Hide()
        {
            Log("Hide() from UiThread");
            try {
                clearFocus();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    try {
                        mMainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                    } catch(Exception e) {
                    }
                }
                // Any exception in this block silently skips the remaining steps, including the
                // native visibility notification.
                mMainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                mMainViewGroup.removeView(mRelativeLayout);
                NativeOnKeyboardVisibilityChanged(false);
            } catch (Exception e) {
            }
        }

        /** Show() the virtual keyboard. Assuming the text field is not visible. */
        private void Show()
        {
            Log("Show() from UiThread");

            setInputType(GetInputType());
            // The action value occupies the low bits and the flags the high bits, so they combine
            // with OR. NO_EXTRACT_UI keeps the IME from opening its own full-screen editor in
            // landscape.
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | IME_FLAG_NO_FULLSCREEN | mEnterkeyLabel);
            try {
                if(false == DEBUG_SHOW_TEXT_FIELD) {
                    // addView throws if the layout already has a parent. That is swallowed, so a
                    // repeated Show still requests focus and the keyboard.
                    mMainViewGroup.addView(mRelativeLayout);
                }
            } catch (Exception e) {
            }
            // Focus must be on this view before showSoftInput, which shows the keyboard only for
            // the focused view.
            this.requestFocus();

            mMainActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            mInputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
            NativeOnKeyboardVisibilityChanged(true);
        }

        /** Set text to the input text and move the cursor to its end */
        public void SetTextToInputText( String txt )
        {
            if (txt != null) {
                // Avoid invoking callback when updating the text from UI thread
                bChangeTextEvent = false;
                setText(txt);
                bChangeTextEvent = true;
                int length = txt.length();
                setSelection(length);
            }
        }

        /** android.widget.TextView.onTextChanged() */
        @Override
        protected void onTextChanged(CharSequence text, int start, int before, int after)
        {
            if (bChangeTextEvent) {
                // Construct new text of CharSequence into string. To make sure it is not changed
                // during operations.
                String strNewtext = text.toString();

                // Sometimes onTextChanged() gets called although the input string is the same.
                if (false == strCurrentText.equals(strNewtext)) {
                    super.onTextChanged(text, start, before, after);
                    if(bNeedSyncStateUsed)
                    {
                        nNeedSyncState = 0;
                    }

                    // A change that both removes and adds characters (an autocorrect replacement)
                    // holds off the game-to-field sync until the next text change.
                    if(before > 0 && after > 0)
                    {
                        bNeedSyncStateUsed = false;
                        nNeedSyncState = 1;
                    }

                    /**
                     * Mimic the behavior of KeyboardAndroid and send key events to the game:
                     * delete strokes for removed characters and character events for added ones.
                     */
                    Log("onTextChanged Start: " + start + " Before:" + before + " After: " + after + "  FullText: \"" + text + "\"");
                    // The game sees the edit as `before` DEL strokes followed by the new
                    // characters. Turning "cat" into "car" gives start=2, before=1, after=1: one
                    // DEL, then 'r'.
                    if (0 < before) {
                        // Some characters deleted
                        for (int ii = 0; ii < before; ii++) {
                            // Send a delete key stroke
                            NativeOnKeyDown(KeyEvent.KEYCODE_DEL, false);
                            NativeOnKeyUp(KeyEvent.KEYCODE_DEL, false);
                        }
                    }
                    if (0 < after) {
                        // Some characters added
                        for (int ii = start, iiEnd = start + after; ii < iiEnd; ii++) {
                            NativeOnCharacter(text.charAt(ii));
                        }
                    }

                    // The cursor is kept at the end, so later edits happen at the end of the text,
                    // where the DEL strokes above act.
                    setSelection(text.length());
                }
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
        	// Super runs first so EditText still processes the key. The return value decides
        	// whether the event is consumed.
        	super.onKeyDown(keyCode, event);
            Log("onKeyDown: " + keyCode);
            return IsVirtualKeyboardEvent(event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event)
        {
        	super.onKeyUp(keyCode, event);
            Log("onKeyUp: " + keyCode);
            // ENTER reaches the game only on key up, as one down/up pair.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
            	NativeOnKeyDown(keyCode, event.isAltPressed());
                NativeOnKeyUp(keyCode, event.isAltPressed());
            }
            return IsVirtualKeyboardEvent(event);
        }

        /**
         * Virtual keyboard provides an Action button; it is forwarded to the game as an ENTER key.
         *
         * @param actionCode Type of EditorInfo.IME_ACTION_*
         */
        @Override
        public void onEditorAction(int actionCode)
        {
            Log("onEditorAction actionCode: " + actionCode);
            // Every IME action button, whatever its label, reaches the game as ENTER.
            NativeOnKeyDown(KeyEvent.KEYCODE_ENTER, false);
            NativeOnKeyUp(KeyEvent.KEYCODE_ENTER, false);
        }

        /** Hides the keyboard when BACK is pressed */
        @Override
        public boolean onKeyPreIme(int keyCode, KeyEvent event)
        {
            Log("onKeyPreIme: " + keyCode);
            boolean result;
            // BACK is consumed here before the IME sees it. mVisibleRequested is left as is;
            // IsVisible turns false because focus is cleared.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Hide();
                result = true;
            } else {
                result = super.onKeyPreIme(keyCode, event);
            }
        	return result;
        }
    }

    private static void Log(String msg) {
        if (DEBUG_LOG_ENABLED) {
            android.util.Log.d(DEBUG_LOG_TAG, msg);
        }
    }

    // "native" methods, those are provided by native code
    public static native int NativeGetLayoutDefault();
    public static native int NativeGetLayoutDigits();
    public static native int NativeGetLayoutEmail();
    public static native int NativeGetLayoutPhone();
    public static native int NativeGetLayoutUrl();

    public static native int NativeGetEnterKeyLabelDefault();
    public static native int NativeGetEnterKeyLabelDone();
    public static native int NativeGetEnterKeyLabelGo();
    public static native int NativeGetEnterKeyLabelNext();
    public static native int NativeGetEnterKeyLabelSearch();
    public static native int NativeGetEnterKeyLabelSend();
}
