/*
 * Keeps key/value settings in a java.util.Properties file named config inside the app's private
 * config directory, reached through one lazily created shared instance. Every write reads the
 * whole file, changes the loaded Properties and writes it all back, so each setter is a full
 * read-modify-write. A read error yields an empty set, and a write error leaves the file as it
 * was. Login state also lives in two in-memory fields that only saveUserInfo, cleanLoginInfo and
 * logout change; they are not restored from the file.
 */
package com.jalnetor.qingcheshulu.modules.register;

import android.content.Context;

import com.jalnetor.qingcheshulu.beans.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class LoginProperty {

    /**
     * Used both as the directory name passed to getDir and as the file name inside that directory.
     */
    private static final String APP_CONFIG = "config";

    /**
     * In-memory only; starts at 0 whenever the instance is created.
     */
    private int loginUid;

    private boolean login;

    private Context mContext;

    private static LoginProperty appConfig;

    /**
     * 获取配置工具类实例
     */
    public static LoginProperty getAppConfig(Context context) {
        // The instance is created once and keeps the first context passed; contexts given on later
        // calls are ignored.
        if (appConfig == null) {
            appConfig = new LoginProperty();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    /**
     * 保存登录账号
     */
    public void saveLoginAccount(String loginAccount) {
        this.set("loginAccount", loginAccount);
    }

    /**
     * 保存hostIp
     */
    public void saveHostIp(String hostIp) {
        this.set("hostIp", hostIp);
    }

    /**
     * 保存hostPort
     */
    public void saveHostPort(String hostPort) {
        this.set("hostPort", hostPort);
    }

    /**
     * 获取登录账号
     */
    public String getLoginAccount() {
        Properties props = get();
        return props != null ?props.getProperty("loginAccount") : null;
    }

    /**
     * 获取hostIp
     */
    public String getHostIp() {
        Properties props = get();
        return props != null ? props.getProperty("hostIp") : null;
    }

    /**
     * 获取hostPort
     */
    public int getHostPort() {
        Properties props = get();
        String port = props != null ? props.getProperty("hostPort") : null;
        // Returns 0 when the key is absent; otherwise the stored text is parsed as a decimal int,
        // e.g. "8080" gives 8080.
        return port != null ? Integer.valueOf(port) : 0;
    }

    /**
     * 移除登录账号
     */
    public void removeLoginAccount(){
        this.remove("loginAccount");
    }

    public String get(String key) {
        Properties props = get();
        return (props != null) ? props.getProperty(key) : null;
    }

    /**
     * Always returns a Properties object: when the file does not exist yet or cannot be read, the
     * exception is swallowed and an empty set is returned.
     */
    public Properties get() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            // 读取 app_config 目录下 config 文件中的信息
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator
                    + APP_CONFIG);
            props.load(fis);
        } catch (Exception e) {
        }finally{
            try {
                // fis is still null if opening failed; the resulting exception is caught here as
                // well.
                fis.close();
            } catch (Exception e) {
            }
        }
        return props;
    }

    private void setProps(Properties p) {
        FileOutputStream fos = null;
        try {
            // 把config建在（自定义）app_config的目录下
            File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
             File conf = new File(dirConf, APP_CONFIG);
             fos = new FileOutputStream(conf);

            // The file is replaced with exactly p, so callers must pass the full set, which is why
            // set and remove both start from get().
            p.store(fos, null);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
    }

    public void set(Properties ps) {
        Properties props = get();
        props.putAll(ps);
        setProps(props);
    }

    /**
     * value must not be null, because Properties is a Hashtable and rejects null values with a
     * NullPointerException.
     */
    public void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

    /**
     * With no keys given, the file is still rewritten unchanged.
     */
    public void remove(String... key) {
        Properties props = get();
        for (String k : key)
            props.remove(k);
        setProps(props);
    }

    /**
     * 判断是否存在某个property
     */
    public boolean containsProperty(String key) {
        Properties props = get();
        return props.containsKey(key);
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(final User user) {
        // Only non-zero ids and non-null strings are written, so a field left empty on user keeps
        // whatever value the file already held.
        loginUid = user.getId();
        login = true;
        set(new Properties() {
            {
                if (user.getId() != 0)
                    setProperty("user.id", String.valueOf(user.getId()));
                if (user.getName() != null)
                    setProperty("user.name", user.getName());
                if (user.getAccount() != null)
                    setProperty("user.account", user.getAccount());
                if (user.getPwd() != null)
                    setProperty("user.pwd", user.getPwd());
                if (user.getLoginState() != 0)
                    setProperty("user.loginState",
                            String.valueOf(user.getLoginState()));
            }
        });
    }

    public void updateUserInfo(final User user) {
        set(new Properties() {
            {
                if (user.getName() != null)
                    setProperty("user.name", user.getName());
                if (user.getPwd() != null)
                    setProperty("user.pwd", user.getPwd());
            }
        });
    }

    /**
     * 修改登录状态
     */
    public void changeLoginState() {
        set(new Properties() {
            {
                // Resets only the stored login state to 0; the other user.* keys remain.
                setProperty("user.loginState", String.valueOf(0));
            }
        });
    }

    public User getLoginUser() {
        User user = new User();
        // Missing or non-numeric values fall back to 0 through toInt.
        user.setId(toInt(get("user.id"), 0));
        user.setName(get("user.name"));
        user.setAccount(get("user.account"));
        user.setPwd(get("user.pwd"));
        user.setLoginState(toInt(get("user.loginState"), 0));
        return user;
    }

    /**
     * 清除登录信息
     */
    public void cleanLoginInfo() {
        loginUid = 0;
        login = false;
        remove("user.id", "user.name", "user.account", "user.pwd",
                "user.loginState");
    }

    public int getLoginUid() {
        return loginUid;
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * Unlike cleanLoginInfo, this leaves the user.* keys in the file; only the stored login state
     * becomes 0.
     */
    public void logout() {
        this.changeLoginState();
        this.login = false;
        this.loginUid = 0;
    }

    /**
     * Any parse failure, including a null str, returns defValue, e.g. toInt(null, 0) is 0 and
     * toInt("12", 0) is 12.
     */
    public static int toInt(String str, int defValue) {
        try {
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return defValue;
    }
}
