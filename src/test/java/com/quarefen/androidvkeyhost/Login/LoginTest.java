/*
 * Covers the welcome, sign-up and sign-in screens under Robolectric with Firebase Auth, reading
 * results from the database through Fixture.value. Each helper signs out first so its screen
 * starts with no current user, fills the form fields, taps the submit button and runs idle() so
 * auth and database callbacks finish before assertions. A sign-up must write the account node
 * under the uid and a position node under the mail with its dots removed, then open the lock list.
 * Refused input must leave no user, no next screen and no data.
 */
package com.quarefen.androidvkeyhost.Login;

import static com.quarefen.androidvkeyhost.Fixture.idle;
import static com.quarefen.androidvkeyhost.Fixture.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.quarefen.androidvkeyhost.Fixture;
import com.quarefen.androidvkeyhost.Lock.LocklistMainActivity;
import com.quarefen.androidvkeyhost.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void welcomeScreenOpensSignInAndSignUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each button starts one screen; the first read removes its intent, so the second read
        // sees only the sign-up one.
        main.findViewById(R.id.signInBtn).performClick();
        assertEquals(loginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.signUpBtn).performClick();
        assertEquals(SignupMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private SignupMainActivity signUp(String name, String mail) {
        // Signing out first means the screen starts with no current user.
        FirebaseAuth.getInstance().signOut();
        SignupMainActivity signup = Robolectric.buildActivity(SignupMainActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.mNameField)).setText(name);
        ((EditText) signup.findViewById(R.id.mEmailField)).setText(mail);
        ((EditText) signup.findViewById(R.id.mPasswordField)).setText(Fixture.PASSWORD);
        signup.findViewById(R.id.mRegisterBtn).performClick();
        // Registration and its database writes finish only after idle().
        idle();
        return signup;
    }

    @Test
    public void signUpWritesTheAccountTreeAndOpensTheLockList() {
        // A fresh address keeps registration from colliding with an existing account.
        String mail = Fixture.newMail();
        SignupMainActivity signup = signUp("Hanna", mail);

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Map<?, ?> account = (Map<?, ?>) value(uid + "/host_user_account");
        assertEquals("Hanna", account.get("host_user_displayname"));
        assertEquals(mail, account.get("host_user_mail"));
        assertEquals("open", account.get("host_user_notification_state"));
        // Only the lengths of msd and position_code are checked: six and four characters.
        assertEquals(6, ((String) account.get("msd")).length());
        // The quota is stored as the string 1, not as a number.
        assertEquals("1", value(uid + "/Lockquantity/quantity"));
        // The position lives under the mail with its dots removed, not under the uid.
        Map<?, ?> position = (Map<?, ?>) value(mail.replace(".", "") + "/position");
        assertEquals("Admin", position.get("positionname"));
        assertEquals(4, ((String) position.get("position_code")).length());
        assertEquals(LocklistMainActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpWithoutANameCreatesNothing() {
        String mail = Fixture.newMail();
        SignupMainActivity signup = signUp("", mail);
        assertEquals("Enter name!", ShadowToast.getTextOfLatestToast());
        // The empty name is refused before any account exists: no current user, no next screen, no
        // node for the mail.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(signup).getNextStartedActivity());
        assertNull(value(mail.replace(".", "")));
    }

    private loginActivity signIn(String mail, String password) {
        FirebaseAuth.getInstance().signOut();
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mEmailField)).setText(mail);
        ((EditText) login.findViewById(R.id.mPasswordField)).setText(password);
        login.findViewById(R.id.mRegisterBtn).performClick();
        idle();
        return login;
    }

    @Test
    public void signInOpensTheLockList() {
        Fixture.host();
        // Fixture.host() leaves a signed-in account; its mail is reused after signIn signs out.
        String mail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        Intent next = shadowOf(signIn(mail, Fixture.PASSWORD)).getNextStartedActivity();
        assertEquals(LocklistMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mail, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    @Test
    public void wrongOrShortPasswordIsRefusedWithItsMessage() {
        Fixture.host();
        String mail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        loginActivity login = signIn(mail, "wrong-password");
        // A wrong password shows auth_failed and opens nothing.
        assertEquals(login.getString(R.string.auth_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        // A three-character password is refused with minimum_password and leaves nobody signed in.
        login = signIn(mail, "abc");
        assertEquals(login.getString(R.string.minimum_password), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
