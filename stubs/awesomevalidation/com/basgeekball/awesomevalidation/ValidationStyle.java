/*
 * Stand-in for the AwesomeValidation library, which no registry serves: only the style the app uses.
 */
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    /** The error message is shown on the field itself. */
    BASIC
}
