/*
 * Stand-in for the AwesomeValidation library, which no registry serves: the checks the app adds
 * (a regex, a Pattern, equal to another field), each failing field showing its error message.
 */
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {

    private interface Check {
        boolean passes();
    }

    private final List<Check> checks = new ArrayList<>();

    public AwesomeValidation(ValidationStyle style) {
    }

    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        addValidation(activity, viewId, Pattern.compile(regex), errMsgId);
    }

    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        EditText field = activity.findViewById(viewId);
        add(field, () -> pattern.matcher(field.getText()).matches(), activity.getString(errMsgId));
    }

    /** The field confirmationViewId passes when its text equals that of the field viewId. */
    public void addValidation(Activity activity, int confirmationViewId, int viewId, int errMsgId) {
        EditText field = activity.findViewById(confirmationViewId);
        EditText original = activity.findViewById(viewId);
        add(field, () -> field.getText().toString().equals(original.getText().toString()),
                activity.getString(errMsgId));
    }

    private void add(EditText field, Check rule, String message) {
        checks.add(() -> {
            field.setError(rule.passes() ? null : message);
            return field.getError() == null;
        });
    }

    /** Checks every field, showing the error on each that fails; true when all pass. */
    public boolean validate() {
        boolean valid = true;
        for (Check check : checks) {
            valid &= check.passes();
        }
        return valid;
    }
}
