package uk.selteza.gramscales;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class ServiceRiazTest {

    private RunnerActivity activity;
    private ServiceRiaz serviceRiaz;

    @Before
    public void startRunner() {
        activity = Robolectric.buildActivity(RunnerActivity.class).setup().get();
        serviceRiaz = new ServiceRiaz();
    }

    @Test
    public void deviceFacts() {
        ShadowBuild.setManufacturer("samsung");
        assertEquals("Samsung", serviceRiaz.getdeviceman());
        ShadowBuild.setManufacturer("LGE");
        assertEquals("LGE", serviceRiaz.getdeviceman());

        ShadowBuild.setModel("SM-G991B");
        assertEquals("SM-G991B", serviceRiaz.getdevicemodel());

        Settings.Secure.putString(activity.getContentResolver(), "bluetooth_name", "Sam's phone");
        assertEquals("Sam's phone", serviceRiaz.getdevicename());
    }
}
