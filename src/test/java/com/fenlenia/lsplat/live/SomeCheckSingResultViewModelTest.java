/*
 * Checks that the registration and reset view models act only on the code the server mailed to
 * EMAIL, which each test reads with mailedCode. Every call is made through next, which returns the
 * first Boolean the view model's LiveData publishes afterwards. A new session is started for each
 * test and stopped after it.
 */
package com.fenlenia.lsplat.live;

import static com.fenlenia.lsplat.live.OwnSession.EMAIL;
import static com.fenlenia.lsplat.live.OwnSession.PASSWORD;
import static com.fenlenia.lsplat.live.OwnSession.next;
import static com.fenlenia.lsplat.live.OwnSession.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlenia.lsplat.live.login.LoginViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registration and the forgotten-password reset, each with the code the server mailed.
 */
@RunWith(RobolectricTestRunner.class)
public class SomeCheckSingResultViewModelTest {

    private OwnSession session;

    @Before
    public void setUp() throws Exception {
        session = OwnSession.start();
    }

    @After
    public void tearDown() {
        session.stop();
    }

    @Test
    public void registersOnlyWithTheMailedCode() throws Exception {
        SomeCheckSingResultViewModel register = viewModel(SomeCheckSingResultViewModel.class);
        assertEquals(true, next(register.getLiveData(), () -> register.sendRegisterCode(EMAIL)));
        assertTrue(register.isSendRegisterCode());
        String code = session.server.mailedCode(EMAIL);
        // Picks a six-digit code that surely differs from the mailed one: "000001" if the mailed
        // code is "000000", else "000000".
        String wrong = code.equals("000000") ? "000001" : "000000";
        assertEquals(false, next(register.getLiveData(), () -> register.register(EMAIL, PASSWORD, wrong, "US")));
        // Registering with the right code after a refusal must still succeed, so a wrong code does
        // not use up the mailed one.
        assertEquals(true, next(register.getLiveData(), () -> register.register(EMAIL, PASSWORD, code, "US")));
        assertTrue(register.isRegister());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheMailedCode() throws Exception {
        // Registers and logs in EMAIL with PASSWORD first, so there is an account whose password
        // can be reset.
        session.signIn();
        // the code is asked for on one screen and entered on the next, each with its own view model
        SomeCheckSingResultViewModel ask = viewModel(SomeCheckSingResultViewModel.class);
        assertEquals(true, next(ask.getLiveData(), () -> ask.sendResetPasswordCode(EMAIL)));
        SomeCheckSingResultViewModel reset = viewModel(SomeCheckSingResultViewModel.class);
        assertEquals(true, next(reset.getLiveData(),
                () -> reset.resetPassword(EMAIL, "secret-2", session.server.mailedCode(EMAIL))));
        assertTrue(reset.isForgetPasswordReset());

        LoginViewModel login = viewModel(LoginViewModel.class);
        // After the reset, the old password is refused and the new one accepted, so the reset
        // really changed what login checks.
        assertEquals(false, next(login.getLoginResult(), () -> login.login(EMAIL, PASSWORD, true, true)));
        assertEquals(true, next(login.getLoginResult(), () -> login.login(EMAIL, "secret-2", true, true)));
    }
}
