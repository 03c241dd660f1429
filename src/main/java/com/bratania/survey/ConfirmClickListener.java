/*
 * Handles the confirm dialog's click for a survey entity. An open entity of type 2 is sent back to
 * askCloseLineThen. Otherwise a PostActionRunnable built from this listener is registered as the
 * pending action. Non-GIS projects and entities without a valid shape complete that action at
 * once. GIS features have their centroid converted to geodetic coordinates and a repository
 * resolved, then either open the attribute screen or show a repository error.
 */
package com.bratania.survey;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.survey.buttons.SurveyButtonListener;
import cad.model.Entity;
import app.coord.PooledBlhCoord;
import app.files.Point3D;
import app.gis.util.GisFeatureSets;
import app.refs.GlobalObjRefsMgr;

import com.bratania.cubedata.gis.datastruct.ShapeType;
import com.bratania.gis.ui.EnterGISAttributesActivity;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;

// 确认对话框的点击处理
class ConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * PostActionRunnable reads surveyActivity, buttonId, selectedIndex and selectedSubIndex
     * through its owner reference, so these fields stay package-visible.
     */
    final MainSurveyActivity surveyActivity;
    final Entity entity;
    final int buttonId;
    final int selectedIndex;
    final int selectedSubIndex;

    ConfirmClickListener(MainSurveyActivity surveyActivity, Entity entity, int buttonId, int selectedIndex, int selectedSubIndex) {
        this.surveyActivity = surveyActivity;
        this.entity = entity;
        this.buttonId = buttonId;
        this.selectedIndex = selectedIndex;
        this.selectedSubIndex = selectedSubIndex;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // 类型为2且未封闭时继续编辑
        if (entity.getType() == 2 && !entity.isClosed()) {
            surveyActivity.askCloseLineThen(buttonId, entity, selectedIndex, selectedSubIndex); // open polyline: ask whether to close it, then go on
            // This return comes before setPendingAction, so no post action is registered for this
            // click.
            dialogInterface.dismiss();
            return;
        }

        // 登记处理完成后要执行的动作
        SurveyButtonListener.setPendingAction(new PostActionRunnable(this));

        // Projects that are not GIS projects never get the GIS attribute step.
        if (!ProjectManager.getInstance().isGisProject()) {
            // After registration, every exit either calls completePending(RESULT_OK) or starts the
            // attribute activity; only the launch leaves the action pending.
            SurveyButtonListener.completePending(Activity.RESULT_OK);
            dialogInterface.dismiss();
            return;
        }

        final ShapeType shapeType = GisFeatureSets.geometryTypeOf(entity);
        boolean fromGis = (shapeType != ShapeType.Invalid);
        if (!fromGis) {
            // 非GIS采集，直接退出
            SurveyButtonListener.completePending(Activity.RESULT_OK);
            dialogInterface.dismiss();
            return;
        }

        // 设置初始的坐标等信息
        Point3D centLocation = entity.getCentroid();
        PooledBlhCoord geo = new PooledBlhCoord();
        // The centroid's y goes in as the first coordinate and x as the second; geo's latitude,
        // longitude and altitude then become pointX, pointY and pointZ.
        CoordinateSystemManager.getInstance().convertXyhToBlh(centLocation.yCoord, centLocation.xCoord, centLocation.zCoord, geo, null);

        double pointX = geo.getLatitude();
        double pointY = geo.getLongitude();
        double pointZ = geo.getAltitude();

        long entityId = entity.getEntityId();
        String entityName = entity.getName();
        int status;
        // One-element out-parameter: resolveRepository writes the chosen repository index into
        // slot 0, which only the case-3 branch reads.
        int[] repoIndex = new int[1];
        int ret = EnterGISAttributesActivity.resolveRepository(surveyActivity, shapeType, repoIndex);
        switch (ret) {
            case 3: {
                Intent intent = new Intent();
                intent.setClass(surveyActivity, EnterGISAttributesActivity.class);

                EnterGISAttributesActivity.AttributesOptions option = new EnterGISAttributesActivity.AttributesOptions();
                option.entityType = shapeType;
                option.repoIndex = repoIndex[0];
                option.entityId = entityId;
                option.entityName = entityName;
                option.repoName = "";
                // locationY takes the centroid's x and locationX its y, the same exchange used in
                // the convertXyhToBlh call.
                option.locationY = centLocation.xCoord;
                option.locationX = centLocation.yCoord;
                option.locationZ = centLocation.zCoord;
                option.pointX = pointX;
                option.pointY = pointY;
                option.pointZ = pointZ;
                // 选项先存到全局变量，供EnterGISAttributesActivity读取
                GlobalObjRefsMgr.requireInstance().put("GISAttributesOptionRec", option);
                // On this path the pending action is not completed and stays registered after the
                // dialog closes.
                surveyActivity.startActivityForResult(intent, 10003);
                status = 3;
                break;
            }
            case 1: {
                status = 1;
                break;
            }
            default:
                status = 2;
                break;
        }

        // For status 1 or 2 the error is shown and the pending action is still completed.
        if (status != 3) {
            EnterGISAttributesActivity.showRepoError(surveyActivity, status);
            SurveyButtonListener.completePending(Activity.RESULT_OK);
        }
        dialogInterface.dismiss();
    }
}
