// Stand-in for the host platform (kd.bos): entity metadata, read from the project's entity
// schema (/entityschema.txt: "entity: fields", "entity.entry: fields", "alias = entity";
// "field>entity" marks a reference).
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityMetadataCache {

    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();

    static {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                EntityMetadataCache.class.getResourceAsStream("/entityschema.txt"), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.startsWith("#")) {
                    continue;
                }
                if (line.contains("=")) {
                    String[] alias = line.split("=");
                    String name = alias[0].trim();
                    TYPES.put(name, new DynamicObjectType(name, TYPES.get(alias[1].trim())));
                } else if (line.contains(":")) {
                    String name = line.substring(0, line.indexOf(':')).trim();
                    int dot = name.indexOf('.');
                    DynamicObjectType type = new DynamicObjectType(name.substring(dot + 1), name);
                    for (String field : line.substring(line.indexOf(':') + 1).split(",")) {
                        String[] ref = (field.trim() + ">").split(">");
                        type.addField(ref[0], ref.length > 1 ? ref[1] : "");
                    }
                    if (dot < 0) {
                        TYPES.put(name, type);
                    } else {
                        TYPES.get(name.substring(0, dot)).addEntry(type);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static DynamicObjectType getDataEntityType(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            throw new IllegalArgumentException("no entity " + entity);
        }
        return type;
    }
}
