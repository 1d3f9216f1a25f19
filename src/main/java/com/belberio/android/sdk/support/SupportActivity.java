package com.belberio.android.sdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belberio.android.sdk.support.views.InputValidator;
import com.belberio.android.sdk.support.views.ViewUtils;

/**
 * Support activity letting the user pick a category and write a message sent by email.
 * <p/>
 * Use static {@link #start(android.content.Context, String, String[], String)} or helper
 * {@link com.belberio.android.sdk.support.SupportEmail.Builder} to start it.
 */
public class SupportActivity extends AppCompatActivity {

    protected String email;
    protected String extraInformation;

    protected Spinner categorySpinner;
    protected EditText messageInput;
    protected Button sendButton;

    protected ArrayAdapter<String> categoryAdapter;

    //region Lifecyle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_lib_activity_support);

        Intent intent = getIntent();
        // All three extras must be present, which start always ensures; otherwise onCreate throws
        // IllegalArgumentException.
        if (!intent.hasExtra(Extras.EXTRA_CATEGORIES) ||
                !intent.hasExtra(Extras.EXTRA_EMAIL) ||
                !intent.hasExtra(Extras.EXTRA_BODY_EXTRA_INFORMATION)) {
            throw new IllegalArgumentException("No categories were found. " +
                    "Please use SupportActivity#start(Context, String, String[], String)");
        }

        String[] categories = intent.getStringArrayExtra(Extras.EXTRA_CATEGORIES);
        email = intent.getStringExtra(Extras.EXTRA_EMAIL);
        extraInformation = intent.getStringExtra(Extras.EXTRA_BODY_EXTRA_INFORMATION);

        categorySpinner = (Spinner) ViewUtils.findView(this, R.id.activity_support_spinner);
        messageInput = (EditText) ViewUtils.findView(this, R.id.activity_support_edit_text);
        sendButton = (Button) ViewUtils.findView(this, R.id.activity_support_btn_send);
        // The keyboard's Done action sends just like the button; returning true consumes it, while
        // other actions fall through to default handling.
        ViewUtils.bindEditorActionListener(messageInput, new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                if (action == EditorInfo.IME_ACTION_DONE) {
                    sendMessage();
                    return true;
                }

                return false;
            }
        });

        ViewUtils.bindClickListener(sendButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });

        categoryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                categories);
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ViewUtils.bindAdapter(categorySpinner, categoryAdapter);
    }

    //endregion

    //region Event

    protected void sendMessage() {
        InputValidator.checkNotNull(categorySpinner);
        InputValidator.checkNotNull(messageInput);

        String message = messageInput.getText().toString();
        // Messages under 45 characters are rejected with a toast: 44 characters are refused, 45
        // accepted.
        if (TextUtils.isEmpty(message) || message.length() < 45) {
            Toast.makeText(this, R.string.activity_support_error_message_too_short,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The adapter holds only Strings, so the cast holds; with no categories the selection is
        // null.
        String category = (String) categorySpinner.getSelectedItem();

        // Coming from SupportEmail.Builder, the extra information starts with two newlines, so it
        // follows the message as a separate block.
        String content = message + extraInformation;

        SupportEmail.sendEmail(this, email, category, content);
    }

    //endregion

    //region Starter

    /**
     * Shows support activity with the given categories
     * <p/>
     * Prefer {@link com.belberio.android.sdk.support.SupportEmail.Builder} to easily show it.
     *
     * @param context               a context
     * @param email                 the email receiving the message
     * @param categories            the string array of categories
     * @param extraInformation      the extra information appended to the message
     */
    public static void start(Context context, String email, String[] categories,
                             String extraInformation) {

        Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra(Extras.EXTRA_CATEGORIES, categories);
        intent.putExtra(Extras.EXTRA_EMAIL, email);
        intent.putExtra(Extras.EXTRA_BODY_EXTRA_INFORMATION, extraInformation);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    //endregion

    private static final class Extras {
        /**
         * These keys are only read back by this activity, so they need only match between start
         * and onCreate.
         */
        private static final String EXTRA_CATEGORIES = "SupportActivity.Extras" +
                ".EXTRA_CATEGORIES";
        private static final String EXTRA_EMAIL = "SupportActivity.Extras.EXTRA_EMAIL";
        private static final String EXTRA_BODY_EXTRA_INFORMATION =
                "SupportActivity.Extras.EXTRA_BODY_EXTRA_INFORMATION";
    }

}
