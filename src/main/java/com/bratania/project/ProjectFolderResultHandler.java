/*
 * Handles the result of a project folder picker: it reads the folder and project name extras,
 * builds the path of the project's '.sp' file and loads it as a coordinate system through the
 * fragment's listener. Nothing happens unless the intent and both extras are present.
 */
package com.bratania.project;

import android.content.Intent;

import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.setting.coordsystem.CoordSystemFileLoader;

import java.io.File;

import strings.StringUtils;
import unnamed.FileNameBuilder;

class ProjectFolderResultHandler extends ActivityResultHandler {
        final ProjectCreateActivity_v5_Page2Fragment fragment;
        final GeoBaseActivity activity;

        ProjectFolderResultHandler(ProjectCreateActivity_v5_Page2Fragment fragment, GeoBaseActivity activity) {
            this.fragment = fragment;
            this.activity = activity;
        }
        @Override
        public void onOkResult(Intent data) {
            if (data != null) {
                String folder = data.getStringExtra("SelectedProjectFolder");
                String name = data.getStringExtra("SelectedProjectName");

                if (folder != null) {
                    if (name != null) {
                        String sep = File.separator;
                        String path;
                        // A separator is added only when the folder lacks one, so
                        // FileNameBuilder.build always gets a folder ending in it; for folder 'a'
                        // the folder becomes 'a' plus File.separator before the name and '.sp' are
                        // added.
                        if (folder.endsWith(sep)) {
                            path = FileNameBuilder.build(folder, name, ".sp");
                        } else {
                            String oldfolder = StringUtils.concat(folder, sep);
                            path = FileNameBuilder.build(oldfolder, name, ".sp");
                        }
                        CoordSystemFileLoader.loadFile(
                        this.activity, path, null, "", this.fragment.coordSystemListener);
                    }
                }
            }
        }
    }
