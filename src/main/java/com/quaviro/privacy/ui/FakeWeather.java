package com.quaviro.privacy.ui;

//天气
public class FakeWeather extends PasswordActivity {
}
