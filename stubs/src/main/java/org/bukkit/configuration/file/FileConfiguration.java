// Stand-in for the Bukkit API type org.bukkit.configuration.file.FileConfiguration (called members only).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemoryConfiguration;

public abstract class FileConfiguration extends MemoryConfiguration {
    public FileConfiguration() { }

    public void save(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
    public abstract String saveToString();

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) { load(reader); }
    }
    public void load(Reader reader) throws IOException, InvalidConfigurationException {
        StringWriter text = new StringWriter();
        try (reader) { reader.transferTo(text); }
        String contents = text.toString();
        // The text passes through unchanged apart from one leading BOM, unlike Bukkit, which reads
        // it line by line and rejoins the lines with '\n'.
        loadFromString(contents.startsWith("\uFEFF") ? contents.substring(1) : contents);
    }
    public abstract void loadFromString(String contents) throws InvalidConfigurationException;
}
