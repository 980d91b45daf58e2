/*
 * Shows a full-screen age picker over the game layout, turns the chosen range into an age and
 * hands it to GDPR.applyUserAge, which records it and continues the consent flow. showDialog
 * prepares the option list and typeface, then posts view inflation and wiring to the main thread,
 * where toggleDialog attaches the dialog. Picker changes arrive through onValueChange, which
 * enables the confirm button and stores the range that the click handler converts. One shared
 * instance lives in a static field, and hasAgeConsent and getUserAge read the stored "userAge" and
 * "userAgeConsent" strings so the dialog can be skipped once a result was saved.
 */
package com.taltavik.riextensions;

import android.graphics.Typeface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltavik.riextensions.utilities.Utility;

public class AgeConsentPolicy implements NumberPicker.OnValueChangeListener {
    public static AgeConsentPolicy instance;
    /**
     * Sized once from the screen when the instance is constructed; toggleDialog applies it so the
     * dialog covers the whole game layout.
     */
    public final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
    public RelativeLayout dialogLayout, contentLayout;
    public TextView ageLabel;
    public NumberPicker agePicker;
    public Button confirmButton;
    /**
     * Set only after a confirm click, so hasAgeConsent turns true in the same session without
     * relying on the stored values.
     */
    public boolean consentGiven = false;
    public boolean ageKnown = false;

    public void markAgeKnown() {
        ageKnown = true;
    }

