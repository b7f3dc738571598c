/*
 * Reads YAML from classpath resources, falling back to application.yml when no name is given, and
 * writes a map out as a YAML file. isExist and getValues walk dotted keys through nested maps that
 * start at the loaded root. getAll returns the last document of a multi-document resource. Each
 * reader opens its own stream and closes it in finally, ignoring any failure on close. A missing
 * resource raises TsException.
 */
package com.ts.file;

import com.ts.comm.SysString;
import com.ts.exception.TsException;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * yml文件工具类
 */
public class SysYml {

    /**
     * 根据key判断yml文件key是否是存在
     * @param ymlName 文件名
     * @param key
     */
    public static boolean isExist(String ymlName, String key) throws TsException {
        Yaml yaml = new Yaml();
        boolean flag = false;
        // A null or empty name falls back to the default resource; the same rule is repeated in
        // getValues and getAll.
        if (SysString.isEmpty(ymlName)) {
            ymlName = "application.yml";
        }

        InputStream is = null;

        try {
            is = SysYml.class.getClassLoader().getResourceAsStream(ymlName);
            if (is == null) {
                throw new TsException("YML文件未找到！");
            }

            Map<String, Object> map = (Map<String, Object>) yaml.load(is);
            // Each dotted segment is looked up in the deepest map reached so far. For
            // "spring.datasource.url", the lookup walks spring, then datasource, then url. The
            // flag reflects the last segment that did not resolve to a map, so a key whose value
            // is itself a mapping (e.g. "spring") returns false. Below a segment that is not a
            // map there is nothing, so the segments after it are not found.
            String key_arr[] = key.split("\\.");
            for (String s : key_arr) {
                Object obj = map.get(s);
                if (obj instanceof Map) {
                    map = (Map<String, Object>) obj;
                } else {
                    // For example, with "server.port.x" and port: 8080, the flag is true after
                    // port, and then false because x is looked up in the empty map.
                    flag = obj != null;
                    map = Collections.emptyMap();
                }
            }
        }catch (TsException e){
            // Only TsException is caught, and it is rethrown unchanged, so the "not found" message
            // reaches the caller directly. getValues, by contrast, wraps it.
            throw e
                    ;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {

            }
        }

        return  flag;

    }

    /**
     * 根据keys获取yml文件中对应的value
     * @param ymlName 文件名
     * @param keys
     * @return
     */
    public static String[] getValues(String ymlName, String... keys) throws TsException {

        InputStream is = null;
        String[] value = null;
        try {

            if (SysString.isEmpty(ymlName)) {
                ymlName = "application.yml";
            }

            Yaml yaml = new Yaml();
            is = SysYml.class.getClassLoader().getResourceAsStream(ymlName);

            if (is == null) {
                throw new TsException("YML文件未找到！");
            }

            Map<String, Object> root = (Map<String, Object>) yaml.load(is);

            // With null or empty keys the method returns null, not an empty array.
            if(keys != null && keys.length > 0){

                // Results match keys by index. A key ending on a mapping, and a missing key, leave
                // null.
                value = new String[keys.length];
                String key ="";
                for(int i = 0, len = keys.length; i < len; i++){
                    key = keys[i];
                    // The split is on a literal dot. A key without dots is a single lookup in the
                    // root.
                    String[] keyPrefix = key.split("\\.");

                    // 每个key都从根节点开始查找
                    Map<String, Object> map = root;
                    // Each key is looked up separately, so one missing key does not affect the
                    // others.
                    if (keyPrefix != null && keyPrefix.length > 0) {
                        for (String s : keyPrefix) {
                            Object obj = map.get(s);
                            if (obj instanceof Map) {
                                map = (Map<String, Object>) obj;
                            } else {
                                // Scalars become strings, so port: 8080 yields "8080"; a list
                                // value yields its toString form.
                                value[i]=obj == null ? null : String.valueOf(obj);
                                map = Collections.emptyMap();
                            }
                        }
                    }

                }

            }
        } catch (Exception e) {
            // Every exception, including the TsException thrown above for a missing file, is
            // wrapped again. The caller sees the cause's toString as the message, and the original
            // is available through getCause.
            throw new TsException(e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {

            }
        }

        return value;
    }

    /**
     * 获取整个文件数据,可用于解析多份文档
     *
     * @param ymlName
     * @return
     * @throws TsException
     */
    public static Object getAll(String ymlName) throws TsException {

        Object map = null;
        InputStream is = null;

        try {
            if (SysString.isEmpty(ymlName)) {
                ymlName = "application.yml";
            }

            is = SysYml.class.getClassLoader().getResourceAsStream(ymlName);
            if (is == null) {
                throw new TsException("YML文件未找到！");
            }

            Yaml yaml = new Yaml();
            Iterable<Object> ret = yaml.loadAll(is);

            // Each document overwrites the previous one, so only the last is returned; an empty
            // resource returns null.
            for (Object o : ret) {
                map = o;
            }

        }catch (TsException e){
            throw e;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {

            }
        }

        return map;
    }


    public static void createYml(String path, String ymlName, Map<String, Object> map)
                                                                throws TsException {
        FileWriter fileWriter = null;
        try {
            // Both names are checked before any file is opened, so nothing is created when either
            // is empty.
            if (SysString.isEmpty(path)) {
                throw new TsException("YML文件路径不能为空！");
            }

            if (SysString.isEmpty(ymlName)) {
                throw new TsException("YML文件名称不能为空！");
            }

            DumperOptions options = new DumperOptions();
            // Block style writes nested maps as indented lines instead of inline braces.
            options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
            Yaml yaml = new Yaml(options);
            // FileWriter truncates any existing file at this path and writes with the platform's
            // default charset.
            fileWriter = new FileWriter(path + "/" + ymlName);
            yaml.dump(map, fileWriter);

        } catch ( IOException e) {
            throw new TsException(e);
        } finally {
            try {
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {

            }
        }
    }


}
