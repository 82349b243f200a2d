package com.galvomex.daycarprotect;

import static org.junit.Assert.assertEquals;

import com.galvomex.daycarprotect.util.MapUtil;
import org.junit.Test;

/**
 * MapUtil's conversions against the published reference values of the widely used coordtransform library
 * for the point (lat 39.915, lon 116.404) in Beijing, and unchanged outside China.
 */
public class MapUtilTest {

    /**
     * The result array is [lat, lon], and each part must match to within 1e-9 degrees.
     */
    static void assertPoint(double lat, double lon, double[] got) {
        assertEquals(lat, got[0], 1e-9);
        assertEquals(lon, got[1], 1e-9);
    }

    @Test
    public void conversionsMatchPublishedReferenceValues() {
        assertPoint(39.92133699351021, 116.41036949371029, MapUtil.gcj02_To_Bd09(39.915, 116.404));
        assertPoint(39.90865673957631, 116.39762729119315, MapUtil.bd09_To_Gcj02(39.915, 116.404));
        assertPoint(39.91359571849836, 116.39775550083061, MapUtil.gcj02_To_Gps84(39.915, 116.404));
        // A point outside China comes back unchanged.
        assertPoint(48.8584, 2.2945, MapUtil.gcj02_To_Gps84(48.8584, 2.2945));
    }
}
