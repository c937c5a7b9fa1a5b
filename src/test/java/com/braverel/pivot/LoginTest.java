package com.braverel.pivot;

import com.braverel.pivot.ui.home.HomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class LoginTest extends AppTestBase {

    @Test
    public void typedLoginReachesHome() {
        HomeActivity home = loginAs("alice", "Pivot#2024");
        assertNotNull(home);
    }
}
