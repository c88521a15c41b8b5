/*
 * Tests the feedback view model against a local server session that each test starts and stops.
 * The first test signs in, submits feedback with a picture and reads it back from the list; the
 * second skips signing in and expects a refusal and an empty list.
 */
package com.fenlenia.lsplat.live.settings;

import static com.fenlenia.lsplat.live.OwnSession.EMAIL;
import static com.fenlenia.lsplat.live.OwnSession.next;
import static com.fenlenia.lsplat.live.OwnSession.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlenia.lsplat.live.OwnSession;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feedback screens' view model against the cloud server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackViewModelTest {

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
    public void feedbackWithAPictureIsSubmittedAndListed() throws Exception {
        session.signIn();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        // A tiny file that starts with the JPEG start-of-image marker 0xFF 0xD8, enough to pass as
        // a picture path.
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        FeedbackViewModel feedback = viewModel(FeedbackViewModel.class);
        // upload takes a type, message, contact email and picture paths; with a session it reports
        // true.
        assertEquals(true, next(feedback.getUploadFeedbackLiveData(),
                () -> feedback.upload(1, "The night view is dark", EMAIL, Collections.singletonList(picture.getPath()))));

        // The list must then hold exactly the one submission, with its message and type unchanged.
        List<FeedbackInfo> listed = next(feedback.getFeedbackListLiveData(), feedback::getFeedbackList);
        assertEquals(1, listed.size());
        assertEquals("The night view is dark", listed.get(0).getMessage());
        assertEquals(1, listed.get(0).getType());
    }

    @Test
    public void withoutASessionNothingIsSubmittedAndTheListIsEmpty() throws Exception {
        // No signIn here, so the upload reports false and the list comes back empty.
        FeedbackViewModel feedback = viewModel(FeedbackViewModel.class);
        assertEquals(false, next(feedback.getUploadFeedbackLiveData(),
                () -> feedback.upload(2, "Hello", EMAIL, Collections.<String>emptyList())));
        assertTrue(next(feedback.getFeedbackListLiveData(), feedback::getFeedbackList).isEmpty());
    }
}
