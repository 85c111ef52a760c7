package com.ms.engage.social;

import static org.junit.Assert.assertTrue;

import com.ms.engage.AppDriver;
import com.ms.engage.ui.feed.greeting.GreetingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bob opens Greetings from the side menu and sees the company's anniversary greeting. */
@RunWith(RobolectricTestRunner.class)
public class GreetingListTest {
    @Test
    public void theGreetingsScreenListsAGreeting() throws Exception {
        GreetingActivity greetings = AppDriver.openFromMenu("bob@acme.test", "bob-pass-2", "Greetings", GreetingActivity.class);
        assertTrue(AppDriver.texts(greetings), Social.shows(greetings, "Happy work anniversary, Carol! Three years with Acme.", 20000));
    }
}
