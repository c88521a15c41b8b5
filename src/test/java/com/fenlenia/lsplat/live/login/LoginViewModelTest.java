package com.fenlenia.lsplat.live.login;

import static com.fenlenia.lsplat.live.OwnSession.EMAIL;
import static com.fenlenia.lsplat.live.OwnSession.PASSWORD;
import static com.fenlenia.lsplat.live.OwnSession.next;
import static com.fenlenia.lsplat.live.OwnSession.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenlenia.lsplat.live.OwnSession;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.work.data.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The login screen's view model against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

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
    public void loginReportsTheSignedInUser() throws Exception {
        session.signIn();
        HomeUserInfoViewModel user = viewModel(HomeUserInfoViewModel.class);
        UserInfo info = next(user.getUserInfoLiveData(), user::getLatestUserInfo);
        assertEquals(EMAIL, info.getUserName());
        assertEquals(EMAIL, info.getEmail());
        assertEquals(EMAIL, next(user.getUserInfoLiveData(), user::requestUserInfo).getEmail());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldIsNoLogin() throws Exception {
        session.signIn();
        LoginViewModel login = viewModel(LoginViewModel.class);
        assertEquals(false, next(login.getLoginResult(), () -> login.login(EMAIL, PASSWORD + "x", true, true)));
        assertFalse(login.login(EMAIL, "", true, true));
    }
}
