package com.jalnetor.qingcheshulu.utils.http;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;

import org.junit.Test;

public class RequestPathTest {

    /** Loads RequestPath afresh, so its paths are built from the properties set now. */
    private static String pathsWith(String protocol, String ip, String port, String name) throws Exception {
        String[][] settings = {{"serverProtocol", protocol}, {"serverIP", ip}, {"serverPort", port}, {"serverName", name}};
        String[] saved = new String[settings.length];
        for (int i = 0; i < settings.length; i++) {
            saved[i] = System.getProperty(settings[i][0]);
            if (settings[i][1] == null) System.clearProperty(settings[i][0]);
            else System.setProperty(settings[i][0], settings[i][1]);
        }
        try {
            URL classes = RequestPath.class.getProtectionDomain().getCodeSource().getLocation();
            ClassLoader loader = new URLClassLoader(new URL[]{classes}, null);
            Class<?> c = loader.loadClass(RequestPath.class.getName());
            return c.getMethod("getRequestPostPath", String.class).invoke(null, "/car/getCarInfo") + " "
                    + c.getMethod("getFormUploadPath", String.class).invoke(null, "/userAuthen/web/authen.do");
        } finally {
            for (int i = 0; i < settings.length; i++) {
                if (saved[i] == null) System.clearProperty(settings[i][0]);
                else System.setProperty(settings[i][0], saved[i]);
            }
        }
    }

    @Test
    public void settingsPointTheAppAtAServer() throws Exception {
        assertEquals("http://127.0.0.1:8080/qcsl/services/car/getCarInfo http://127.0.0.1:8080/qcsl/userAuthen/web/authen.do",
                pathsWith("http://", "127.0.0.1", "8080", "qcsl"));
        assertEquals("https://server.example/services/car/getCarInfo https://server.example/userAuthen/web/authen.do",
                pathsWith(null, null, null, null));
    }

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
