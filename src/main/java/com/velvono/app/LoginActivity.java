/*
 * Runs the sign-in screen. A ViewFlipper switches between the login, password reset and
 * registration pages, and each page's action button posts a form to the site's login endpoint with
 * Volley, then reads the HTML reply. The registration form is built at run time:
 * processRegisterClicked fetches the remote register page, parses it with Jsoup and inflates one
 * row per select and per input, and it records each generated field id and its label in inputInfo.
 * actRegister reads those rows back through inputInfo, merges them into registrationParams with
 * the select choices and posts them. It then matches the reply's error text against the labels to
 * mark fields. startBtn and stopBtn wrap every request in the button's progress animation.
 */
package com.velvono.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.simplepass.loadingbutton.customViews.CircularProgressButton;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.internal.LinkedTreeMap;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;
import com.velvono.app.others.Utils;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LoginActivity extends AppCompatActivity {

    /**
     * Extras key read by initViews. A value of LOGIN opens the login page, and any other value,
     * REGISTER included, opens the registration page.
     */
    public static final String MODE = "mode";
    public static final int LOGIN = 1;
    public static final int REGISTER = 2;
    private ViewFlipper vf;
    private ImageView logo;
    private LottieAnimationView regLoader, regErrorLoader;
    private LinearLayout regErrorContainer;
    private CircularProgressButton loginBtn, registerBtn, passBtn;
    /**
     * Holds the field names and values for the registration POST. Select values are stored as JSON
     * array text. LinkedHashMap keeps insertion order, so select choices come first, in the order
     * their dialogs were confirmed, and text inputs follow in form order. The map is cleared on
     * every form reload.
     */
    private final Map<String, String> registrationParams = new LinkedHashMap<>();
    /**
     * Maps each generated EditText id to its label text, in form order. It stays null until a
     * registration form response has been parsed, and actRegister iterates it, so a parsed form
     * must exist first.
     */
    private Map<Integer, String> inputInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.setStatusBarColor(this);
        initViews();
        Utils.syncCookies(this);
        // The remote config stored under remoteConfig supplies the logo URL and an optional list
        // of background animations.
        JSONObject json = Hawk.get("remoteConfig");
        // If logo_hr is absent, the path "/" is requested instead, and any failed load falls back
        // to the bundled black logo.
        Picasso.get()
                .load(json.optString("logo_hr", "/"))
                .error(R.drawable.logo_hr_black)
                .into(logo);
        // optString returns the fallback "null" both when the key is missing and when it holds
        // JSON null, so both cases skip the background.
        if (!json.optString("loginBg","null").equals("null")) {
            LottieAnimationView bg = findViewById(R.id.loginBg);
            try {
                // The stored value is treated as Gson's LinkedTreeMap, turned into a Gson tree,
                // and its "values" array of animation URLs is read. For example, three URLs give
                // nextInt(3), which is 0, 1 or 2, so a different background can appear on each
                // launch.
                LinkedTreeMap<String, Object> s = (LinkedTreeMap<String, Object>) json.get("loginBg");
                final JsonElement jsonElement = new Gson().toJsonTree(s);
                final JsonArray values = jsonElement.getAsJsonObject().getAsJsonArray("values");
                // An empty values array makes nextInt throw IllegalArgumentException, which leaves
                // the background without an animation.
                final int index = new Random().nextInt(values.size());
                final JsonElement element = values.get(index);
                // Lottie fetches and plays the chosen animation from the network.
                bg.setAnimationFromUrl(element.getAsString());
            } catch (JSONException | IllegalArgumentException e) {
                e.printStackTrace();
            }

        }


    }

    /**
     * Caches the views and wires the click handlers, and later methods rely on those fields.
     * Flipper child 0 is login, 1 is forgot password and 2 is registration.
     */
    private void initViews() {
        vf = findViewById(R.id.vf);
        // The same slide-in-left and slide-out-right animations play on every page switch,
        // whichever page comes next.
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
        vf.setInAnimation(in);
        vf.setOutAnimation(out);
        logo = findViewById(R.id.loginLogo);
        regLoader = findViewById(R.id.regLoader);

        regErrorContainer = findViewById(R.id.regErrorContainer);
        // Tapping the error container, which only shows after a failed fetch, runs the form fetch
        // again.
        regErrorContainer.setOnClickListener(l -> processRegisterClicked());
        regErrorLoader = findViewById(R.id.regErrorLoader);


        findViewById(R.id.viewForgotPAssword).setOnClickListener(this::viewForgotPAssword);
        findViewById(R.id.passToLogin).setOnClickListener(v -> viewLogin());
        loginBtn = findViewById(R.id.actLogin);
        loginBtn.setOnClickListener(v -> actLogin());
        registerBtn = findViewById(R.id.actRegister);
        registerBtn.setOnClickListener(v -> actRegister());
        passBtn = findViewById(R.id.actResetPassword);
        passBtn.setOnClickListener(v -> actResetPassword());

        // With no extras the flipper stays on its default child. Bundle.getInt returns 0 for a
        // missing key, so a non-null bundle without MODE also lands on the registration page.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getInt(MODE) == LOGIN) {
                viewLogin();
            } else {
                viewRegisterClicked();
            }
        }

    }

    public void viewLogin() {
        vf.setDisplayedChild(0);
    }

    public void viewForgotPAssword(View v) {
        vf.setDisplayedChild(1);
    }

    /**
     * The form is fetched only while the container is empty. Coming back to this page therefore
     * keeps the typed values, while a page left empty by a failed fetch is fetched again.
     */
    public void viewRegisterClicked() {
        vf.setDisplayedChild(2);
        LinearLayout inputParent = findViewById(R.id.inputParent);
        if (inputParent.getChildCount() == 0) {
            processRegisterClicked();
        }
    }


    /**
     * Clears the form area, shows the loader, then GETs the register page and rebuilds the form
     * from its HTML. It is called on first view, on retry and after a successful registration.
     */
    public void processRegisterClicked() {
        LinearLayout inputParent = findViewById(R.id.inputParent);
        // Old rows and the select choices made in them are removed first so a refetch does not
        // duplicate fields or post stale choices.
        inputParent.removeAllViews();
        registrationParams.clear();
        regErrorLoader.cancelAnimation();
        regErrorContainer.setVisibility(View.GONE);
        regLoader.setVisibility(View.VISIBLE);
        regLoader.playAnimation();
        final String URL = "https://www.studyportal.example/wp-login.php" + "?action=register";
        // Dropping any cached entry and turning caching off makes every form load come from the
        // network.
        MainApplication.getRequestQueue(this).getCache().remove(URL);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                response -> {
                    regLoader.cancelAnimation();
                    regLoader.setVisibility(View.GONE);
                    Log.e("response", response);
                    Document document = Jsoup.parse(response);
                    // Each select becomes a button row that opens a multi-choice dialog. Its label
                    // is the parent's own text, so <label>Course <select name="course[]"> gives
                    // "Course".
                    Elements selectEl = document.select("#registerform select");
                    for (Element element : selectEl) {
                        String spinnerName = element.parent().ownText();
                        String selectName = element.attr("name");

                        Elements elements = element.select("option");
                        // Per-select state that the lambdas below capture: mSelectedItems holds
                        // the indices ticked during the current dialog opening, and isChecked is
                        // handed to the dialog and persists between openings.
                        ArrayList<Integer> mSelectedItems = new ArrayList<>();
                        String[] items = new String[elements.size()];
                        boolean[] isChecked = new boolean[elements.size()];
                        for (int i = 0; i < elements.size(); i++) {
                            items[i] = elements.get(i).text();
                            isChecked[i] = false;
                        }

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // The row layout has a button at child 0 and a text input at child 1.
                        // Select rows remove child 1 and input rows remove child 0.
                        View view = inflater.inflate(R.layout.registration_form_item, null);
                        ViewGroup vg = (ViewGroup) view;
                        vg.removeViewAt(1);
                        MaterialButton materialButton = view.findViewById(R.id.textButton);
                        materialButton.setText("Click to select " + spinnerName);
                        materialButton.setTag(selectName);

                        materialButton.setOnClickListener(v -> {
                            final MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(LoginActivity.this);
                            alertBuilder.setTitle("Select " + spinnerName);


                            // Emptied on every opening, so Done adds only the ticks made during
                            // this opening.
                            mSelectedItems.clear();

                            alertBuilder.setMultiChoiceItems(items, isChecked, (dialog, which, isChecked1) -> {
                                if (isChecked1) {
                                    mSelectedItems.add(which);
                                } else if (mSelectedItems.contains(which)) {
                                    mSelectedItems.remove(Integer.valueOf(which));
                                }
                            });
                            alertBuilder.setPositiveButton("Done", (dialog, which) -> {
                                // Done marks the collected indices in isChecked, then collects the
                                // value attribute, not the display text, of every checked option.
                                // If the second and third options have values "7" and "9", the
                                // stored string is ["7","9"].
                                for (int c : mSelectedItems) {
                                    isChecked[c] = true;
                                }

                                JSONArray jsonArray = new JSONArray();
                                for (int i = 0; i < isChecked.length; i++) {
                                    if (isChecked[i]) {
                                        jsonArray.put(elements.get(i).val());

                                    }
                                }

                                Log.d("selectName", selectName + " and value: " + jsonArray.toString());
                                // The choices are stored as JSON text, and encodeParameters
                                // expands them into repeated fields when the name contains "[]".
                                // With nothing ticked, "[]" is stored.
                                registrationParams.put(selectName, jsonArray.toString());
                                if (jsonArray.length() > 0) {
                                    // For 2 choices and the label "Course", this reads "2 Courses
                                    // selected".
                                    materialButton.setText(MessageFormat.format("{0} {1}s selected", jsonArray.length(), spinnerName));
                                } else {
                                    materialButton.setText("Click to select " + spinnerName);
                                }
                            });
                            // Cancel only closes the dialog, and the stored value stays as it was.
                            alertBuilder.setNegativeButton("Cancel", (dialog, which) -> {
                            });
                            alertBuilder.create().show();

                        });


                        inputParent.addView(view);

                    }
                    // Every input becomes a text row, hidden and submit inputs included. Those two
                    // stay in inputInfo, so their preset values are still posted.
                    Elements inputs = document.select("#registerform input");
                    inputInfo = new LinkedHashMap<>();
                    for (int i = 0; i < inputs.size(); i++) {
                        Element element = inputs.get(i);
                        String inputType = element.attr("type");
                        String inputName = element.attr("name");
                        String inputId = element.attr("id");
                        String inputValue = element.attr("value");
                        String labelName;
                        // Looks for the label first on the parent, when its for attribute equals
                        // the input's name, then on the preceding sibling with the same for value.
                        // If neither matches, the label is empty.
                        if (element.parent().attr("for").equals(inputName)) {
                            labelName = element.parent().ownText();
                        } else {
                            if (element.previousElementSibling() != null && element.previousElementSibling().attr("for").equals(inputName)) {
                                labelName = element.previousElementSibling().text();
                            } else {
                                labelName = "";
                            }
                        }
                        // The layout id is the EditText id plus 777, and actRegister adds 777
                        // again to find the layout when it shows errors. For example, EditText 12
                        // goes with layout 789.
                        int editTextId = View.generateViewId();//TextEdit Unique ID
                        int inputLayoutId = editTextId + 777;//Layout unique ID with added value
                        // Empty labels are stored too, and actRegister skips them when it matches
                        // error text.
                        inputInfo.put(editTextId, labelName);

                        int inputTypeInt;
                        // Maps the HTML type attribute to a keyboard type. Password, text, hidden
                        // and any other type fall back to plain text.
                        switch (inputType) {
                            case "email":
                                inputTypeInt = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                                break;
                            case "tel":
                                inputTypeInt = InputType.TYPE_CLASS_PHONE;
                                break;
                            case "number":
                                inputTypeInt = InputType.TYPE_CLASS_NUMBER;
                                break;
                            default:
                                inputTypeInt = InputType.TYPE_CLASS_TEXT;
                        }

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.registration_form_item, null);
                        ViewGroup vg = (ViewGroup) view;
                        vg.removeViewAt(0);

                        TextInputLayout inputLayout = view.findViewById(R.id.textInput);
                        inputLayout.setHint(labelName);
                        inputLayout.setId(inputLayoutId);

                        if (inputType.equals("hidden") || inputType.equals("submit")) {
                            inputLayout.setVisibility(View.GONE);
                        }
                        TextInputEditText editText = view.findViewById(R.id.editTextInput);
                        editText.setId(editTextId);
                        editText.setInputType(inputTypeInt);
                        // The tag carries the form field name, which actRegister uses as the POST
                        // key.
                        editText.setTag(inputName);
                        // The preset value attribute is copied in, so hidden fields carry the
                        // values the server supplied.
                        if (!inputValue.isEmpty()) {
                            editText.setText(inputValue);
                        }

                        inputParent.addView(view);
                    }
                    // The register button is made visible only after the whole form has been
                    // built.
                    registerBtn.setVisibility(View.VISIBLE);
                }, error -> {
            regLoader.cancelAnimation();
            regLoader.setVisibility(View.GONE);
            regErrorLoader.playAnimation();
            regErrorContainer.setVisibility(View.VISIBLE);
            Toasty.error(getApplicationContext(), "Error occurred.", 2000).show();
        });

        stringRequest.setShouldCache(false);
        // Each attempt has a 75-second timeout, with Volley's default retry count and backoff
        // multiplier. The other requests here use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(75000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.getRequestQueue(this).add(stringRequest);
    }

    /**
     * Merges every text field into registrationParams, posts the form, and then either marks field
     * errors or reloads the form and shows a welcome dialog.
     */
    public void actRegister() {
        startBtn(registerBtn);
        // Each EditText is found again by its generated id, and its name comes from its tag. Any
        // error shown on the text field itself is cleared before the new values are sent.
        for (Map.Entry<Integer, String> entry : inputInfo.entrySet()) {
            TextInputEditText editText = findViewById(entry.getKey());
            String inputName = (String) editText.getTag();
            String inputValue = "";
            if (editText.getText() != null) {
                inputValue = editText.getText().toString();
            }
            editText.setError(null);
            // registrationParams keeps the select choices made since the form was loaded, and they
            // are sent along with the current text values.
            registrationParams.put(inputName, inputValue);
        }

        final String URL = "https://www.studyportal.example/wp-login.php" + "?action=register";
        MainApplication.getRequestQueue(this).getCache().remove(URL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    stopBtn(registerBtn, false);
                    Document document = Jsoup.parse(response);
                    // A login_error element in the reply means the registration was rejected, and
                    // its absence is treated as success.
                    Element element = document.getElementById("login_error");
                    if (element != null) {

                        String error = element.ownText();
                        // The error text is split on colons, and each non-empty piece is checked
                        // against every label without regard to case. A piece containing "email"
                        // puts its message on the layout of a field labelled "Email" (id plus
                        // 777). A piece may mark several fields, and a piece that matches no label
                        // is shown as a toast.
                        String[] eMessages = error.split(":");
                        for (String msg: eMessages) {
                            if (!msg.isEmpty()) {
                                boolean isWithKey = false;
                                for (Map.Entry<Integer, String> entry : inputInfo.entrySet()) {
                                    String label = entry.getValue();
                                    Log.d("inputError",msg + "\n label:" + label);
                                    if (label != null && !label.isEmpty()) {
                                        if (msg.toLowerCase().contains(label.toLowerCase())) {
                                            TextInputLayout editTextLayout = findViewById(entry.getKey() + 777);
                                            editTextLayout.setError(msg);
                                            isWithKey = true;
                                        }
                                    }
                                }
                                if (!isWithKey) {
                                    Toasty.error(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    } else {
                        // After success the form is reloaded, which clears the typed values and
                        // the select choices before the welcome dialog shows.
                        processRegisterClicked();
                        Utils.customDialog(LoginActivity.this, R.raw.signup_email_hello, null
                                , "Welcome!", "Registration is successful. An email with password reset link has been sent to your inbox. Please check before login."
                                , null, "Done", null);
                    }

                    Log.e("response", response);
                }, error -> {
            stopBtn(registerBtn, false);
            Toasty.error(getApplicationContext(), "Error occured", 2000).show();
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Log.d("select final", registrationParams.toString());
                return registrationParams;
            }

            @Override
            public byte[] getBody() {
                Map<String, String> params = getParams();
                if (params != null && params.size() > 0) {
                    return encodeParameters(params, getParamsEncoding());
                }
                return null;
            }

            // Produces the same key=value& format as Volley's default encoding, except that a key
            // containing "[]" has its JSON array value expanded. "course[]" with ["7","9"] becomes
            // course%5B%5D=7&course%5B%5D=9&.
            private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) {
                StringBuilder encodedParams = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // A null key or value stops encoding with an IllegalArgumentException, the
                        // same check Volley's own encoder makes.
                        if (entry.getKey() == null || entry.getValue() == null) {
                            throw new IllegalArgumentException(
                                    String.format("Request#getParams() or Request#getPostParams() returned a map "
                                                    + "containing a null key or value: (%s, %s). All keys "
                                                    + "and values must be non-null.",
                                            entry.getKey(), entry.getValue()));
                        }
                        if (entry.getKey().contains("[]")) {
                            JSONArray jsonArray = new JSONArray(entry.getValue());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                makeUrl(encodedParams, paramsEncoding, entry.getKey(), jsonArray.getString(i));
                            }
                        } else {
                            makeUrl(encodedParams, paramsEncoding, entry.getKey(), entry.getValue());
                        }
                    }

                    return encodedParams.toString().getBytes(paramsEncoding);
                } catch (UnsupportedEncodingException | JSONException uee) {
                    throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
                }
            }

            // URL-encodes one pair and appends it. Every pair ends with '&', so the finished body
            // does too.
            private void makeUrl(StringBuilder encodedParams, String paramsEncoding, String key, String value) throws UnsupportedEncodingException {
                encodedParams.append(URLEncoder.encode(key, paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                encodedParams.append('&');
            }
        };

        stringRequest.setShouldCache(false);
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(75000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.getRequestQueue(this).add(stringRequest);

    }


    /**
     * Posts the email and password with the remember-me and submit fields. A known phrase in the
     * reply means success, and the app then restarts from SplashActivity.
     */
    public void actLogin() {
        startBtn(loginBtn);
        EditText email = findViewById(R.id.editTextEmail);
        EditText pass = findViewById(R.id.editTextPassword);
        final String URL = "https://www.studyportal.example/wp-login.php";
        MainApplication.getRequestQueue(this).getCache().remove(URL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    // The password is cleared after every reply and every error, while the email
                    // stays filled.
                    pass.getText().clear();
                    // Success is judged only by this phrase in the HTML. Any other reply is
                    // reported as a mismatched password or email.
                    if (response.contains("You have been logged in successfully")) {
                        stopBtn(loginBtn, true);
                        // The 900 ms delay matches stopBtn's revert delay, so the success
                        // animation shows before finishAffinity closes this task's activities and
                        // the splash screen starts.
                        new Handler().postDelayed(() -> {
                            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                            finishAffinity();
                            startActivity(intent);
                        }, 900);

                    } else {
                        stopBtn(loginBtn, false);
                        SuperActivityToast.create(LoginActivity.this, new Style(), Style.TYPE_STANDARD)
                                .setText("Password/Email did not match.")
                                .setDuration(Style.DURATION_LONG)
                                .setColor(PaletteUtils.getSolidColor("F44336"))
                                .setAnimations(4).show();
                    }
                    Log.e("response", response);
                }, error -> {
            stopBtn(loginBtn, false);
            pass.getText().clear();
            Toasty.error(getApplicationContext(), "Error occurred", 2000).show();
        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("log", email.getText().toString());
                params.put("pwd", pass.getText().toString());
                params.put("rememberme", "forever");
                params.put("wp-submit", "Log In");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(75000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.getRequestQueue(this).add(stringRequest);

    }


    /**
     * Posts the entered login or email to the lost-password action. An error element, a known
     * confirmation phrase, or neither decides which message appears.
     */
    public void actResetPassword() {
        startBtn(passBtn);
        EditText editText = findViewById(R.id.editTextPassEmail);
        final String URL = "https://www.studyportal.example/wp-login.php?action=lostpassword";
        MainApplication.getRequestQueue(this).getCache().remove(URL);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                    Document document = Jsoup.parse(response);
                    Element element = document.getElementById("login_error");
                    if (element != null) {
                        stopBtn(passBtn, false);
                        // Colons become line breaks, so "Error: no account" shows as "Error" and "
                        // no account" on two lines.
                        String error = element.ownText().replace(":", "\n");
                        SuperActivityToast.create(LoginActivity.this, new Style(), Style.TYPE_STANDARD)
                                .setText(error)
                                .setDuration(Style.DURATION_LONG)
                                .setColor(PaletteUtils.getSolidColor("F44336"))
                                .setAnimations(4).show();
                    } else {
                        // Without an error element, only this confirmation phrase counts as
                        // success. Any other page is reported as an unknown response.
                        if (response.contains("Check your email for the confirmation link, then visit the")) {
                            stopBtn(passBtn, true);
                            editText.getText().clear();
                            Utils.customDialog(LoginActivity.this, R.raw.email_sent, null
                                    , null, "Confirmation link has been sent. Please check your email"
                                    , null, "Okay", null);
                        } else {
                            stopBtn(passBtn, false);
                            Toasty.error(getApplicationContext(), "Unknown response", Toast.LENGTH_LONG).show();
                        }
                    }
                    Log.e("response", response);
                }, error -> {
            stopBtn(passBtn, false);
            Toasty.error(getApplicationContext(), "Error occurred.", 2000).show();

        }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new LinkedHashMap<>();
                params.put("user_login", editText.getText().toString());
                params.put("wp-submit", "Get New Password");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(75000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MainApplication.getRequestQueue(this).add(stringRequest);

    }

    /**
     * Turns the button into a spinner. Every action calls this before its request, and each of its
     * response and error paths calls stopBtn.
     */
    private void startBtn(CircularProgressButton btn) {
        btn.startAnimation();
    }

    private void stopBtn(CircularProgressButton btn, boolean isSuccess) {
        // The done state shows the success or error color with a matching icon. After 900 ms the
        // button reverts to its normal form, so the user can try again.
        int finalCorner = ContextCompat.getColor(this, isSuccess ? R.color.successColor : R.color.errorColor);
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
                isSuccess ? R.drawable.ic_done : R.drawable.ic_error);
        btn.doneLoadingAnimation(finalCorner, icon);
        new Handler().postDelayed(btn::revertAnimation, 900);
    }

}
