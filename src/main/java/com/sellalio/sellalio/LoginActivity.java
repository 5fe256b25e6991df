/*
 * Signs the user in from an email, an age and a sex, then opens the mode selection screen. The
 * fields are validated locally before ServerHelper.requestLogin is sent, and the reply comes back
 * to onLoggedIn or onErrorResponse. The values of the last login are stored with ValueStorage, so
 * a later start fills the form and logs in at once. A saved user also lets the app continue when
 * the server cannot be reached. loginRequest is non-null while a request is pending, and it blocks
 * a second one.
 */
package com.sellalio.sellalio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sellalio.sellalio.server.ServerHelper;
import com.sellalio.sellalio.user.User;

public class LoginActivity extends AppCompatActivity implements ServerHelper.LoginResponseListener, Response.ErrorListener {
    private EditText emailText, ageText;
    private View loginFormView;
    private ProgressBar progressBar;
    private Button loginButton;

    /**
     * Pending server request, or null; both response handlers reset it.
     */
    private Request loginRequest;
    private RadioGroup sexRadioGroup;
    private RadioButton maleSexRadio, femaleSexRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailText = (EditText)findViewById(R.id.login_email);
        ageText = (EditText)findViewById(R.id.login_age);
        sexRadioGroup = (RadioGroup)findViewById(R.id.login_radio_group_sex);
        maleSexRadio = (RadioButton)findViewById(R.id.login_radio_male);
        femaleSexRadio = (RadioButton)findViewById(R.id.login_radio_female);

        Button signInButton = (Button)findViewById(R.id.login_btn_signin);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        loginFormView = findViewById(R.id.login_form);
        progressBar = (ProgressBar)findViewById(R.id.login_progress);

        // Fill the fields if the user has already logged in
        if(ValueStorage.isConnected(this)){
            emailText.setText(ValueStorage.getLastUserMail(this));
            ageText.setText(ValueStorage.getLastAge(this).toString());
            int sex = ValueStorage.getLastSex(this);
            // Any stored sex other than male selects the female button.
            if(sex == User.SEX_MALE)
                maleSexRadio.setChecked(true);
            else
                femaleSexRadio.setChecked(true);

            attemptLogin();
        }
    }

    private void attemptLogin(){
        // A tap while a request is pending does nothing.
        if(loginRequest == null) {
            emailText.setError(null);
            ageText.setError(null);

            View focusView = null;
            boolean cancel = false;

            String ageStr = ageText.getText().toString();
            String email = emailText.getText().toString();
            // Anything other than the male button counts as female, including no button being
            // checked.
            int sex = maleSexRadio.isChecked() ? User.SEX_MALE : User.SEX_FEMALE;
            int age = 0;

            // An empty email passes; only a non-empty one must contain "@".
            if(!TextUtils.isEmpty(email)) {
                if(!isEmailValid(email)) {
                    emailText.setError(getString(R.string.login_error_invalid_email));
                    focusView = emailText;
                    cancel = true;
                }
            }

            // Ten digits or more can overflow an int; such an age is refused like a missing one.
            if(!TextUtils.isEmpty(ageStr) && TextUtils.isDigitsOnly(ageStr) && ageStr.length() < 10) {
                age = Integer.parseInt(ageStr);
            }
            else{
                ageText.setError(getString(R.string.login_error_field_required));
                focusView = ageText;
                cancel = true;
            }

            // An empty, non-digit or too long age leaves age at 0, which also fails here. The
            // invalid-age message therefore replaces the required-field one.
            if(!isAgeValid(age)){
                ageText.setError(getString(R.string.login_error_invalid_age));
                focusView = ageText;
                cancel = true;
            }

            // If cancelled due to a missing or invalid field
            if(cancel){
                // Focus goes to the last failing field checked, so the age field takes it over the
                // email field.
                focusView.requestFocus();
            }
            else{
                showProgress(true);

                // This activity is both listener for the reply, and the request is kept so that
                // repeated taps are blocked.
                loginRequest = ServerHelper.requestLogin(this, email, age, sex, this, this);
            }
        }
    }

    private boolean isEmailValid(String email){
        return email.contains("@");
    }

    /**
     * Accepts 2 to 98 inclusive: for example 1 and 99 are refused, and 25 is accepted.
     */
    private boolean isAgeValid(Integer age){
        return age > 1 && age < 99;
    }

    /**
     * Swaps the form and the progress bar. Visibility is set at once and set again when each fade
     * ends, so both views finish in the requested state.
     */
    private void showProgress(final boolean show){
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });

            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
    }

    @Override
    public void onLoggedIn(User user) {
        loginRequest = null;

        // The whole user and the form values are stored, so the next start can refill the form and
        // log in without input, and onErrorResponse can fall back to this user.
        ValueStorage.saveUser(this, user);
        ValueStorage.setLastUserMail(this, user.getEmail());
        ValueStorage.setLastAge(this, user.getAge());
        ValueStorage.setLastSex(this, user.getSex());
        ValueStorage.setIsConnected(this, true);

        User.setUser(user);

        // When the ignoreStart extra is true, this screen just closes instead of opening mode
        // selection. FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of
        // that screen.
        if(!getIntent().getBooleanExtra("ignoreStart", false)){
            Intent intent = new Intent(this, SelectModeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        finish();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Any request error, not only a network one, falls back to the saved user if one exists,
        // logging in with the data of the last successful login.
        User lastUser = ValueStorage.getSavedUser(this);

        if(lastUser != null) // An user already logged in
            onLoggedIn(lastUser);
        else{
            // Without a saved user, the form is shown again and a new attempt is allowed.
            showProgress(false);
            loginRequest = null;

            Log.e("Sellalio", "login error " + error.getMessage());
            Toast toast = Toast.makeText(this, "Impossible de joindre le serveur, veuillez vérifier l'état de votre connexion", Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
