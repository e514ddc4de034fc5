/*
 * Subclass of PasswordActivity that adds no members and inherits all its behaviour.
 */
package com.quaviro.privacy;

import com.quaviro.privacy.ui.PasswordActivity;

public class ShortActivity extends PasswordActivity
{

}
