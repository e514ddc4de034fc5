/*
 * Adds nothing to PasswordActivity; a separate activity class with identical behaviour.
 */
package com.quaviro.privacy.ui;

public class FakeCalculator extends PasswordActivity {

}
