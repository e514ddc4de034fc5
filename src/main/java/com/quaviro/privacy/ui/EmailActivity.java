/*
 * Stores a recovery email address and, in "isfind" mode, emails the stored real password to that
 * address. onCreate reads the "isfind" extra and shows either the panel for entering and saving
 * the address or the panel with the saved address and a send button. Sending builds the message
 * from PasswordStore, passing pattern passwords through remapDigits, and hands it to
 * MailSender.sendAsync. The callback closes the progress dialog and shows the result toast on the
 * UI thread by posting through a view.
 */
package com.quaviro.privacy.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.privacy.BaseActivity;
import com.quaviro.privacy.R;
import com.quaviro.privacy.mail.MailSender;
import com.quaviro.privacy.theme.RoundDrawable;
import com.quaviro.privacy.util.DensityUtils;
import com.quaviro.privacy.util.PasswordStore;

public class EmailActivity extends BaseActivity {

    private EditText emailInput;
    private TextView emailText;
    private View sendPanel;
    private View findPanel;

    /**
     * Replaces each character '0' to '8' with the digit from the table below; any other character,
     * including '9', is dropped, so the result can be shorter than the input. For example, "0126"
     * gives "1473".
     */
    static String remapDigits(String password) {
        StringBuilder newPass = new StringBuilder();
        char[] passwords = password.toCharArray();

        for (char c : passwords) {
            String mappedDigit = null;
            if ('0' == c) {
                mappedDigit = "1";
            } else if ('1' == c) {
                mappedDigit = "4";
            } else if ('2' == c) {
                mappedDigit = "7";
            } else if ('3' == c) {
                mappedDigit = "2";
            } else if ('4' == c) {
                mappedDigit = "5";
            } else if ('5' == c) {
                mappedDigit = "8";
            } else if ('6' == c) {
                mappedDigit = "3";
            } else if ('7' == c) {
                mappedDigit = "6";
            } else if ('8' == c) {
                mappedDigit = "9";
            }

            if (!TextUtils.isEmpty(mappedDigit)) {
                newPass.append(mappedDigit);
            }
        }

        return newPass.toString();
    }

    private String buildRecoveryText() {
        StringBuilder builder = new StringBuilder();

        // A pattern password is sent through remapDigits; a typed password is sent as stored.
        if (PasswordStore.getInstance().isPasswordPattern()) {
            builder.append(getString(R.string.recovery_password_pattern_hint) + "\n");
            builder.append(getString(R.string.real_password_hint) + getString(R.string.pattern_order_hint) + remapDigits(PasswordStore.getInstance().getRealPassword()));
        } else {
            builder.append(getString(R.string.recovery_password_input_hint) + "\n");
            builder.append(getString(R.string.real_password_hint) + PasswordStore.getInstance().getRealPassword());
        }
        return builder.toString();
    }

    private void saveEmail() {
        String email = emailInput.getText().toString();
        int textRes = 0;
        // The only checks are that the text is non-empty and contains "@", so an entry like "a@"
        // is accepted and saved.
        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            textRes = R.string.email_input_error;
        } else {
            PasswordStore passwordStore = PasswordStore.getInstance();
            passwordStore.setEmail(email);
            // setEmail alone does not persist the address; save writes it out.
            passwordStore.save();
            textRes = R.string.input_email_finish;
        }
        Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show();
    }

    /**
     * A new dialog is created on each send and dismissed only from the mail callback.
     */
    ProgressDialog progressDialog;

    private void sendEmail() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.send_mail_hint));
        progressDialog.show();

        MailSender.sendAsync(PasswordStore.getInstance().getEmail(), getString(R.string.recovery_subject), buildRecoveryText(), new MailSender.MailCallback() {
            @Override
            public void onResult(final boolean success) {
                // Nothing is shown if the activity is already finishing when the result arrives.
                if (isFinishing()) {
                    return;
                }

                // Posting through a view runs the dialog and toast code on the UI thread, whatever
                // thread delivers the callback.
                sendPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        int textRes = success ? R.string.send_mail_success : R.string.send_mail_fail;
                        Toast.makeText(EmailActivity.this, textRes, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.send_btn:

                    sendEmail();
                    break;

                case R.id.find_btn:
                    Intent intent = new Intent(EmailActivity.this, AboutActivity.class);
                    // Opens AboutActivity with the "find" extra set to true.
                    intent.putExtra("find", true);
                    startActivity(intent);
                    break;

                case R.id.save_email:
                    saveEmail();
                    break;
            }
        }
    };

    public void onClickBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_layout);

        emailInput = (EditText) findViewById(R.id.input_email);
        emailText = (TextView) findViewById(R.id.email_textview);

        sendPanel = findViewById(R.id.send_panel);
        findPanel = findViewById(R.id.find_panel);

        findViewById(R.id.send_btn).setOnClickListener(clickListener);
        findViewById(R.id.save_email).setOnClickListener(clickListener);
        findViewById(R.id.find_btn).setOnClickListener(clickListener);

        // The "isfind" extra picks the panel: true shows the saved address with a send button,
        // false shows the editable address with a save button.
        if (getIntent().getBooleanExtra("isfind", false)) {
            sendPanel.setVisibility(View.GONE);
            findPanel.setVisibility(View.VISIBLE);
            emailText.setText(PasswordStore.getInstance().getEmail());
            // Rounded background with a 2dp radius converted to pixels; the same drawable is
            // applied to whichever button the visible panel uses.
            findViewById(R.id.send_btn).setBackgroundDrawable(new RoundDrawable(DensityUtils.dpToPx(this, 2.0F)));
        } else {
            sendPanel.setVisibility(View.VISIBLE);
            findPanel.setVisibility(View.GONE);
            emailInput.setText(PasswordStore.getInstance().getEmail());
            findViewById(R.id.save_email).setBackgroundDrawable(new RoundDrawable(DensityUtils.dpToPx(this, 2.0F)));
        }

        findViewById(R.id.find_btn).setBackgroundDrawable(new RoundDrawable(DensityUtils.dpToPx(this, 2.0F)));
    }
}
