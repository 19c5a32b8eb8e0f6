/*
 * Loads the classpath resource /KDTest.properties once into a shared static Properties and answers
 * lookups from it. getProperty calls init on first use. init sets the flag once the read is done,
 * so a failed read is never retried and later lookups use whatever was loaded, which may be an
 * empty set.
 */
package kd.bos.svc.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import kd.bos.dataentity.utils.StringUtils;

import org.apache.log4j.Logger;

/**
 * 读取/KDTest.properties配置文件工具类
 */
public class PropertiesUtils {
    private static Logger log = Logger.getLogger(PropertiesUtils.class);

    /**
     * 初始化标识
     */
    private static volatile boolean isInited = false;

    /**
     * 属性对象
     */
    private static Properties propties;

    /**
     * 初始化
     */
    public static synchronized void init() {
        if (!isInited) {
            propties = readProperties("/KDTest.properties");
            isInited = true;
        }
    }

    /**
     * 读取属性文件
     */
    private static Properties readProperties(String fileName) {
        Properties returnValue = new Properties();
        if (StringUtils.isNotEmpty(fileName)) {
            try (InputStream in = PropertiesUtils.class.getResourceAsStream(fileName)) {
                if (in == null) {
                    return returnValue;
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                // The reader uses the platform default charset; an IOException is only logged, and
                // the empty or partly filled Properties is still returned.
                returnValue.load(reader);
            } catch (IOException e) {
                log.error(e.toString());
            }
        }
        return returnValue;
    }

    /**
     * 获取属性值
     */
    public static String getProperty(String key) {
        String returnValue = "";
        if (!isInited) {
            init();
        }
        if (propties != null) {
            // Properties.getProperty yields null for an absent key, so the caller gets null in
            // that case, not the empty-string default.
            returnValue = propties.getProperty(key);
        }
        return returnValue;
    }

}
