/*
 * Robolectric tests of the UserInfo singleton. fresh() clears its private static instance by
 * reflection and asks getInstance with a context for a new one, which is how each test starts and
 * how a restart is simulated. The tests check that the profile is kept across a new instance, that
 * it counts as complete only once name, age, height and weight are set, and that inch and pound
 * entries are converted.
 */
package irrd.walktimer.Data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /** A new instance, as after the app is started again. */
    private static UserInfo fresh() throws Exception {
        // Setting the static mData to null makes getInstance(context) build a new instance from
        // what was stored.
        Field instance = UserInfo.class.getDeclaredField("mData");
        instance.setAccessible(true);
        instance.set(null, null);
        return UserInfo.getInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void start() throws Exception {
        fresh();
    }

    @Test
    public void profileIsKeptAndCompleteOnceNameAgeHeightAndWeightAreGiven() throws Exception {
        UserInfo user = UserInfo.getInstance();
        user.setName("Ana");
        user.setAge(70);
        user.setHeight(165);
        assertFalse(user.getComplete());
        user.setWeight(60);
        assertTrue(user.getComplete());
        user.setGender("Female");
        user.setNotes("cane");

        // Read back from a new instance, so each setter must have stored its value beyond the old
        // instance.
        UserInfo again = fresh();
        assertEquals("Ana", again.getName());
        assertEquals(70, again.getAge());
        assertEquals("Female", again.getGender());
        assertEquals(165, again.getHeight(), 0);
        assertEquals(60, again.getWeight(), 0);
        assertEquals("cane", again.getNotes());
        assertTrue(again.getComplete());
        // An age of 0 counts as missing, so the profile is incomplete again.
        again.setAge(0);
        assertFalse(again.getComplete());
    }

    @Test
    public void inchesAndPoundsAreConverted() {
        UserInfo user = UserInfo.getInstance();
        user.setHeight(70);
        user.setWeight(150);
        // With no units set, the standard values equal the entered ones.
        assertEquals(70, user.getStandardHeight(), 0);
        assertEquals(150, user.getStandardWeight(), 0);
        user.setHeightUnits("in");
        user.setWeightUnits("lb");
        // 70 in × 2.54 = 177.8 cm and 150 lb × 0.4536 ≈ 68.04 kg.
        assertEquals(177.8, user.getStandardHeight(), 0.01);
        assertEquals(68.04, user.getStandardWeight(), 0.01);
    }
}
