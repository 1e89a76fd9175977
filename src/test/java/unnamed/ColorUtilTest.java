/*
 * Checks that blendColor mixes alpha, red, green and blue each on its own and clamps the fraction
 * into 0 to 1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilTest {

    @Test
    public void blendsEachChannelAndClampsThePercentage() {
        assertEquals(0xFF808080, ColorUtil.blendColor(0xFF000000, 0xFFFFFFFF, 0.5f));
        // Alpha 00 to FF at 0.5 gives 80, while the equal red stays FF.
        assertEquals(0x80FF0000, ColorUtil.blendColor(0x00FF0000, 0xFFFF0000, 0.5f));
        assertEquals(0xFF000000, ColorUtil.blendColor(0xFF000000, 0xFFFFFFFF, -3f));
        assertEquals(0xFFFFFFFF, ColorUtil.blendColor(0xFF000000, 0xFFFFFFFF, 7f));
    }
}
