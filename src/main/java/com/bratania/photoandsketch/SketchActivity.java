/*
 * Shows a photo with drawn notes, point labels, arrows and polylines, lets the user edit them, and
 * writes the result back to the photo folder. onCreate parses a PhotoInfo from a JSON intent extra
 * and derives three file paths from it. It then fills the view's SketchDocument from the saved
 * sketch XML and from a JPEG. Every tool button is routed to onClick, which changes the document's
 * items or its mode, and each mode change comes back through the document listener into
 * updateToolButtons. On a configuration change the document is handed to the new instance as the
 * retained non-configuration object instead of being rebuilt. OK exports the images and returns
 * the composite file name, while cancel and back clear the document without writing anything.
 */
package com.bratania.photoandsketch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;

import com.google.gson.Gson;
import com.bratania.base.ActivityResultHandler;
import com.bratania.base.GeoBaseActivity;
import com.bratania.base.UnitUtils;
import com.bratania.cube.LocalizedFormat;
import com.bratania.cube.QueryUserForOneValue;
import com.bratania.cube.v5.R;

import app.bitmap.BitmapLoader;
import app.files.FileUtils;
import app.imaging.PhotoInfo;
import app.imaging.TextSketchItem;
import app.refs.GlobalObjRefsMgr;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;

import unnamed.AntennaCodes;
import unnamed.BitmapRotator;

/**
 * Also receives the take-photo fragment's capture callbacks, so a new camera bitmap lands directly
 * in the current document.
 */
