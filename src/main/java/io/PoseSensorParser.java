package io;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads text assets line by line.
 */
public final class PoseSensorParser {
    private PoseSensorParser() {
    }

    /**
     * The lines of an asset file, without lines starting with commentPrefix, without the first line
     * when skipHeader, and without blank lines when skipEmpty; null when the asset cannot be read.
     */
    public static List<String> readAssetLines(Context context, String assetPath, String commentPrefix,
            boolean skipHeader, boolean skipEmpty, int capacity) {
        List<String> lines = new ArrayList<>(Math.max(capacity, 0));
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(assetPath), StandardCharsets.UTF_8))) {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                if (first && skipHeader) {
                    first = false;
                    continue;
                }
                first = false;
                if (skipEmpty && line.trim().isEmpty()) continue;
                if (commentPrefix != null && !commentPrefix.isEmpty() && line.startsWith(commentPrefix)) continue;
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return lines;
    }
}
