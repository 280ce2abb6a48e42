/*
 * Checks that getRequestGetPath fills the getUsersFileById placeholders from the map: with id 5
 * and fileType 4 the path ends in /5/4/over. With fileType removed, one value meets two
 * placeholders, and the result equals getRequestPostPath applied to the unfilled template.
 */
package com.jalnetor.qingcheshulu.utils.http;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class RequestPathTest {

    @Test
    public void getPathFillsPlaceholdersOnlyWhenCountsMatch() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", 5);
        params.put("fileType", 4);
        assertEquals(RequestPath.getRequestPostPath("/qcslUser/1.0/getUsersFileById/5/4/over"),
                RequestPath.getRequestGetPath(RequestPath.getUsersFileById, params));

        params.remove("fileType");
        assertEquals(RequestPath.getRequestPostPath(RequestPath.getUsersFileById),
                RequestPath.getRequestGetPath(RequestPath.getUsersFileById, params));
    }
}