    /**
     * Returns the stored age, or 0 when none was saved or the stored text is not an integer.
     */
    public int getUserAge() {
        try {
            String stage = Utility.getStoredString("userAge", "0");
            int stageI = Integer.parseInt(stage);
            return stageI;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * True when the dialog was confirmed this session, a stored age other than "0" exists, or any
     * age-consent result was stored; GDPR.runConsentCheck shows the dialog only when this is
     * false.
     */
    public boolean hasAgeConsent() {
        return consentGiven || !Utility.getStoredString("userAge", "0").equalsIgnoreCase("0") || !Utility.getStoredString("userAgeConsent", "NA").equalsIgnoreCase("NA");
    }

    public void showDialog(boolean isDebugBuild) {
        try {
            typeface = Typeface.createFromAsset(((android.content.Context) ExtensionManager.context).getAssets(), "donotdelete/dialog_font.ttf");
            // Index 0 ("--") is a placeholder that keeps the confirm button disabled; indexes 1 to
            // 5 are ranges whose upper bound becomes the age.
            ageOptions = new String[]{"--", "1 - 5", "6 - 8", "9 - 12", "13 - 17", "18+"};
            ageOptions[0] = "--";

            // Inflation and listener setup run inside this runnable so the view work goes through
            // Utility.logAndRunOnMainThread rather than the background thread
            // GDPR.showAgeDialogDelayed calls from.
            Utility.logAndRunOnMainThread("RI_showAgeConsentDialog", new Runnable() {
                @Override
                public void run() {
                    try {

                        LayoutInflater inflater = LayoutInflater.from((android.content.Context) ExtensionManager.context);
                        dialogLayout = (RelativeLayout) inflater.inflate(R.layout.age_consent_dialog, null);
                        contentLayout = dialogLayout.findViewById(com.taltavik.riextensions.R.id.age_consent_content);

                        ageLabel = dialogLayout.findViewById(R.id.age_consent_title);
                        agePicker = dialogLayout.findViewById(R.id.age_picker);
                        confirmButton = dialogLayout.findViewById(R.id.age_confirm_button);

                        agePicker.setDisplayedValues(ageOptions);
                        agePicker.setMinValue(0);
                        // With six options the picker spans 0 to 5, so each picker value is an
                        // index into ageOptions.
                        agePicker.setMaxValue(ageOptions.length - 1);
                        agePicker.setWrapSelectorWheel(true);
                        // peekInstance returns the shared instance without creating one; when
                        // showDialog was reached through getInstance it is this object, so
                        // onValueChange updates these same fields.
                        agePicker.setOnValueChangedListener(AgeConsentPolicy.peekInstance());

                        // Stays disabled until onValueChange sees a range other than "--", so a
                        // click cannot submit the placeholder.
                        confirmButton.setEnabled(false); // Initially disable the Confirm button
                        confirmButton.setClickable(false);

                        if (typeface != null)
                            ageLabel.setTypeface(typeface);

                        // D-pad centre on the picker moves focus to the confirm button; returning
                        // false lets the picker still handle the key itself.
                        agePicker.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                                    agePicker.clearFocus();
                                    confirmButton.requestFocus();
                                    confirmButton.setFocusableInTouchMode(true);
                                    confirmButton.setFocusable(true);
                                }
                                return false;
                            }
                        });

                        agePicker.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (hasFocus) {
                                    v.setBackgroundResource(R.drawable.picker_focused);
                                } else {
                                    v.setBackgroundResource(R.drawable.picker_normal);
                                }
                            }
                        });

                        // D-pad up on the button sends focus back to the picker, the reverse of
                        // the picker's centre-key handler.
                        confirmButton.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                                    confirmButton.clearFocus();
                                    agePicker.requestFocus();
                                    agePicker.setFocusable(true);
                                    agePicker.setFocusableInTouchMode(true);
                                }
                                return false;
                            }
                        });

                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The upper bound after the dash becomes the age: "9 - 12"
                                    // yields 12 and "1 - 5" yields 5, while "18+" has no dash and
                                    // maps to 18 directly. For "--" or an empty range selectedAge
                                    // keeps its prior value, 0 by default.
                                    if (!selectedRange.equalsIgnoreCase("") && !selectedRange.equalsIgnoreCase("--")) {
                                        if (selectedRange.equalsIgnoreCase("18+"))
                                            selectedAge = 18;
                                        else
                                            selectedAge = Integer.parseInt(selectedRange.substring(selectedRange.indexOf("-") + 1).trim());

                                    }
                                    // Runs before the dialog is removed and consentGiven is set;
                                    // ages below 13 mark age consent as refused, and applyUserAge
                                    // stores the age and result, then starts the consent flow.
                                    GDPR.applyUserAge(selectedAge, true);
                                    ((RelativeLayout) ExtensionManager.gameLayout).removeView(dialogLayout);
                                    consentGiven = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                        toggleDialog();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void toggleDialog() {
        new RelativeLayout.LayoutParams(Utility.getScreenWidth(), Utility.getScreenHeight());
        // isShown is false until the dialog is attached and visible, so the first call adds it and
        // a later call while it is visible removes it.
        if (!dialogLayout.isShown()) {
            // Attaching needs the content view to have been found in the inflated layout; the
            // layout params are set either way.
            if (contentLayout != null) {
                ((RelativeLayout) ExtensionManager.gameLayout).addView(dialogLayout);
            }
            dialogLayout.setLayoutParams(layoutParams);
        } else {
            ((RelativeLayout) ExtensionManager.gameLayout).removeView(dialogLayout);
        }
    }

    public String[] ageOptions;
    public String selectedRange;
    public int selectedAge;

    public static AgeConsentPolicy getInstance() {
        if (instance == null) {
            instance = new AgeConsentPolicy();
        }
        return instance;
    }

    public static AgeConsentPolicy peekInstance() {
        return instance;
    }

    public Typeface typeface;

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // newVal is checked against the array length before indexing.
        if (ageOptions != null && newVal < ageOptions.length) {
            if (ageOptions[newVal].equalsIgnoreCase("--")) {
                // Disable confirm button for the invalid range
                if (confirmButton != null) {
                    confirmButton.setEnabled(false);
                    confirmButton.setClickable(false);
                }
            } else {
                // Enable confirm button for valid ranges
                if (confirmButton != null) {
                    confirmButton.setEnabled(true);
                    confirmButton.setClickable(true);
                    // Only a real range is stored, so selectedRange keeps the last valid choice if
                    // the user scrolls back to "--".
                    selectedRange = ageOptions[newVal];
                }

            }
        }
    }
}
