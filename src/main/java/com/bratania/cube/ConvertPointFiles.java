package com.bratania.cube;

import com.bratania.project.ProjectManager;

/** Builds the paths of the configuration files kept in the open project's Config folder. */
public final class ConvertPointFiles {

    private ConvertPointFiles() {
    }

    public static String buildProjectPath(StringBuilder sb, String fileName) {
        sb.append(ProjectManager.getInstance().getConfigPath());
        sb.append(fileName);
        return sb.toString();
    }
}
