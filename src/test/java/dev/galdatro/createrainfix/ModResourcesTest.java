/*
 * Checks that the NeoForge mods file names this mod and its mixin config, and that every class in
 * that config's client list loads.
 */
package dev.galdatro.createrainfix;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ModResourcesTest {
    private static String resource(String name) throws IOException {
        try (InputStream in = ModResourcesTest.class.getResourceAsStream("/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void neoForgeFindsTheModAndItsMixins() throws IOException {
        String mods = resource("META-INF/neoforge.mods.toml");
        assertTrue(mods.contains("modId = \"" + CreateRainFix.MOD_ID + "\""));
        assertTrue(mods.contains("config = \"createrainfix.mixins.json\""));

        String config = resource("createrainfix.mixins.json");
        // Both patterns expect exactly one space after each colon. The client group is then
        // unquoted, split on commas and trimmed into class names.
        Matcher pkg = Pattern.compile("\"package\": \"([\\w.]+)\"").matcher(config);
        Matcher client = Pattern.compile("\"client\": \\[([^]]*)]").matcher(config);
        assertTrue(pkg.find() && client.find());
        for (String mixin : client.group(1).replace("\"", "").split(",")) {
            // Passing false to Class.forName loads each mixin class without running its static
            // initializer.
            assertDoesNotThrow(() -> Class.forName(pkg.group(1) + "." + mixin.trim(), false, getClass().getClassLoader()));
        }
    }
}
