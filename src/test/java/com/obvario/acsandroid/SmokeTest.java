package com.obvario.acsandroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.ControllerStandIn;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() throws Exception {
        try (ControllerStandIn c = new ControllerStandIn(223000123L, 60, 0xF3).start(61009)) {
            OpenDoorActivity a = Robolectric.buildActivity(OpenDoorActivity.class).setup().get();
            Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
            System.out.println("NEXT " + next);
            SimpleSettingActivity s = Robolectric.buildActivity(SimpleSettingActivity.class, next).setup().get();
            System.out.println("SN " + ((TextView) s.findViewById(R.id.txtSN)).getText());
            System.out.println("TITLE " + ((TextView) s.findViewById(R.id.custTitleName)).getText());
        }
    }
}
