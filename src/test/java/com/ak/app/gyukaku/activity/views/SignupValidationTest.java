/*
 * Drives the sign-up form of CustomGalberiaLoginActivity under Robolectric, submitting one bad
 * field at a time and checking the message each refusal gives. It then checks the birth date
 * handling: a future date is refused and a past one is shown as formatted text.
 */
package com.ak.app.gyukaku.activity.views;

import static com.ak.app.gyukaku.activity.Ui.click;
import static com.ak.app.gyukaku.activity.Ui.dialogMessage;
import static com.ak.app.gyukaku.activity.Ui.string;
import static com.ak.app.gyukaku.activity.Ui.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ak.app.gyukaku.activity.CustomGalberiaLoginActivity;
import com.ak.app.gyukaku.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SignupValidationTest {

  /**
   * Types all six fields before each click, so every case sets the whole form itself. It returns
   * what Ui.dialogMessage reports after the sign-up click.
   */
  private String submit(CustomGalberiaLoginActivity screen, String first, String last, String email, String password,
      String confirm, String phone) {
    type(screen, R.id.LoginHome_et_FirstNamePunchAcnt, first);
    type(screen, R.id.LoginHome_et_LastNamePunchAcnt, last);
    type(screen, R.id.LoginHome_et_EmailPunchAcnt, email);
    type(screen, R.id.LoginHome_et_Password, password);
    type(screen, R.id.LoginHome_et_ConfirmPassword, confirm);
    type(screen, R.id.LoginHome_et_phoneNumber, phone);
    click(screen, R.id.LoginHome_btn_SignUp);
    return dialogMessage();
  }

  @Test public void signUpFormRefusesBadInputWithItsMessages() {
    // setup() runs the activity through create, start and resume, so its views exist before any
    // typing.
    CustomGalberiaLoginActivity screen = Robolectric.buildActivity(CustomGalberiaLoginActivity.class,
        new Intent().putExtra("From", "SignUp")).setup().get();
    // Each case changes one field from values that pass the other checks. The phone stays empty in
    // every case but the last, so the empty phone is not what these messages are about.
    assertEquals(string(R.string.info_text_enterallfld), submit(screen, "", "Park", "r@example.com", "secret9", "secret9", ""));
    // A digit in the first name gives the invalid-field message formatted with the first-name
    // hint. The next case gives the same message for an @ in the last name.
    assertEquals(screen.getString(R.string.str_error_validfield, string(R.string.str_fname_hint)),
        submit(screen, "R1ley", "Park", "r@example.com", "secret9", "secret9", ""));
    assertEquals(screen.getString(R.string.str_error_validfield, string(R.string.str_lname_hint)),
        submit(screen, "Riley", "P@rk", "r@example.com", "secret9", "secret9", ""));
    assertEquals(string(R.string.str_error_email), submit(screen, "Riley", "Park", "r@example", "secret9", "secret9", ""));
    // Five characters ('abc12') are refused as too short, while the seven of 'secret9' pass in the
    // other cases.
    assertEquals(string(R.string.info_text_password_short), submit(screen, "Riley", "Park", "r@example.com", "abc12", "abc12", ""));
    assertEquals(string(R.string.info_text_password_mismatch),
        submit(screen, "Riley", "Park", "r@example.com", "secret9", "secret8", ""));
    assertEquals(string(R.string.str_error_phone), submit(screen, "Riley", "Park", "r@example.com", "secret9", "secret9", "555123"));

    // The date cases call the view's onDateSelected directly, without a picker.
    CustomGalberiaSignupView form = screen.findViewById(R.id.LoginSignup_VIEW_SignUp);
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
    form.onDateSelected(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
    assertEquals(string(R.string.str_valid_date), ShadowToast.getTextOfLatestToast());
    // Month 3 gives April, so months here count from 0 like Calendar's; the expected 'Apr 12,
    // 1990' shows this.
    form.onDateSelected(1990, 3, 12);
    assertEquals("Apr 12, 1990", ((android.widget.TextView) screen.findViewById(R.id.LoginHome_et_Birthdate)).getText().toString());
  }
}
