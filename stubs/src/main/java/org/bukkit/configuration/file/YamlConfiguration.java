// Stand-in for the Bukkit API type org.bukkit.configuration.file.YamlConfiguration (snakeyaml node trees, comments kept).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.DumperOptions.FlowStyle;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.AnchorNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    /**
     * Load failures go to a java.util.logging logger named after this class, where Bukkit logs
     * them to the server's logger.
     */
    private static final Logger LOG = Logger.getLogger(YamlConfiguration.class.getName());
    /** Comment lines after the last key, written back on save. */
    private List<String> footer = List.of();

    /** Exposes the protected construction helpers of SafeConstructor. */
    private static final class Constructor extends SafeConstructor {
        Constructor(LoaderOptions options) { super(options); }
        Object construct(Node node) { return constructObject(node); }
        void flatten(MappingNode node) { flattenMapping(node); }
    }

    /** Writes configuration sections as plain mappings. */
    private static final class SectionRepresenter extends Representer {
        SectionRepresenter(DumperOptions options) {
            super(options);
            multiRepresenters.put(ConfigurationSection.class,
                data -> representMapping(Tag.MAP, ((ConfigurationSection) data).getValues(false), FlowStyle.BLOCK));
        }
    }

    @Override public String saveToString() {
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(FlowStyle.BLOCK);
        dumper.setIndent(options().indent());
        dumper.setWidth(options().width());
        dumper.setProcessComments(options().parseComments());
        dumper.setSplitLines(false);
        SectionRepresenter representer = new SectionRepresenter(dumper);
        representer.setDefaultFlowStyle(FlowStyle.BLOCK);
        MappingNode node = toNodeTree(this, representer);
        String header = options().header();
        if (header != null && !header.isEmpty()) {
            List<String> lines = new ArrayList<>(List.of(header.split("\r?\n", -1)));
            lines.add(null);
            node.setBlockComments(commentLines(lines, CommentType.BLOCK));
        }
        if (!footer.isEmpty()) node.setEndComments(commentLines(footer, CommentType.BLOCK));
        // A footer with no keys and no header still gives an empty string here; Bukkit writes the
        // footer in that case.
        if (node.getValue().isEmpty() && (node.getBlockComments() == null || node.getBlockComments().isEmpty())) return "";
        if (node.getValue().isEmpty()) node.setFlowStyle(FlowStyle.FLOW);
        StringWriter writer = new StringWriter();
        new Yaml(new Constructor(new LoaderOptions()), representer, dumper).serialize(node, writer);
        return writer.toString();
    }

    private MappingNode toNodeTree(ConfigurationSection section, Representer representer) {
        List<NodeTuple> nodes = new ArrayList<>();
        for (Map.Entry<String, Object> e : section.getValues(false).entrySet()) {
            Node key = representer.represent(e.getKey());
            Node value = e.getValue() instanceof ConfigurationSection child ? toNodeTree(child, representer) : representer.represent(e.getValue());
            key.setBlockComments(commentLines(section.getComments(e.getKey()), CommentType.BLOCK));
            List<CommentLine> inline = commentLines(section.getInlineComments(e.getKey()), CommentType.IN_LINE);
            if (value instanceof MappingNode || value instanceof SequenceNode) key.setInLineComments(inline);
            else value.setInLineComments(inline);
            nodes.add(new NodeTuple(key, value));
        }
        return new MappingNode(Tag.MAP, nodes, FlowStyle.BLOCK);
    }

    @Override public void loadFromString(String contents) throws InvalidConfigurationException {
        LoaderOptions loader = new LoaderOptions();
        loader.setProcessComments(options().parseComments());
        loader.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loader.setCodePointLimit(Integer.MAX_VALUE);
        loader.setNestingDepthLimit(100);
        Constructor constructor = new Constructor(loader);
        DumperOptions dumper = new DumperOptions();
        Node raw;
        try {
            raw = new Yaml(constructor, new Representer(dumper), dumper, loader).compose(new StringReader(contents));
        } catch (YAMLException e) {
            throw new InvalidConfigurationException(e);
        }
        if (raw != null && !(raw instanceof MappingNode)) throw new InvalidConfigurationException("Top level is not a Map.");
        map.clear();
        footer = List.of();
        if (raw == null) return;
        MappingNode node = (MappingNode) raw;
        footer = strings(node.getEndComments());
        // Comments in front of the first key may hang on the document's mapping; keep them with that key.
        if (node.getBlockComments() != null && !node.getBlockComments().isEmpty() && !node.getValue().isEmpty()) {
            // Bukkit works the other way: it splits the first key's comments at the first blank
            // line and keeps the part above as the header, which this stub never fills.
            Node first = node.getValue().get(0).getKeyNode();
            List<CommentLine> merged = new ArrayList<>(node.getBlockComments());
            if (first.getBlockComments() != null) merged.addAll(first.getBlockComments());
            first.setBlockComments(merged);
        }
        try {
            fromNodeTree(node, this, constructor);
        } catch (YAMLException | ClassCastException e) {
            throw new InvalidConfigurationException(e);
        }
    }

    private void fromNodeTree(MappingNode input, ConfigurationSection section, Constructor constructor) {
        constructor.flatten(input);
        for (NodeTuple tuple : input.getValue()) {
            Node key = tuple.getKeyNode();
            String name = String.valueOf(constructor.construct(key));
            Node value = tuple.getValueNode();
            while (value instanceof AnchorNode anchor) value = anchor.getRealNode();
            // Every nested mapping becomes a section here; Bukkit first checks for its
            // serialized-type key and rebuilds such mappings as objects.
            if (value instanceof MappingNode mapping) fromNodeTree(mapping, section.createSection(name), constructor);
            else section.set(name, constructor.construct(value));
            section.setComments(name, strings(key.getBlockComments()));
            section.setInlineComments(name, strings(value instanceof MappingNode || value instanceof SequenceNode
                ? key.getInLineComments() : value.getInLineComments()));
        }
    }

    private static List<String> strings(List<CommentLine> comments) {
        List<String> lines = new ArrayList<>();
        if (comments == null) return lines;
        for (CommentLine c : comments) {
            if (c.getCommentType() == CommentType.BLANK_LINE) lines.add(null);
            else lines.add(c.getValue().startsWith(" ") ? c.getValue().substring(1) : c.getValue());
        }
        return lines;
    }

    private static List<CommentLine> commentLines(List<String> comments, CommentType type) {
        List<CommentLine> lines = new ArrayList<>();
        for (String c : comments) {
            if (c == null) lines.add(new CommentLine(null, null, "", CommentType.BLANK_LINE));
            else lines.add(new CommentLine(null, null, c.isEmpty() ? c : " " + c, type));
        }
        return lines;
    }

    @Override public YamlConfigurationOptions options() {
        if (options == null) options = new YamlConfigurationOptions(this);
        return (YamlConfigurationOptions) options;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException e) {
            LOG.log(Level.SEVERE, "Cannot load " + file, e);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException e) {
            LOG.log(Level.SEVERE, "Cannot load configuration from stream", e);
        }
        return config;
    }
}
