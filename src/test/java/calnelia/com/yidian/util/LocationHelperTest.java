package calnelia.com.yidian.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The city's place that navigation starts from, moved from GPS to the national grid that the map apps read. */
public class LocationHelperTest {

    @Test
    public void gpsToTheNationalGridMovesByTheGridsOffset() {
        // by Tiananmen the grid lies about 150 m north and 530 m east of GPS
        assertEquals(39.916404, LocationHelper.wgsToGcjLat(39.915, 116.404), 1e-6);
        assertEquals(116.410244, LocationHelper.wgsToGcjLng(39.915, 116.404), 1e-6);
    }
}
