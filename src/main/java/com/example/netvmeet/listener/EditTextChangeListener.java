/*
 * Forwards the full text of a watched field to a StringCallback after each edit and does nothing
 * in the before and during hooks.
 */
package com.example.netvmeet.listener;

import android.text.Editable;
import android.text.TextWatcher;

import com.example.netvmeet.callback.StringCallback;

/**
 * TextWatcher that hands the new text to a callback after each change.
 */
public class EditTextChangeListener implements TextWatcher {
    private final StringCallback callback;

    public EditTextChangeListener(StringCallback callback) {
        this.callback = callback;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // With a null callback edits are ignored; the text is copied to a String, so the callback
        // never holds the live Editable.
        if (callback != null) callback.onResult(s.toString());
    }
}
