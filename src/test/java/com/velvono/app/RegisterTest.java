/*
 * Tests the registration form that LoginActivity builds from the server in REGISTER mode: its
 * seven rows, the multi-choice course picker, errors from the server shown on their fields, a
 * successful registration that resets the form, and the retry shown when loading the form fails.
 */
package com.velvono.app;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.orhanobut.hawk.Hawk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import studyportal.StubServer;

public class RegisterTest extends AppTestBase {

    /**
     * Finds a text field by its hint: each form row is a container whose first child is the
     * widget, and rows whose first child is not a TextInputLayout, such as the course button, are
     * passed over. It throws AssertionError when no hint matches, so a missing field fails the
     * test at this call.
     */
    private static TextInputLayout field(LinearLayout form, String label) {
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = ((ViewGroup) form.getChildAt(i)).getChildAt(0);
            if (child instanceof TextInputLayout && label.contentEquals(((TextInputLayout) child).getHint())) return (TextInputLayout) child;
        }
        throw new AssertionError("no field " + label);
    }

    @Test
    public void theServersFormRegistersWithTheChosenCoursesAndRoutesErrorsToTheirFields() throws Exception {
        pastIntro();
        Hawk.put("remoteConfig", new JSONObject());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra(LoginActivity.MODE, LoginActivity.REGISTER)).setup().get();
        LinearLayout form = login.findViewById(R.id.inputParent);
        waitFor(() -> form.getChildCount() == 7);
        // Row 0 holds the course button; picking items 0 and 2 and confirming sets its text to 2
        // Courses selected, and the server later stores 3 and 9, so the form sends the courses'
        // ids and not their positions.
        MaterialButton course = (MaterialButton) ((ViewGroup) form.getChildAt(0)).getChildAt(0);
        course.performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        choose.getListView().performItemClick(choose.getListView().getChildAt(0), 0, 0);
        choose.getListView().performItemClick(choose.getListView().getChildAt(2), 2, 2);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals("2 Courses selected", course.getText().toString());

        field(form, "Username").getEditText().setText("demo");
        // With the taken name demo, the test waits until the Email field also has an error and
        // then checks the exact Username message, including its leading and trailing spaces.
        login.findViewById(R.id.actRegister).performClick();
        waitFor(() -> field(form, "Email").getError() != null);
        assertEquals(" This username is already registered. Please choose another one. ", field(form, "Username").getError().toString());

        field(form, "Username").getEditText().setText("asha");
        field(form, "Email").getEditText().setText("asha@studyportal.example");
        login.findViewById(R.id.actRegister).performClick();
        // A new name and email register: the server stores the two course ids, a dialog appears,
        // and the form comes back with seven rows and an empty Username.
        waitFor(() -> server.users.containsKey("asha"));
        assertEquals("[\"3\",\"9\"]", server.users.get("asha").get("courses").toString());
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("customDialogFragment") != null);
        waitFor(() -> form.getChildCount() == 7);
        assertEquals("", field(form, "Username").getEditText().getText().toString());
    }

    @Test
    public void aFailedFormLoadOffersARetryThatLoadsIt() throws Exception {
        pastIntro();
        Hawk.put("remoteConfig", new JSONObject());
        // With the server stopped the form load fails and shows regErrorContainer; after a
        // restart, clicking it loads the seven rows and hides the container.
        StubServer.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra(LoginActivity.MODE, LoginActivity.REGISTER)).setup().get();
        View retry = login.findViewById(R.id.regErrorContainer);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        StubServer.start();
        retry.performClick();
        LinearLayout form = login.findViewById(R.id.inputParent);
        waitFor(() -> form.getChildCount() == 7);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
