package com.sellalio.sellalio;

import com.sellalio.sellalio.user.User;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppRun {

    @Test
    public void loginOpensModeChoiceThenDashboard() throws Exception {
        MainActivity main = login("alice@example.org", true);

        assertEquals("alice@example.org", User.getUser().getEmail());
        assertTrue(shownTab(main) instanceof DashboardFragment);
    }
}
