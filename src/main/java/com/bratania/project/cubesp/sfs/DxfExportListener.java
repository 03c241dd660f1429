/*
 * After each global layout of the DXF preview view, saves a snapshot of that view as
 * export_dxf.png in the current project's folder, until one save succeeds.
 */
package com.bratania.project.cubesp.sfs;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import java.io.File;
import java.io.FileOutputStream;

import com.bratania.project.ProjectManager;
import paths.PathKey;
import paths.PathManager;

class DxfExportListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CubeSP_SFS_DXFPreview preview;

    DxfExportListener(CubeSP_SFS_DXFPreview preview) {
        this.preview = preview;
    }

    @Override
    public void onGlobalLayout() {

        // The static flag is set only when a save succeeds, so a failed attempt is retried on the
        // next layout pass.
        if (CubeSP_SFS_DXFPreview.initialized)
            return;

        View v = preview.preview;
        boolean result;
        try {
            v.setDrawingCacheEnabled(true);
            Bitmap b = v.getDrawingCache();

            String root = PathManager.getInstance().getSubFolderPath(PathKey.Folder_Projects, ProjectManager.getInstance().readCurrentProjectName());
            FileOutputStream out = new FileOutputStream(root + File.separator + "export_dxf.png");
            try {
                // PNG is lossless, so the quality value of 50 does not change the output.
                b.compress(Bitmap.CompressFormat.PNG, 50, out);
            } finally {
                out.close();
            }
            result = true;
        } catch (Exception e) {
            result = false;
        }

        CubeSP_SFS_DXFPreview.initialized = result;
    }
};