public class SketchActivity
    extends GeoBaseActivity
    implements PhotoAndSketchTakePhotoFragment.PhotoCaptureListener
{
    /**
     * The custom view from the layout; its sketch field is the live document that every handler
     * reads, and onRestoreInstanceState may replace it with the retained one.
     */
    private PhotoAndSketchDrawableView drawView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photoandsketch);

        // The extra carries JSON, not XML, and is parsed by Gson into the point and photo details.
        String xmlInfo =
            getIntent().getStringExtra("photosketch_params");

        PhotoInfo photoInfo = new Gson().fromJson(xmlInfo, PhotoInfo.class);

        this.drawView =
            (PhotoAndSketchDrawableView)
                findViewById(R.id.myDrawableView);

        final SketchDocument sketchDocument =
            this.drawView.sketch;

        // Later exports and the point-info label read these details from the document, not from
        // the activity.
        sketchDocument.pointInfo = photoInfo;

        String photoNumberStr;

        // A photo number below 1 adds no suffix; number 3 adds "_3", so several photos of one
        // point get distinct names.
        if (photoInfo.photoNumber < 1) {
            photoNumberStr = "";
        } else {
            photoNumberStr =
                "_"
                + String.valueOf(photoInfo.photoNumber);
        }

        // The "o_" prefix marks the untouched original photo; the other two names share the base
        // name and differ only in extension.
        String oPhotoPath =
            FileUtils.changeExtension(
                (photoInfo.photoFolder
                    + "o_"
                    + photoInfo.photoFileName
                    + photoNumberStr),
                "jpg");

        String sketchPath =
            FileUtils.changeExtension(
                (photoInfo.photoFolder
                    + photoInfo.photoFileName
                    + photoNumberStr),
                "sketch");

        String jpgPath =
            FileUtils.changeExtension(
                (photoInfo.photoFolder
                    + photoInfo.photoFileName
                    + photoNumberStr),
                "jpg");

        // exportImage writes to these same three names: the original photo, the sketch XML, and
        // the composite JPEG with the items drawn on it.
        File photoFile = new File(oPhotoPath);
        File sketchFile = new File(sketchPath);
        File jpgFile = new File(jpgPath);

        // A saved sketch takes priority, and its items are rebuilt from XML. Without one, the
        // composite JPEG is preferred over the original as the only picture, since there are no
        // items left to draw over it.
        if (sketchFile.exists()) {
            // Starts from an empty list so that only the items stored in the file are loaded.
            sketchDocument.items.clear();

            {
                boolean readOk = false;

                // Runs once; the break lets the code skip straight to closing the stream and the
                // readOk check.
                do
                {
                    if (!sketchFile.exists()) {
                        break;
                    }

                    FileInputStream in = null;
                    try {
                        in = new FileInputStream(sketchFile);

                        XmlPullParser parser = Xml.newPullParser();
                        parser.setFeature(
                            XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                            false);
                        // A null encoding lets the parser take the encoding from the XML
                        // declaration.
                        parser.setInput(in, null);

                        parser.nextTag();
                        // A file whose first element is not photoandsketch throws here, ends in
                        // the catch, and leaves the document empty.
                        parser.require(
                            XmlPullParser.START_TAG,
                            null,
                            "photoandsketch");
                        // The loop stops at the first END_TAG it meets. Each readXml must
                        // therefore consume its element through its own end tag, or that tag would
                        // end the loop early.
                        while (parser.next() != XmlPullParser.END_TAG) {

                            // Text and whitespace between elements are passed over.
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                continue;
                            }

                            String name = parser.getName();
                            if (name.equals("text")) {
                                // The item is appended with empty text first; readXml then fills
                                // in its contents.
                                TextSketchItem item =
                                    sketchDocument.addText("");

                                item.readXml(parser);

                                continue;
                            }
                            if (name.equals("polyline")) {
                                PolylineItem item =
                                    sketchDocument.addPolyline();

                                item.readXml(parser);

                                continue;
                            }
                            if (name.equals("arrow")) {
                                // Arrows are constructed and appended here directly, before their
                                // attributes are read.
                                ArrowItem item =
                                    new ArrowItem(sketchDocument);
                                sketchDocument.items.add(item);
                                item.readXml(parser);

                                continue;
                            }
                            if (name.equals("photo")) {
                                // setPhotoBitmap(null) reuses the existing photo item, or creates
                                // one at the front. Its bitmap is filled in after parsing, from
                                // the original photo file.
                                PhotoItem item =
                                    sketchDocument.setPhotoBitmap(null);

                                item.readXml(parser);

                                continue;
                            }
                            // skip an unknown element with all its children
                            if (parser.getEventType() != XmlPullParser.START_TAG) {
                                throw new IllegalStateException();
                            }
                            // Depth counts open elements. For <a><b/></a> entered at a: start of b
                            // gives 2, end of b gives 1, end of a gives 0, and the loop stops.
                            int depth = 1;
                            while (depth != 0) {
                                switch (parser.next()) {
                                case XmlPullParser.END_TAG:
                                    depth--;
                                    break;
                                case XmlPullParser.START_TAG:
                                    depth++;
                                    break;
                                }
                            }
                        }

                        // Only reached after the whole root element has been read without an
                        // exception.
                        readOk = true;
                    }
                    catch (Exception ex) {
                        // Parse and I/O errors are printed and swallowed, which leaves readOk
                        // false.
                        ex.printStackTrace();
                    }

                    FileUtils.closeQuietly(in);
                } while (false);

                // A partly read file is discarded as a whole, so the screen never shows half the
                // items. The photo below is still loaded.
                if (!readOk) {
                    sketchDocument.items.clear();
                }
            }

            // The original photo goes under the loaded items. The composite JPEG already has those
            // items drawn on it, so using it here would show them twice.
            if (photoFile.exists()) {
                Bitmap bitmap =
                    BitmapLoader.loadBitmap(
                        sketchDocument.context,
                        photoFile.getAbsolutePath());

                sketchDocument.setPhotoBitmap(bitmap);
            }
        } else if (jpgFile.exists()) {
            Bitmap bitmap =
                BitmapLoader.loadBitmap(
                    sketchDocument.context,
                    jpgFile.getAbsolutePath());

            sketchDocument.setPhotoBitmap(bitmap);
        } else if (photoFile.exists()) {
            Bitmap bitmap =
                BitmapLoader.loadBitmap(
                    sketchDocument.context,
                    photoFile.getAbsolutePath());

            sketchDocument.setPhotoBitmap(bitmap);
        }

        // Every mode change made through the document refreshes the tool button backgrounds.
        sketchDocument.listener =
            new SketchDocument.SketchListener()
            {
                @Override
                public void onModeChanged()
                {
                    updateToolButtons();
                }
            };

        // Brings the buttons in line with the document's starting mode.
        updateToolButtons();

        // Each of these buttons is handled in onClick below.
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);

        findViewById(R.id.btn_Trash).setOnClickListener(this);
        findViewById(R.id.btn_AddNote).setOnClickListener(this);
        findViewById(R.id.btn_AddPtInfo).setOnClickListener(this);
        findViewById(R.id.btn_AddArrow).setOnClickListener(this);
        findViewById(R.id.btn_AddPline).setOnClickListener(this);
        findViewById(R.id.btn_Undo).setOnClickListener(this);
        findViewById(R.id.btn_MoveItem).setOnClickListener(this);
        findViewById(R.id.btn_RotateItem).setOnClickListener(this);
        findViewById(R.id.btn_TakePhoto).setOnClickListener(this);
        findViewById(R.id.btn_RotImg).setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        PhotoAndSketchDrawableView mv = this.drawView;

        // On a configuration change the document is retained for the new activity, so it is
        // released only when the screen really goes.
        if (mv != null && !isChangingConfigurations()) {
            // clear releases every item, the photo item included.
            mv.sketch.clear();
        }

        super.onDestroy(); // always call back to the superclass
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // The object is the document returned by onRetainCustomNonConfigurationInstance. It
        // replaces the one just loaded from files in onCreate, taking over its context and
        // listener so that it works with this activity.
        Object obj = getLastCustomNonConfigurationInstance();

        if (obj != null) {
            PhotoAndSketchDrawableView mv = this.drawView;
            SketchDocument sd = (SketchDocument) obj;

            sd.context = mv.sketch.context;
            sd.listener = mv.sketch.listener;
            mv.sketch = sd;
            // The retained document may be in a different mode from the freshly built one, so the
            // buttons are refreshed for it.
            updateToolButtons();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // onDestroy skips clear during a configuration change, so the document returned here still
        // holds its items and bitmaps when the new instance takes it.
        return this.drawView.sketch;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (outState != null) {
            // Only an empty bundle is stored; the drawing itself crosses a configuration change
            // through the retained document.
            outState.putBundle("SketchData", new Bundle());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.btn_AddNote:
            {
                // The query activity reads these parameters from the global registry, not from the
                // intent.
                final QueryUserForOneValue.QueryParams params =
                    new QueryUserForOneValue.QueryParams();

                params.title =
                    getString(R.string.sketchandphoto_addnote);
                params.message =
                    getString(R.string.sketchandphoto_entertextnote);
                params.integerOnly = false;
                // Free text of up to 64 characters; both numeric restrictions are off.
                params.maxLength = 64;
                params.defaultValue = "";
                params.result = "";
                params.decimalOnly = false;

                // Stored under the same key that the result handler reads back.
                GlobalObjRefsMgr.requireInstance().put(
                    "QueryUserForOneValueParams",
                    params);

                Intent intent =
                    new Intent(this, QueryUserForOneValue.class);

                // Request code 1; the handler runs only for an OK result.
                startTrackedActivity(
                    intent,
                    1,
                    new ActivityResultHandler() {
                        @Override
                        public void onOkResult(Intent data) {
                            QueryUserForOneValue.QueryParams p =
                                (QueryUserForOneValue.QueryParams) GlobalObjRefsMgr
                                    .requireInstance()
                                    .take("QueryUserForOneValueParams");

                            // No parameters under the key: nothing is added.
                            if (p == null) {
                                return;
                            }

                            String txt =
                                p.result != null ? p.result : "";

                            // A blank or missing answer adds no note.
                            if (txt.isEmpty()) {
                                return;
                            }

                            // The new text item is moved to the middle of the view so it is
                            // visible for moving.
                            SketchItem item =
                                SketchActivity.this.drawView.addItem(txt);

                            centerItem(item);
                        }
                    });
            }
                break;
        case R.id.btn_AddPtInfo:
            {
                // Request code 2; the preferences screen returns one flag for each field to show.
                Intent intent =
                    new Intent(this, PtInfoFieldPrefsActivity.class);

                startTrackedActivity(
                    intent,
                    2,
                    new ActivityResultHandler() {
                        @Override
                        public void onOkResult(Intent data) {
                            if (data == null) {
                                return;
                            }

                            // Each flag defaults to true when the extra is absent, so an intent
                            // without extras shows every field.
                            boolean pname =
                                data.getBooleanExtra("PTNAME", true);
                            boolean pcode =
                                data.getBooleanExtra("PTCODE", true);
                            boolean pe =
                                data.getBooleanExtra("PTEAST", true);
                            boolean pn =
                                data.getBooleanExtra("PTNORTH", true);
                            boolean pz =
                                data.getBooleanExtra("PTELEV", true);
                            boolean en =
                                data.getBooleanExtra("ENORDER", true);

                            // The label is built from the document's point details, one field per
                            // line, with "\r" as the line separator.
                            PhotoInfo pi = SketchActivity.this.
                                drawView.sketch.pointInfo;

                            // Holds the northing line. It gets a leading "\r" only when earlier
                            // lines exist.
                            String north =
                                "";

                            String result;

                            // The name line, when shown, is always the first line.
                            if (pname) {
                                StringBuilder sb;

                                sb = new StringBuilder("");

                                result =
                                    LocalizedFormat.appendFormatted(
                                        Locale.ENGLISH,
                                        getString(R.string.sketchandphoto_ptinfo_name),
                                        new Object[] { pi.pointName },
                                        sb);
                            } else {
                                result = "";
                            }

                            // A separator is added only when a line already precedes the code.
                            if (pcode) {
                                if (!result.isEmpty()) {
                                    result = result + "\r";
                                }

                                StringBuilder sb;

                                // The builder is seeded with the text so far, so the formatted
                                // code line follows it.
                                sb = new StringBuilder(result);

                                result =
                                    LocalizedFormat.appendFormatted(
                                        Locale.ENGLISH,
                                        getString(R.string.sketchandphoto_ptinfo_code),
                                        new Object[] { pi.pointCode },
                                        sb);
                            }

                            // Easting and northing are built apart so that ENORDER can decide
                            // their order.
                            if (pe || pn) {
                                String east;

                                if (pe) {
                                    StringBuilder sb;

                                    // The easting carries its own leading "\r" only when earlier
                                    // text exists.
                                    sb =
                                        new StringBuilder(
                                            !result.isEmpty()? "\r" : "");

                                    east =
                                        LocalizedFormat.appendFormatted(
                                            Locale.ENGLISH,
                                            getString(R.string.sketchandphoto_ptinfo_east),
                                            new Object[] { UnitUtils.toDisplayLength(pi.pointEast) },
                                            sb);
                                } else {
                                    east = "";
                                }

                                if (pn) {
                                    if (!result.isEmpty()) {
                                        north = "\r";
                                    }

                                    StringBuilder sb;

                                    sb = new StringBuilder(north);

                                    north =
                                        LocalizedFormat.appendFormatted(
                                            Locale.ENGLISH,
                                            getString(R.string.sketchandphoto_ptinfo_north),
                                            new Object[] { UnitUtils.toDisplayLength(pi.pointNorth) },
                                            sb);
                                }

                                // Trace with name and code off, both coordinates on and en true:
                                // result is empty, so east has no prefix and north gets "\r" here.
                                // The label becomes east + "\r" + north.
                                if (pe && pn) {
                                    // separate the two coordinates when nothing precedes them
                                    if (result.isEmpty()) {
                                        if (en) {
                                            north = "\r" + north;
                                        } else {
                                            east = "\r" + east;
                                        }
                                    }

                                    // en puts east before north; otherwise north comes first.
                                    if (en) {
                                        result = result + east + north;
                                    } else {
                                        result = result + north + east;
                                    }

                                } else if (pe) {
                                    // Only east: it already carries its separator if one was
                                    // needed.
                                    result = result + east;
                                } else {
                                    result = result + north;
                                }
                            }

                            // Elevation is always the last line.
                            if (pz) {
                                if (!result.isEmpty()) {
                                    result = result + "\r";
                                }

                                StringBuilder sb;

                                sb = new StringBuilder(result);

                                result =
                                    LocalizedFormat.appendFormatted(
                                        Locale.ENGLISH,
                                        getString(R.string.sketchandphoto_ptinfo_elev),
                                        new Object[] { UnitUtils.toDisplayLength(pi.pointElevation) },
                                        sb);
                            }

                            // With every flag off, the text is empty and no item is added.
                            if (!result.isEmpty()) {
                                SketchItem item =
                                    SketchActivity.this.drawView.addItem(result);

                                centerItem(item);
                            }
                        }
                    });
            }
                break;
        case R.id.btn_AddArrow:
            {
                PhotoAndSketchDrawableView mv =
                    this.drawView;

                SketchItem item = null;

                SketchDocument sd =
                    mv.sketch;

                if (sd != null) {
                    // The arrow is appended, so it draws above the existing items.
                    item = new ArrowItem(sd);
                    sd.items.add(item);
                    // Mode 2 is the mode the move button also sets. The listener refreshes the
                    // buttons, and the arrow is selected so it can be dragged at once.
                    sd.mode = 2;

                    SketchDocument.SketchListener sl =
                        sd.listener;

                    if (sl != null) {
                        sl.onModeChanged();
                    }

                    mv.sketch.selectItem(item);
                    mv.invalidate();
                }

                // Places the new arrow in the middle of the view.
                centerItem(item);
            }
                break;
        case R.id.btn_Undo:
            {
                PhotoAndSketchDrawableView mv =
                    this.drawView;
                boolean needsRedraw = true;
                SketchDocument sd = mv.sketch;

                do
                {
                    // Nothing to undo: no redraw is needed, but the selection is still cancelled.
                    if (sd.items.isEmpty()) {
                        needsRedraw = false;

                        break;
                    }

                    // the photo item is never undone
                    if (sd.items.getLast().type == 1) {
                        // setPhotoBitmap inserts the photo item at the front, so it is last only
                        // when it is the only item left.
                        break;
                    }

                    // The item releases its resources before it leaves the list.
                    sd.items.getLast().release();
                    sd.items.removeLast();
                } while (false);

                if (needsRedraw) {
                    mv.invalidate();
                }

                // Cancelled in every case, since the removed item may have been the selected one.
                mv.cancelSelection();
            }
                break;
        case R.id.btn_Trash:
            {
                PhotoAndSketchDrawableView mv =
                    this.drawView;

                // The selection is dropped first. Then every item, the photo included, is released
                // and removed.
                mv.cancelSelection();
                mv.sketch.clear();
                mv.invalidate();
            }
                break;
        case R.id.btn_AddPline:
            {
                PhotoAndSketchDrawableView mv =
                    this.drawView;
                SketchDocument sd =
                    mv.sketch;

                if (sd != null) {
                    // Each tool button clears the selection before switching mode, so no item
                    // keeps its selection into the new mode.
                    sd.selectItem(null);
                    // Mode 3 is the polyline mode. The listener refreshes the buttons, and the
                    // redraw removes any selection marks.
                    sd.mode = 3;

                    SketchDocument.SketchListener sl =
                        sd.listener;

                    if (sl != null) {
                        sl.onModeChanged();
                    }

                    mv.invalidate();
                }
            }
                break;
        case R.id.btn_MoveItem:
            {
                PhotoAndSketchDrawableView mv =
                    this.drawView;
                SketchDocument sd =
                    mv.sketch;

                if (sd != null) {
                    sd.selectItem(null);
                    // Mode 2 is the move mode, the same one a new arrow starts in.
                    sd.mode = 2;

                    SketchDocument.SketchListener sl =
                        sd.listener;

                    if (sl != null) {
                        sl.onModeChanged();
                    }

                    mv.invalidate();
                }
            }
                break;
        case R.id.btn_RotateItem:
            {
                PhotoAndSketchDrawableView mv =
                    this.drawView;
                SketchDocument sd =
                    mv.sketch;

                if (sd != null) {
                    sd.selectItem(null);
                    // Mode 4 is the rotate mode.
                    sd.mode = 4;

                    SketchDocument.SketchListener sl =
                        sd.listener;

                    if (sl != null) {
                        sl.onModeChanged();
                    }

                    mv.invalidate();
                }
            }
                break;
        case R.id.btn_RotImg:
            {
                PhotoAndSketchDrawableView mv =
                    this.drawView;
                boolean rotate = true;
                // Rotates the photo item's bitmap by 90 degrees each press.
                PhotoItem pi =
                    mv.sketch.getPhotoItem();

                do
                {
                    // Without a photo item there is nothing to rotate and no redraw. A photo item
                    // without a bitmap still gets a redraw.
                    if (pi == null) {
                        rotate = false;

                        break;
                    }

                    if (pi.bitmap == null) {
                        break;
                    }

                    Bitmap bmp =
                        BitmapRotator.rotate(
                            pi.bitmap,
                            90.0f);

                    // The old bitmap is recycled only when the rotator returned a new object, so
                    // the bitmap still in use is never recycled.
                    if (bmp != pi.bitmap) {
                        pi.bitmap.recycle();
                        pi.bitmap = bmp;
                    }

                    // The size changes with the rotation, so hitTest recomputes the bounds before
                    // its next use.
                    pi.boundsValid = false;
                } while (false);

                if (rotate) {
                    mv.invalidate();
                }
            }
                break;
        case R.id.btn_TakePhoto:
            {
                // The selection is dropped before the camera opens.
                this.drawView.cancelSelection();

                PhotoAndSketchTakePhotoFragment fragment =
                    (PhotoAndSketchTakePhotoFragment)
                    getSupportFragmentManager().findFragmentById(
                        R.id.takePhotoFragment);

                if (fragment != null) {
                    SketchDocument sd = this.drawView.sketch;

                    // The captured bitmap comes back through onPhotoCaptured.
                    fragment.launchCamera(sd);
                }
            }
                break;
        case R.id.button_ok:
            {
                final SketchDocument sketch = this.drawView.sketch;

                // A one-element array acts as an out parameter, which exportImage fills with the
                // composite file name.
                final String temporary[] = { "" };

                // false means save: the original photo, the composite JPEG and the sketch XML are
                // written.
                sketch.exportImage(false, temporary);

                final String temporary2 = temporary[0];

                Intent retData = new Intent();

                // The caller gets the composite JPEG's file name, or "" when the document has no
                // photo item.
                retData.putExtra("photoname", temporary2);
                setResult(RESULT_OK, retData);

                finish();
            }
                break;
        case R.id.button_cancel:
        case R.id.button_back:
            {
                // Clearing releases the items; no file is written or deleted.
                final SketchDocument sketch = drawView.sketch;

                sketch.clear();
                setResult(RESULT_CANCELED);
                finish();
            }
                break;
        }
    }

    @Override
    public void onPhotoCaptured(SketchDocument sketch, Bitmap bitmap)
    {
        PhotoAndSketchDrawableView mv = this.drawView;

        // Replaces the existing photo item's bitmap, or creates a photo item at the front, under
        // every other item.
        mv.sketch.setPhotoBitmap(bitmap);

        mv.invalidate();
    }

    @Override
    public void onCaptureCancelled(SketchDocument sketch)
    {
        // nothing to do
    }

    @Override
    public String getPhotoName(SketchDocument sketch)
    {
        // A fixed prefix, whatever document is passed.
        return "cubea-";
    }

    private void centerItem(SketchItem item)
    {
        // The integer division happens before the conversion to float: a width of 1081 gives
        // 540.0.
        float x =
            this.drawView.getWidth() / 2;

        float y =
            this.drawView.getHeight() / 2;

        item.move(x, y);
    }

    final void updateToolButtons()
    {
        View button;
        // The enabled background is fully transparent; the disabled one is opaque grey.
        int enableBg =
            0x00000000;
        int disableBg =
            0xffcccccc;

        PhotoAndSketchDrawableView mv =
            this.drawView;
        int mode = mv.sketch.mode;

        // Each case greys out at most one of the three mode buttons and leaves the other two
        // transparent. The default case clears all three.
        switch (AntennaCodes.ordinal(mode)) {
        case 1:
            button = findViewById(R.id.btn_AddPline);
            button.setBackgroundColor(enableBg);

            button = findViewById(R.id.btn_MoveItem);
            button.setBackgroundColor(disableBg);

            button = findViewById(R.id.btn_RotateItem);
            button.setBackgroundColor(enableBg);
            break;
        case 2:
            button = findViewById(R.id.btn_AddPline);
            button.setBackgroundColor(disableBg);

            button = findViewById(R.id.btn_MoveItem);
            button.setBackgroundColor(enableBg);

            button = findViewById(R.id.btn_RotateItem);
            button.setBackgroundColor(enableBg);
            break;
        case 3:
            button = findViewById(R.id.btn_AddPline);
            button.setBackgroundColor(enableBg);

            button = findViewById(R.id.btn_MoveItem);
            button.setBackgroundColor(enableBg);

            button = findViewById(R.id.btn_RotateItem);
            button.setBackgroundColor(disableBg);
            break;
        default:
            button = findViewById(R.id.btn_AddPline);
            button.setBackgroundColor(enableBg);

            button = findViewById(R.id.btn_MoveItem);
            button.setBackgroundColor(enableBg);

            button = findViewById(R.id.btn_RotateItem);
            button.setBackgroundColor(enableBg);
            break;
        }
    }
}
