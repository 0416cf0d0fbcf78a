/*
 * Copies named classpath resources into a configuration directory when given --cmd=creConf, then
 * ends the JVM. generate reads --cmd and --path. With no path it falls back to getJarPath, a
 * "config" directory beside the running jar, and creates it if missing. Most resources are copied
 * byte for byte. The three shell scripts are read as text instead: "--projectName--" is filled in
 * with the jar name from getJarName, the result is written one level above the directory, and
 * changeFilePermission makes it executable. main only prints the directory derived from a fixed
 * jar URL.
 */
package com.solmeren.starter.core.utils;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 启动命令行工具,启动项目落地配置文件
 */
public class ConfigGenerateCli {

    private static final Logger log = LoggerFactory.getLogger(ConfigGenerateCli.class);

    public static void main(String[] args) {

        // 当前类加载路径
        String currentClassPath = "file:/Users/devuser/devWork/sts-works/idea-work/gc-starter-work/gc-starter/gc-starter-server/target/gc-starter-server-1.0.1.SNAPSHOT.jar!/BOOT-INF/classes!/";
        if (currentClassPath.startsWith("file:")) {
            currentClassPath = currentClassPath.substring(5);
        }
        // jar的结束分割下标
        int index = currentClassPath.indexOf(".jar");
        if (index >= 0) {
            // Searching backward from the ".jar" position finds the separator before the jar file
            // name. For "/a/b/x.jar!/", index is 6, end is 4, and the result is "/a/b".
            int end = currentClassPath.lastIndexOf(File.separator, index);
            currentClassPath = currentClassPath.substring(0, end);
        }
        System.out.println(currentClassPath);
    }

    public static void generate(String[] args, List<String> configFileNameList) {

        // Returns without exiting the JVM, unlike the creConf path.
        if (args == null || args.length == 0) {
            return;
        }
        log.info("参数: {}", Joiner.on(" ").join(args));
        // 命令, 例如creConf: 创建配置文件
        String cmd = null;
        // 生成路径
        String path = null;
        for (String arg : args) {
            if (arg.startsWith("--cmd=")) {
                // Splitting "--cmd=creConf" on its prefix gives ["", "creConf"], so element 1 is
                // the value. A repeated option keeps its last occurrence.
                cmd = arg.split("--cmd=")[1];
            } else if (arg.startsWith("--path=")) {
                path = arg.split("--path=")[1];
            }
        }
        if (StringUtils.isBlank(cmd)) {
            return;
        }
        // Only creConf is recognised. Any other command returns without exiting.
        if (!"creConf".equals(cmd)) {
            return;
        }
        // 如果没有指定路径, 自动获取
        if (StringUtils.isBlank(path)) {
            path = getJarPath();
        }
        if (StringUtils.isBlank(path)) {
            log.error("获取path参数失败,请在命令行添加 --path=xxx 其中xxx标识当前包所在的目录");
            // Exits with status 1 when neither the argument nor the jar location gives a
            // directory.
            System.exit(1);
        }
        // 替换变量Map
        Map<String, String> variableMap = Maps.newHashMap();
        variableMap.put("--projectName--", getJarName());
        // 写入配置文件
        File file = new File(path);
        if (!file.exists()) {
            boolean result = file.mkdirs();
            log.info("路径:{}不存在，将自动创建,创建结果: {}", path, result);
        }
        for (String name : configFileNameList) {
            try (InputStream is = ConfigGenerateCli.class.getClassLoader().getResourceAsStream(name)) {
                // These three scripts are treated as templates. Every other name is copied
                // unchanged.
                if ("restart.sh".equals(name) ||  "stop.sh".equals(name) || "log.sh".equals(name)) {
                    // 将变量使用实际值填充
                    List<String> lines = IOUtils.readLines(is, "utf-8");
                    String data = replaceVariable(lines, variableMap);
                    // The ".." places the scripts in the parent of the config directory. With the
                    // default path, that is the jar's own directory.
                    String fileName = path + File.separator + ".." + File.separator + name;
                    FileUtils.writeStringToFile(new File(fileName), data, "utf-8");
                    // 给脚本添加755权限
                    changeFilePermission(fileName);
                } else {
                    try (FileOutputStream fos = new FileOutputStream(new File(path + File.separator + name))) {
                        IOUtils.copy(is, fos);
                    }
                }
            } catch (Exception e) {
                // A failure on one file is only logged, and the loop goes on to the next name.
                log.error(ExceptionUtils.getStackTrace(e));
            }
        }
        // Exits with status 0 after the loop, even if some files failed.
        System.exit(0);
    }

    /**
     * 获取项目jar名称
     *
     * @return
     */
    public static String getJarName() {
        String currentClassPath = ConfigGenerateCli.class.getClassLoader().getResource("").getPath();
        if (currentClassPath.startsWith("file:")) {
            currentClassPath = currentClassPath.substring(5);
        }
        // jar的结束分割下标
        int index = currentClassPath.indexOf(".jar");
        if (index >= 0) {
            int end = currentClassPath.lastIndexOf(File.separator, index);
            // end + 1 skips the separator and index + 4 keeps ".jar". For "/opt/app/demo.jar!/",
            // this gives "demo.jar".
            return currentClassPath.substring(end + 1, index + 4);
        }
        return "";
    }

    /**
     * 获取项目jar路径
     *
     * @return
     */
    public static String getJarPath() {
        String currentClassPath = ConfigGenerateCli.class.getClassLoader().getResource("").getPath();
        if (currentClassPath.startsWith("file:")) {
            currentClassPath = currentClassPath.substring(5);
        }
        // jar的结束分割下标
        int index = currentClassPath.indexOf(".jar");
        if (index >= 0) {
            int end = currentClassPath.lastIndexOf(File.separator, index);
            if (end >= 0) {
                // For "/opt/app/demo.jar!/", this gives "/opt/app/config". Without ".jar" in the
                // path, the empty result makes generate fail.
                return currentClassPath.substring(0, end) + File.separator + "config";
            }
        }
        return "";
    }

    /**
     * 替换文本中的变量
     *
     * @param lines
     * @param variableMap
     * @return
     */
    public static String replaceVariable(List<String> lines, Map<String, String> variableMap) {

        if (lines == null) {
            return "";
        }
        List<String> newLines = Lists.newArrayList();
        for (String line : lines) {
            Set<Map.Entry<String, String>> entrySet = variableMap.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                // replaceAll treats each key as a regular expression and each value as a
                // replacement string. Every key is applied to every line.
                line = line.replaceAll(entry.getKey(), entry.getValue());
            }
            newLines.add(line);
        }
        // Lines are joined with "\n", so the written file has no trailing newline.
        return Joiner.on("\n").join(newLines);
    }


    public static void changeFilePermission(String file) {

        try {
            Runtime run = Runtime.getRuntime();
            // 参数分开传递, 路径中含空格时也能正确授权
            Process process = run.exec(new String[]{"chmod", "755", file});
            int exeResult = process.waitFor();
            // A non-zero exit status is not logged.
            if (exeResult == 0) {
                log.info("自动对文件: {} 授权 755", file);
            }
        } catch (Exception e) {
            log.error(ExceptionUtils.getStackTrace(e));
        }
    }
}
