/*
 * Base dialog for typing a one-time code into two fields, mobile and email, grouping the digits in
 * threes with dashes as the user types. setOTPLength sizes both fields' length filters and decides
 * whether dashes are used. The dialog is its own TextWatcher: beforeTextChanged saves the
 * dash-free previous text, and afterTextChanged compares against it to tell typing from deleting,
 * then edits whichever of the two fields has focus. Subclasses must set both EditTexts before
 * setOTPLength runs.
 */
package com.fenmevex.sdk.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public class BaseOTPDialog extends DialogFragment implements TextWatcher {
    protected Activity activity;
    protected boolean addDashes = true;
    protected EditText otpMobileEditText;
    protected EditText otpEmailEditText;
    protected TextView resendOtp;
    private String previousText;
    /**
     * A length divisible by three gains room for the dashes between groups: 6 digits gives 1 dash
     * and a limit of 7, and 9 gives 2 dashes and a limit of 11; any other length, such as 4, turns
     * dashes off and keeps the limit at the digit count.
     */
    public void setOTPLength(int digitCount){
        if(digitCount % 3 == 0) {
            int numberOfDashes = (digitCount / 3) - 1;
            digitCount += numberOfDashes;
        }else {
            addDashes = false;
        }
        otpMobileEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digitCount)});
        otpEmailEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(digitCount)});

    }
    // inserts a dash after every third digit while typing and removes a trailing dash while deleting
    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        // Dashes are stripped so the length compares digit counts with previousText, which is
        // stored the same way.
        text = text.replace("-","");

        // Fires when the dash-free length grows to 4, 7, 10 and so on, that is once a digit goes
        // past a full group; the dash goes in before that new last digit. Only with dashes on.
        if(addDashes && text.length()-1 > 0 && (text.length() - 1) % 3 == 0 && text.length() > previousText.length())
        {
            if(otpMobileEditText.hasFocus()){
                String editorText = otpMobileEditText.getText().toString();
                StringBuilder textBuilder = new StringBuilder(editorText);
                // For example, typing the fourth digit turns 123 into 1234; the dash goes before
                // the last character, giving 123-4.
                if(editorText.charAt(editorText.length()-1) != '-')
                    textBuilder.insert(editorText.length()-1, '-');
                // Writing the text back moves the cursor, so setSelection puts it at the end
                // again.
                otpMobileEditText.setText(textBuilder.toString());
                otpMobileEditText.setSelection(otpMobileEditText.length());
            }else if(otpEmailEditText.hasFocus()){
                String editorText = otpEmailEditText.getText().toString();
                StringBuilder textBuilder = new StringBuilder(editorText);
                if(editorText.charAt(editorText.length()-1) != '-')
                    textBuilder.insert(editorText.length()-1, '-');
                otpEmailEditText.setText(textBuilder.toString());
                otpEmailEditText.setSelection(otpEmailEditText.length());
            }
        }
        else if(text.length()-1 > 0 && text.length() < previousText.length())
        {
            if(otpMobileEditText.hasFocus()){
                String editorText = otpMobileEditText.getText().toString();
                StringBuilder textBuilder = new StringBuilder(editorText);
                if(editorText.charAt(editorText.length()-1) == '-')
                    textBuilder.deleteCharAt(editorText.length()-1);
                otpMobileEditText.setText(textBuilder.toString());
                otpMobileEditText.setSelection(otpMobileEditText.length());
            }else if(otpEmailEditText.hasFocus()){
                String editorText = otpEmailEditText.getText().toString();
                StringBuilder textBuilder = new StringBuilder(editorText);
                if(editorText.charAt(editorText.length()-1) == '-')
                    textBuilder.deleteCharAt(editorText.length()-1);
                otpEmailEditText.setText(textBuilder.toString());
                otpEmailEditText.setSelection(otpEmailEditText.length());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
        previousText = previousText.replace("-","");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Both attach overloads store the host activity; this one only when the context is an
            // Activity.
            activity = (Activity) context;
        }
    }
    
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        this.activity = activity;
    }
}
