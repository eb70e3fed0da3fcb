/*
 * Checks how CommonUtils.getMap and getList read JSON replies. Numbers come back as values read
 * through toString, and nested objects and arrays come back as values whose toString is JSON that
 * can be parsed again. Null, "null" and empty input each give an empty map and list that can still
 * be filled.
 */
package com.branolin.wtzj;

import com.branolin.wtzj.util.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Test
    public void repliesReadAsTheCallersNeed() throws Exception {
        Map<String, Object> m = CommonUtils.getMap("{\"status\":1,\"msg\":\"ok\",\"data\":"
                + "{\"coin\":30,\"wanneng\":12.5,\"fraglist\":{\"f1\":2},\"options\":[\"a\",\"b\"]}}");
        // status 1 reads as "1" through toString.
        assertEquals("1", m.get("status").toString());
        Map<String, Object> d = CommonUtils.getMap(m.get("data").toString());
        assertEquals(30, Integer.parseInt(d.get("coin").toString()));
        // A fractional value such as 12.5 reads back exactly through Float.parseFloat.
        assertEquals(12.5f, Float.parseFloat(d.get("wanneng").toString()), 0);
        assertEquals(2, new JSONObject(d.get("fraglist").toString()).getInt("f1"));
        assertEquals("b", new JSONArray(d.get("options").toString()).getString(1));

        List<Map<String, Object>> l = CommonUtils.getList("[{\"id\":7,\"sub\":[{\"n\":1}]},{\"id\":8}]");
        assertEquals(2, l.size());
        // Each list element is a HashMap.
        assertTrue(l.get(1) instanceof HashMap);
        assertEquals("7", l.get(0).get("id").toString());
        // A nested array is read by passing its toString back to getList.
        assertEquals("1", CommonUtils.getList(l.get(0).get("sub").toString()).get(0).get("n").toString());

        for (String bad : new String[]{null, "null", ""}) {
            Map<String, Object> e = CommonUtils.getMap(bad);
            e.put("info", "");
            // A size of 1 after one put shows the map was empty and can be changed; the list is
            // checked the same way.
            assertEquals(1, e.size());
            List<Map<String, Object>> el = CommonUtils.getList(bad);
            el.add(e);
            assertEquals(1, el.size());
        }
    }
}
