/*
 * Opens the app's greenDAO database in the Robolectric sandbox, inserts two cities and looks one
 * up by its id column. It checks that every field the helper set comes back unchanged. The lookup
 * is a by-id query with limit 1, and an unknown id must give an empty list.
 */
package calnelia.com.yidian.global.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calnelia.com.yidian.bean.City;

/** The city list as AppDataStore saves it and looks cities up by the server's id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityDaoTest {

    @Test
    public void citiesKeepTheirIdsAndAreFoundById() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "yidian.db", null);
        CityDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getCityDao();
        // The table starts empty here, so the counts below are exactly the rows this test inserts.
        assertEquals(0, dao.queryBuilder().count());

        dao.insertInTx(Arrays.asList(city(310100L, "Shanghai", 31.23, 121.47), city(110100L, "Beijing", 39.9, 116.4)));
        assertEquals(2, dao.queryBuilder().count());

        List<City> found = dao.queryBuilder().where(CityDao.Properties.idProperty.eq(110100L)).limit(1).list();
        assertEquals(1, found.size());
        assertEquals("Beijing", found.get(0).getShortname());
        assertEquals("B", found.get(0).getAlpha());
        // A delta of 0 requires the stored doubles to come back exactly as set.
        assertEquals(39.9, found.get(0).getLat(), 0);
        assertEquals(116.4, found.get(0).getLng(), 0);
        assertEquals(Integer.valueOf(1), found.get(0).getCityType());
        // An id not in the table yields an empty list rather than an error.
        assertEquals(0, dao.queryBuilder().where(CityDao.Properties.idProperty.eq(999L)).limit(1).list().size());
    }

    private static City city(long id, String name, double lat, double lng) {
        City city = new City();
        city.setId(id);
        city.setShortname(name);
        // Alpha is the first letter of the name, so Beijing gets B.
        city.setAlpha(name.substring(0, 1));
        city.setLat(lat);
        city.setLng(lng);
        city.setCityType(1);
        return city;
    }
}
