package com.quaviro.privacy.ui;

//时钟
public class FakeTimeActivity extends PasswordActivity {
}
