/*
 * Key-value storage in one private SharedPreferences file, reached through a lazily created single
 * instance. Besides longs and strings it stores Serializable objects as Base64 text of their
 * Java-serialized bytes, so putBean and getBean share the string slots. Writes use apply, so they
 * return before the data reaches disk.
 */
package com.jalnetor.qingcheshulu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.xutils.x;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 应用的 SharedPreferences，经 xUtils 取得应用
 */
public class PreferHelper {

    private static PreferHelper instance;

    public static PreferHelper getInstance() {
        if (instance == null) {
            instance = new PreferHelper();
        }
        return instance;
    }

    private SharedPreferences pref() {
        // Looked up on every call through xUtils' application object, so xUtils must be
        // initialised before any read or write.
        return x.app().getSharedPreferences("prefer_helper", Context.MODE_PRIVATE);
    }

    public long getLong(String key) {
        // Missing keys read as 0 here and as null in getString.
        return pref().getLong(key, 0);
    }

    public void setLong(String key, long value) {
        pref().edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return pref().getString(key, null);
    }

    public void setString(String key, String value) {
        pref().edit().putString(key, value).apply();
    }

    /** 对象序列化后保存 */
    public void putBean(String key, Serializable bean) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bean);
            out.close();
            setString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
        } catch (Exception e) {
            // Serialization failures, such as a non-serializable field, are only printed and
            // nothing is stored.
            e.printStackTrace();
        }
    }

    public Object getBean(String key) {
        String value = getString(key);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            // The caller must cast the result; a missing key or bytes that cannot be deserialized
            // give null.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
