/*
 * Projects geolocated points and line segments onto the screen over an AR camera view, then
 * chooses the item nearest the screen centre to feed a HUD, a radar and an info card. The three
 * update methods store location, orientation, camera pose and antenna offset in shared fields.
 * Each of them then calls refresh, except that updateLocation skips it in net-navigation mode.
 * refresh rebuilds the rotation sines and cosines, moves every point and segment into camera
 * space, projects it, and tracks which target is closest to the centre. In net-navigation mode it
 * replaces the point list with one marker at the half-length point of the first line group.
 * Otherwise it runs a timer-and-animation state machine that shows the card once a target has
 * stayed near the centre for about a second.
 */
package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.survey.Point3D;
import geodesy.Ellipsoid;
import com.welrelio.ar.WelrelioLine.Lines;
import com.welrelio.ar.JsonObject.Fields;
import com.welrelio.ar.point.Point;
import com.welrelio.ar.ui.ARView;
import com.welrelio.ar.ui.CustomCenterTextView;
import com.welrelio.ar.ui.HudView;
import com.welrelio.ar.ui.RadarView;
import com.welrelio.ar.utility.LogAr;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.ar.core.Camera;
import com.bratania.cube.config.RotationMatrix;
import com.bratania.cube.v5.R;
import com.bratania.survey.record.Point3f;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.LineSegment;

import java.util.ArrayList;
import java.util.List;

public class ProjectionManager {

    public RecyclerView recyclerView;
    public CardView card;
    public TextView statusText;
    /**
     * objectFields is filled from the winning line group's object and pointFields from the winning
     * point's object; refresh builds the recycler adapter from one or the other.
     */
    public List<Fields> objectFields,pointFields;
    /**
     * Hold the projection results of the segment refresh is currently processing, so they are only
     * meaningful inside one loop pass.
     */
    public boolean startVisible;
    public boolean endVisible;
    /**
     * animationIdle is false while an exit animation runs, and the state machine in refresh is
     * skipped during that time. readyToAnimate allows a new dwell timer to start.
     * enterAnimationPlayed records that the card has already been shown for the current target.
     */
    public Techniques enterAnimation;
    public Techniques exitAnimation;
    public boolean animationIdle;
    public boolean readyToAnimate;
    public boolean enterAnimationPlayed;

    public ARView arView;
    public HudView hudView;
    /**
     * startTimer times the dwell on a point target and endTimer the dwell on a line target. Each
     * is swapped for a fresh unstarted DelayTimer when the other kind of target is in focus,
     * because a Thread can be started only once.
     */
    public DelayTimer startTimer,endTimer;
    public Location deviceLocation;
    /**
     * centerDistance starts at -1, meaning no marker has been measured yet. refresh resets
     * nearestPointDistance and nearestLineDistance to 1000 as a "nothing found" value, far above
     * the 15 dp pick radius.
     */
    public float maxDistance, centerDistance=-1, nearestPointDistance=1000,nearestLineDistance=1000;
    /**
     * When true, points ignore maxDistance, the midpoint marker replaces the point list, and the
     * card state machine is skipped.
     */
    public boolean netNavigation;
    public Context context;


    public List<Lines> lineGroups;

    public List<Point> points;
    public Point selectedPoint;
    public Point nearestPoint;
    /**
     * nearestLine, the two descriptions and minLineDistance are set together when a segment wins
     * the centre test, and then passed on to hudView.setTargetInfo.
     */
    public ArTarget nearestLine;
    public String firstDescription, secondDescription;
    public double minLineDistance;

    public RadarView radarView;
    /**
     * Receives the accuracy argument of updateOrientation and updateMeasurement; refresh tests it
     * for the values 0 to 3 when setting the projection angle.
     */
    public int orientation=0;
    /**
     * System.nanoTime of the last measurement accepted by the coherence test; refresh switches the
     * HUD highlight off once it is more than 200 ms old.
     */
    public Long lastCompassTime=0L;
    /**
     * 1000 marks an angle as not yet set, since real values stay within radian range;
     * updateMeasurement checks lastRadians against it. headingSpeed, pitchSpeed and jitter are
     * per-measurement rates exposed by getAngleDebugValues.
     */
    public float footYaw=1000,pitchSpeed,lastRadians=1000,lastCompass=1000,headingSpeed,jitter;
    /**
     * refresh derives heading as euclidean.height - compassBase + compassOffset. With base 0.5,
     * offset 1.2 and a reading of 0.7, the heading is 0.2 + 1.2 = 1.4 rad.
     */
    public float compassOffset=1000;
    public float compassBase=1000;

    /**
     * cameraRotation holds the X/Y/Z angles fed into rotationMatrix. cameraPosition is the camera
     * pose translation captured at the last fix, and toLocalFrame measures movement from it.
     */
    public Point3D cameraRotation,cameraPosition;
    public RotationMatrix rotationMatrix;
    public Ellipsoid angleTrig; //Contiene seno y coseno del angulo de proyeccion del objeto 3D
    public Ellipsoid screenPosition; //Coordenadas proyectadas del objeto sobre el display
    public Ellipsoid screenSize; //Ancho y alto del display
    public Point3D screenCenter; //Escala de proyección: (ancho+alto)/2 y profundidad 1


    /**
     * Both offsets are passed to GeoMath.toRelative for every point and segment. deviceOffset is
     * the antenna lever arm, and cameraCorrection is the camera motion since the last fix.
     */
    public Point3D deviceOffset;
    public Point3D cameraCorrection;
    /**
     * Its height is copied into currentOrientation.height and compassOffset by updateLocation.
     */
    public Point3f referenceOrientation=new Point3f(0,0,0);
    /**
     * Set by updateLocation and cleared by updateOrientation on initialSet pitch/yaw input; it
     * chooses between compassOffset and footYaw as the heading base.
     */
    public boolean hasLocation=false;
    public Point3D devicePosition;
    public Angles angles;

    /**
     * Reusable buffers for a segment's endpoints at each stage: cartesian, relative to the device,
     * and rotated into camera space.
     */
    public Point3D lineStartLocal=new Point3D(3);
    public Point3D lineEndLocal=new Point3D(3);
    public Point3D lineStartCamera=new Point3D(3);
    public Point3D lineEndCamera=new Point3D(3);
    public Point3D lineStartScreen=new Point3D(3);
    public Point3D lineEndScreen=new Point3D(3);
    /**
     * Screen coordinates of the segment endpoints; clippedEnd takes the place of whichever end
     * does not project.
     */
    public Ellipsoid startProjected=new Ellipsoid(3);
    public Ellipsoid endProjected=new Ellipsoid(3);
    public Ellipsoid clippedEnd=new Ellipsoid(3);

    /**
     * Reusable buffers for a point: cartesian position, offset from the device, and camera-space
     * position.
     */
    public Point3D pointPosition=new Point3D(3);
    public Point3D pointOffset=new Point3D(3);
    public Point3D pointCameraSpace=new Point3D(3);

    /**
     * north drives the X rotation, height is both the bearing and the Y rotation, and east sets
     * the in-screen projection angle.
     */
    public Point3f currentOrientation=new Point3f(1);

    /**
     * Attached only to exit animations; whether they end or are cancelled, the card is hidden and
     * the dwell state starts over.
     */
    public Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // readyToAnimate is raised only when an exit was actually running, which is when
            // animationIdle is false.
            if (!animationIdle) {
                readyToAnimate = true;
            }
            animationIdle = true;
            enterAnimationPlayed=false;
            // New timers are needed because finished DelayTimer threads cannot be started again.
            startTimer = new DelayTimer();
            endTimer = new DelayTimer();
            card.setVisibility(View.INVISIBLE);
            card.invalidate();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (!animationIdle) {
                readyToAnimate = true;
            }
            animationIdle = true;
            enterAnimationPlayed=false;
            startTimer = new DelayTimer();
            endTimer = new DelayTimer();
            card.setVisibility(View.INVISIBLE);
            card.invalidate();
        }

        @Override
        public void onAnimationRepeat(Animator animator) { }
    };

    /**
     * Background counter of 21 ticks of 50 ms each, about 1.05 s. progress mirrors ticks for the
     * HUD, so it runs from 0 to 21, and running stays true after the count ends, which refresh
     * relies on.
     */
    public class DelayTimer extends Thread {
        public volatile boolean running=false;
        public boolean finished=false;
        public int ticks=0;
        public int progress=0;


        public DelayTimer(){
            ticks=0;
            progress=0;
            finished=false;
        }
        /**
         * Must be called before start. Without it running is false, the loop exits at once and
         * finished becomes true with no delay.
         */
        public void prepare(){
            finished=false;
            running=true;
        }
        @Override
        public void run() {
            try {
                // Stops after the 21st tick or when running is cleared; if the sleep is
                // interrupted, finished is never set.
                while (running&&ticks != 21) {
                    Thread.sleep(50);
                    ticks++;
                    progress=ticks;
                }
                finished=true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            System.out.println("Hello from a thread!");
        }
    }

    /**
     * Stores the views and starts idle with fresh timers. parent must contain R.id.textView, and
     * maxDistance is the range limit that refresh applies to points and segments.
     */
    public ProjectionManager(Activity context, View parent, final RecyclerView recycler, final ImageView progressBar, RadarView radar, HudView hud, ARView view, CustomCenterTextView customCenter, CardView card, boolean netnav,float maxDistance) {
        new LogAr("ManagerProjection");

        animationIdle=true;
        readyToAnimate=true;
        enterAnimationPlayed=false;

        // Cards bounce in when shown and fade out when dismissed.
        enterAnimation = Techniques.BounceInUp;
        exitAnimation= Techniques.FadeOut;

        cameraRotation=new Point3D(3);
        rotationMatrix=new RotationMatrix(1);
        devicePosition=new Point3D(3);
        angles=new Angles();
        angleTrig=new Ellipsoid(2);
        deviceOffset=new Point3D(0,0,0,3);
        cameraCorrection=new Point3D(0,0,0,3);

        this.maxDistance=maxDistance;

        this.context = context;

        nearestPoint = null;

        lineGroups=new ArrayList<Lines>();


        this.arView = view;
        this.hudView = hud;
        this.radarView=radar;


        screenPosition=new Ellipsoid(3);
        screenCenter=new Point3D(3);
        // Depth scale 1; refresh divides by screenCenter.height, so it must stay non-zero.
        screenCenter.height=1;
        screenSize=new Ellipsoid(3);

        selectedPoint =null;

        points = new ArrayList<>(); //initialize list
        this.card = card;

        this.recyclerView=recycler;

        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(),LinearLayoutManager.VERTICAL,false));
        this.recyclerView.bringToFront();

        this.statusText=(TextView)parent.findViewById(R.id.textView);

        startTimer=new DelayTimer();
        endTimer=new DelayTimer();
        this.netNavigation =netnav;
    }

    /**
     * Recomputes all on-screen state from the current fields. It updates the compass views first,
     * then projects points and segments, then picks the target nearest the centre and updates the
     * HUD or card. It returns early after the compass update when orientation or location is
     * missing.
     */
    private void refresh(){

        // 200000000 ns is 200 ms. Because lastCompassTime starts at 0, the highlight stays off
        // until a measurement is accepted.
        if(Math.abs(System.nanoTime()-lastCompassTime)>200000000){
            hudView.setHighlight(false);
        }


        // Altitude is forced to 0 so projection uses ground level; deviceLocation is the caller's
        // Location object, so the caller sees the change too.
        if (deviceLocation != null) {
            deviceLocation.setLongitude(deviceLocation.getLongitude());
            deviceLocation.setLatitude(deviceLocation.getLatitude());
            deviceLocation.setAltitude(0);
        }
        float deviceBearing = 0;
        // The bearing reaches arView and radarView even before the first fix, so the compass works
        // without location.
        if (currentOrientation != null) {
            deviceBearing = currentOrientation.height;
            arView.azimuth = deviceBearing;
            arView.showAllPoints = netNavigation;
            arView.invalidate();
            radarView.heading = deviceBearing;
            radarView.compassEnabled = true;
            Log.d("compassData","invalidate");
            radarView.invalidate();
            arView.invalidate();
        }


        if(currentOrientation==null || deviceLocation==null)return;

        // Focal scale is the mean of the view sides, using integer division. A 1080×1920 view
        // gives (1920+1080)/2 = 1500 px for both axes.
        screenCenter.northing=(arView.getHeight()+arView.getWidth())/2;
        screenCenter.easting=(arView.getHeight()+arView.getWidth())/2;
        // first holds the width and second the height; the projection adds half of each to centre
        // its coordinates.
        screenSize.second=arView.getHeight();
        screenSize.first=arView.getWidth();

        Point3f iorientation=currentOrientation;
        Point3D rotation=cameraRotation;

        // Pitch comes from north, and the Y angle is π plus the bearing; the Z angle is fixed at
        // 0, so sinZ is 0 and cosZ is 1.
        rotation.easting=-iorientation.north;                       //Pitch
        rotation.northing=Math.PI+(double) iorientation.height;        //Roll
        rotation.height=0;                      //Azimut

        //Calcula el angulo de proyección a partir de la orientación
        if(this.orientation==0) {
            // With east = 0 the angle is -π/2. For any orientation value outside 0 to 3 no branch
            // runs, and the angle from the previous refresh is kept.
            this.angles.angle = (-iorientation.east-Math.PI/2);
        }
        if(this.orientation==2) {
            this.angles.angle = (-iorientation.east-Math.PI/2);
        }

        if (this.orientation==1) {
            this.angles.angle = (-iorientation.east-Math.PI/2);
        }

        if (this.orientation==3) {
            this.angles.angle = (-iorientation.east-Math.PI/2);
        }

        //Ahora recalcula valores de las matrices de rotación
        RotationMatrix m=rotationMatrix;
        Point3D rot=rotation;
        Angles anglesIn=angles;
        Ellipsoid trigOut=angleTrig;

        // Cached in the matrix so that GeoMath.rotate and the hand-written rotation for the
        // midpoint marker reuse them.
        m.sinX=Math.sin(rot.easting);
        m.sinY=Math.sin(rot.northing);
        m.sinZ=Math.sin(rot.height);
        m.cosX=Math.cos(rot.easting);
        m.cosY=Math.cos(rot.northing);
        m.cosZ=Math.cos(rot.height);
        // Sine and cosine of the in-screen angle, used to turn projected coordinates around the
        // screen centre.
        trigOut.first=Math.sin(anglesIn.angle);
        trigOut.second=Math.cos(anglesIn.angle);

        // The device's cartesian position is computed once per refresh and serves as the origin
        // for every offset below.
        GeoMath.toCartesian(this.deviceLocation,this.devicePosition);

        // Reset each refresh so that a target that has left the centre is dropped instead of
        // lingering.
        nearestPointDistance=1000;
        nearestPoint=null;
        nearestLine=null;
        nearestLineDistance=1000;
        selectedPoint=null;
        if(points!=null)
        for (Point point : points) {
            point.setIsSelectedradar(false);
            // If several points are selected, the last one in the list wins.
            if (point.isSelected()) selectedPoint = point;
            GeoMath.toCartesian(point.getLocation(),pointPosition);

            GeoMath.toRelative(pointPosition,devicePosition,pointOffset,cameraCorrection,deviceOffset);
            // Straight-line length of the offset: (3, 4, 12) gives sqrt(9+16+144) = 13.
            point.setDistance(Math.sqrt(Math.pow(pointOffset.easting, 2)+Math.pow(pointOffset.northing, 2)+Math.pow(pointOffset.height, 2)));

            point.setNetnav(netNavigation);
            // Net navigation bypasses the range limit, so every point is projected.
            if (point.getDistance() < maxDistance || netNavigation) {

                GeoMath.rotate(pointOffset,rotationMatrix,pointCameraSpace);
                point.setIsScreenVisible(GeoMath.project(pointCameraSpace,screenSize,screenCenter,angleTrig,screenPosition,null));
                // Bearing plus atan2 of the raw latitude and longitude differences in degrees,
                // with no scaling for latitude.
                point.setAngle(deviceBearing + (float) Math.atan2(point.getLocation().getLatitude() - deviceLocation.getLatitude(), point.getLocation().getLongitude() - deviceLocation.getLongitude()));
                point.setxScreen((float)screenPosition.first);
                point.setyScreen((float)screenPosition.second);

                if(point.isScreenVisible()){
                    // Pixel distance from the view centre; width/2 and height/2 use integer
                    // division here.
                    centerDistance = (float)Math.sqrt(Math.pow(point.getxScreen() - (arView.getWidth() / 2), 2) + Math.pow(point.getyScreen() - (arView.getHeight() / 2), 2));
                    // A point is picked only within 15 dp of the centre and closer than the best
                    // so far. With 480 dpi, 15 dp is 45 px, so a point at 30 px beats one at 40
                    // px.
                    if (centerDistance < dpToPx(15) && centerDistance<nearestPointDistance) {
                        nearestPointDistance=centerDistance;
                        nearestPoint = new Point();
                        nearestPoint = point;
                        pointFields=point.getArobj().getFields();
                    }
                }
                // In net navigation every in-range point overwrites nearestPoint regardless of
                // screen position, so the last such point in the list is kept.
                if(netNavigation) {
                    nearestPoint = new Point();
                    nearestPoint = point;
                    point.setAngle(deviceBearing + (float) Math.atan2(point.getLocation().getLatitude() - deviceLocation.getLatitude(), point.getLocation().getLongitude() - deviceLocation.getLongitude()));
                    pointFields=point.getArobj().getFields();
                    centerDistance = (float) Math.sqrt(Math.pow(point.getxScreen() - (arView.getWidth() / 2), 2) + Math.pow(point.getyScreen() - (arView.getHeight() / 2), 2));
                }

            }else{
                point.setIsScreenVisible(false);
            }
        }

        // The initial 101 is only read when at least one endpoint is visible, and in that case one
        // of the three branches has just overwritten it.
        float minimunLineDistance=101;
        // Screen centre as a JTS Coordinate, used for the segment-to-centre distance.
        Coordinate coord=new Coordinate(arView.getWidth()/2,arView.getHeight()/2);


        Log.d("ArnetLog","numline:"+Integer.toString(lineGroups.size()));

        // Builds a single marker at half the total length of the first group's polyline.
        if(netNavigation && (lineGroups!=null&&!lineGroups.isEmpty())) {
            List<ArTarget> arTargets = lineGroups.get(0).getLines();

            double lenttotal = 0;
            for (int k = 0; k < arTargets.size(); k++)
                lenttotal = lenttotal + LineLength.length(arTargets.get(k));

            // Punto situado a la mitad de la longitud total de la polilínea
            double ln = lenttotal / 2;
            double ln2 = 0;
            Coordinate colocation = new Coordinate(0, 0);
            for (int k = 0; k < arTargets.size(); k++) {

                double ln3 = LineLength.length(arTargets.get(k));

                // The segment whose cumulative range (ln2, ln2+ln3] contains half the length is
                // interpolated linearly in latitude and longitude. Segments of 40 and 60 give ln =
                // 50, and the second segment gets percent (50-40)/60 = 1/6. A zero total never
                // satisfies ln > ln2, so the marker stays at (0, 0).
                if (ln <= (ln3 + ln2) && ln > ln2) {
                    double percent = (ln - ln2) / ln3;
                    colocation = new Coordinate(arTargets.get(k).start.getLongitude() * (1 - percent)
                            + arTargets.get(k).end.getLongitude() * (percent)
                            , arTargets.get(k).start.getLatitude() * (1 - percent)
                            + arTargets.get(k).end.getLatitude() * (percent)
                    );
                }
                ln2 = ln2 + ln3;
            }

            // A Location with an empty provider name, used only to carry the midpoint coordinates.
            Location mid=new Location("");
            mid.setLatitude(colocation.y);
            mid.setLongitude(colocation.x);

            nearestPoint=new Point();
            nearestPoint.setLocation(mid);
            Point3D loc=new Point3D(3);
            Point3D loc2=new Point3D(3);
            GeoMath.toCartesian(nearestPoint.getLocation(), loc);
            GeoMath.toRelative(loc,devicePosition,loc2,cameraCorrection,this.deviceOffset);

            // Rotación al sistema de la cámara; xx es la profundidad
            double yy=(loc2.easting*rotationMatrix.cosZ+rotationMatrix.sinZ*loc2.northing)*rotationMatrix.cosY-rotationMatrix.sinY*loc2.height;
            double zz=(loc2.northing*rotationMatrix.cosZ-loc2.easting*rotationMatrix.sinZ)*rotationMatrix.cosX
                    +((rotationMatrix.sinZ*loc2.northing+rotationMatrix.cosZ*loc2.easting)*rotationMatrix.sinY+loc2.height*rotationMatrix.cosY)*rotationMatrix.sinX;
            double xx=((rotationMatrix.sinZ*loc2.northing+rotationMatrix.cosZ*loc2.easting)*rotationMatrix.sinY+loc2.height*rotationMatrix.cosY)*rotationMatrix.cosX
                    -(rotationMatrix.cosZ*loc2.northing-loc2.easting*rotationMatrix.sinZ)*rotationMatrix.sinX;

            nearestPoint.setDistance(Math.sqrt(Math.pow(loc2.easting, 2) + Math.pow(loc2.northing, 2) + Math.pow(loc2.height, 2)));
            nearestPoint.setNetnav(netNavigation);

            Ellipsoid s=screenSize;
            Point3D t=screenCenter;
            Ellipsoid trig=angleTrig;
            // GeoMath.projection is a shared static buffer, and this step overwrites it.
            Ellipsoid proj=GeoMath.projection;

            // Pinhole projection: scale times the axis value divided by depth. For scale 1500, yy
            // = 2, xx = 10 and height 1, the result is 300 px from the centre.
            proj.first=(t.easting*yy)/(t.height*xx);
            proj.second=(zz*t.northing)/(t.height*xx);
            // Turns by the projection angle and shifts to the view centre. With the angle at -π/2
            // (sin -1, cos 0), x = proj.second + w/2 and y = -proj.first + h/2.
            double xPlane=proj.first*trig.second+s.first/2-proj.second*trig.first;
            double yPlane=proj.first*trig.first+(proj.second*trig.second+s.second/2);

            // Depth xx ≤ 0 means the marker is behind the camera; both coordinates are mirrored
            // and the marker is flagged as not visible.
            if(xx>0){
                nearestPoint.setIsScreenVisible(true);
            }
            else {
                yPlane = -yPlane;
                xPlane = -xPlane;
                nearestPoint.setIsScreenVisible(false);
            }

            double ang3 = Math.atan2(nearestPoint.getLocation().getLatitude() - deviceLocation.getLatitude(), nearestPoint.getLocation().getLongitude() - deviceLocation.getLongitude());
            nearestPoint.setAngle(deviceBearing + (float) ang3);
            nearestPoint.setxScreen((float)xPlane);
            nearestPoint.setyScreen((float)yPlane);

            // The marker carries the first group's object, so the HUD shows that group's data.
            nearestPoint.setArnetObject(lineGroups.get(0).getArObject());

            // When the marker is off screen, centerDistance keeps its earlier value, which is -1
            // if it was never set.
            if(nearestPoint.isScreenVisible()) {
                centerDistance = (float) Math.sqrt(Math.pow(nearestPoint.getxScreen() - (arView.getWidth() / (float)2), 2) + Math.pow(nearestPoint.getyScreen() - (arView.getHeight() / (float)2), 2));
            }

            // The point list is replaced by the lone marker, and arView is given the same list
            // object.
            points = new ArrayList<Point>();
            nearestPoint.setIdRes(R.drawable.ar_ic_info_obj);
            nearestPoint.createPointBitmap(context);
            points.add(nearestPoint);
            arView.points=this.points;
        }

        // Every segment of every group goes through cartesian, relative and rotation steps,
        // reusing the same buffers.
        for (int o = 0; o < lineGroups.size(); o++) {
            for (int r = 0; r < lineGroups.get(o).getLines().size(); r++) {

                ArTarget line=lineGroups.get(o).getLines().get(r);

                GeoMath.toCartesian(line.start, lineStartLocal);
                GeoMath.toCartesian(line.end, lineEndLocal);
                GeoMath.toRelative(lineStartLocal,devicePosition, lineStartCamera,cameraCorrection,this.deviceOffset);
                GeoMath.toRelative(lineEndLocal,devicePosition, lineEndCamera,cameraCorrection,this.deviceOffset);
                GeoMath.rotate(lineStartCamera, rotationMatrix, lineStartScreen);
                GeoMath.rotate(lineEndCamera, rotationMatrix, lineEndScreen);

                // Endpoint distances come from the relative offsets; later code compares them with
                // maxDistance and with each other.
                lineGroups.get(o).getLines().get(r).startDistance = Math.sqrt(Math.pow(lineStartCamera.height, 2) + (Math.pow(lineStartCamera.easting, 2) + Math.pow(lineStartCamera.northing, 2)));
                lineGroups.get(o).getLines().get(r).endDistance = Math.sqrt(Math.pow(lineEndCamera.height, 2) + (Math.pow(lineEndCamera.easting, 2) + Math.pow(lineEndCamera.northing, 2)));



                // A segment is processed when either end is within range, or in any case under net
                // navigation.
                if (((((lineGroups.get(o).getLines().get(r).startDistance < maxDistance) || (lineGroups.get(o).getLines().get(r).endDistance < maxDistance))||netNavigation))) {

                    startVisible=GeoMath.project(lineStartScreen, screenSize, screenCenter, angleTrig, startProjected, null);
                    endVisible=GeoMath.project(lineEndScreen, screenSize, screenCenter, angleTrig, endProjected, null);

                    // Both ends visible: the raw projections are used, and the distance from the
                    // segment to the centre feeds the pick test.
                    if (startVisible && endVisible) {
                        line.startX =(float)startProjected.first;
                        line.endX =(float)endProjected.first;
                        line.startY =(float)startProjected.second;
                        line.endY =(float)endProjected.second;

                        Coordinate a = new Coordinate(startProjected.first, startProjected.second);
                        Coordinate b=new Coordinate(endProjected.first, endProjected.second);
                        LineSegment segm=new LineSegment(a,b);
                        // JTS LineSegment.distance returns the distance from the centre to the
                        // closest point on the segment, not to its ends.
                        minimunLineDistance=(float) (segm.distance(coord));
                    }
                    else if (startVisible && !endVisible){
                        // projectClipped takes the visible end first and the hidden end second,
                        // and writes the screen point that replaces the hidden end into
                        // clippedEnd.
                        GeoMath.projectClipped(lineStartScreen, lineEndScreen, screenSize, screenCenter, angleTrig, clippedEnd);
                        line.startX =(float)startProjected.first;
                        line.endX =(float)clippedEnd.first;
                        line.startY =(float)startProjected.second;
                        line.endY =(float)clippedEnd.second;

                        Coordinate a = new Coordinate(startProjected.first, startProjected.second);
                        Coordinate b=new Coordinate(clippedEnd.first, clippedEnd.second);
                        LineSegment segm=new LineSegment(a,b);
                        minimunLineDistance=(float) (segm.distance(coord));
                    }
                    else if (!startVisible && endVisible){
                        GeoMath.projectClipped(lineEndScreen, lineStartScreen, screenSize, screenCenter, angleTrig, clippedEnd);
                        line.startX =(float)clippedEnd.first;
                        line.endX =(float)endProjected.first;
                        line.startY =(float)clippedEnd.second;
                        line.endY =(float)endProjected.second;

                        Coordinate a = new Coordinate(clippedEnd.first, clippedEnd.second);
                        Coordinate b=new Coordinate(endProjected.first, endProjected.second);
                        LineSegment segm=new LineSegment(a,b);
                        minimunLineDistance=(float) segm.distance(coord);
                    }
                    // Same 15 dp rule as for points; a later segment wins only when strictly
                    // closer, so ties keep the first one found.
                    if((startVisible || endVisible) && minimunLineDistance<dpToPx(15)&&minimunLineDistance<nearestLineDistance){
                        nearestLineDistance=minimunLineDistance;
                        nearestLine=line;
                        nearestLine.id=lineGroups.get(o).getArObject().getId();
                        objectFields=lineGroups.get(o).getArObject().getFields();
                        firstDescription =lineGroups.get(o).getArObject().getDesc1();
                        secondDescription =lineGroups.get(o).getArObject().getDesc2();
                        // Searches every segment of the winning group for its smallest endpoint
                        // distance, which is the range to the nearest vertex of the polyline.
                        double minimunDistance=1000000000;

                        for(int iii=0;iii<lineGroups.get(o).getLines().size();iii++){
                            if(lineGroups.get(o).getLines().get(iii).endDistance<minimunDistance){
                                minimunDistance=lineGroups.get(o).getLines().get(iii).endDistance;
                            }
                            if(lineGroups.get(o).getLines().get(iii).startDistance<minimunDistance){
                                minimunDistance=lineGroups.get(o).getLines().get(iii).startDistance;
                            }
                        }
                        minLineDistance=minimunDistance;
                    }

                    // A segment counts as visible if either end projects, since clipping supplies
                    // the other end.
                    line.visible = startVisible || endVisible;

                } else {
                    line.visible = false;
                }

            }
        }

        // In net navigation the HUD always receives the marker, but labels appear only when it is
        // within 15 dp of the centre. A centerDistance of -1 means it was never measured.
        if(netNavigation) {
            if (nearestPoint!=null) {
                if (centerDistance!=-1&&centerDistance < dpToPx(15)) {
                    this.hudView.nearestPoint = nearestPoint;
                    this.hudView.showLabels = true;
                    this.hudView.invalidate();
                } else {
                    this.hudView.nearestPoint = nearestPoint;
                    this.hudView.showLabels = false;
                    this.hudView.invalidate();
                }
                // arView's range is opened wide so the marker is never cut off.
                arView.maxDistance = 1000000;
                arView.invalidate();
                // A radar range of twice the marker distance puts the marker at half radius.
                radarView.maxRange = nearestPoint.getDistance() * 2;
                radarView.invalidate();
            }
        }
        else {
            // Skipped while an exit animation runs; animationListener re-enables it.
            if (animationIdle) {
                // A point can win only after being assigned in the point loop, so nearestPoint is
                // non-null in this branch. Equal distances, including both at 1000, fall through
                // to the reset branch.
                if (nearestPointDistance < nearestLineDistance) {
                    // A finished line timer means the card is showing a line, so the card fades
                    // out before the point takes over.
                    if (endTimer.finished) {
                        YoYo.with(exitAnimation)
                                .duration(1500)
                                .withListener(animationListener)
                                .playOn(card);
                        animationIdle = false;
                    } else {
                        // Clearing nearestLine makes the HUD and radar treat the point as the only
                        // target.
                        nearestLine = null;
                        final BatteryIcons adapter = new BatteryIcons(pointFields);
                        recyclerView.setAdapter(adapter);
                        this.statusText.setText(nearestPoint.getArobj().getDesc1());
                        this.statusText.setTextColor(Color.parseColor("#E97034"));
                    }
                    // Resetting endTimer means a later switch back to a line restarts its dwell
                    // from zero.
                    endTimer = new DelayTimer();
                    // Dwell sequence: the first frame starts the timer with progress 0. Frames in
                    // between pass the tick count. Once the timer has finished, progress 20 is
                    // passed and the enter animation plays one time.
                    if (!startTimer.running && readyToAnimate) {
                        startTimer.prepare();
                        startTimer.start();

                        this.hudView.setTargetInfo(nearestLine,nearestPoint,selectedPoint,0, firstDescription, secondDescription,minLineDistance);

                        readyToAnimate = false;
                        enterAnimationPlayed=false;
                    } else if (startTimer.finished && !readyToAnimate && startTimer.running) {
                        this.hudView.setTargetInfo(nearestLine,nearestPoint,selectedPoint,20, firstDescription, secondDescription,minLineDistance);
                        if (!enterAnimationPlayed) {
                            YoYo.with(enterAnimation)
                                    .duration(1500)
                                    .playOn(card);
                            card.setVisibility(View.VISIBLE);
                            card.bringToFront();
                            card.invalidate();
                            enterAnimationPlayed=true;
                        }
                    } else if (!enterAnimationPlayed) {
                        if (!startTimer.running) {
                            startTimer.prepare();
                            startTimer.start();
                        }
                        this.hudView.setTargetInfo(nearestLine,nearestPoint,selectedPoint,startTimer.progress, firstDescription, secondDescription,minLineDistance);
                    }

                } else if (nearestPointDistance > nearestLineDistance) {
                    // Mirror of the point branch for a line target, using endTimer and the line's
                    // fields.
                    if (startTimer.finished) {
                        YoYo.with(exitAnimation)
                                .duration(1500)
                                .withListener(animationListener)
                                .playOn(card);
                        animationIdle = false;
                    } else {
                        final BatteryIcons adapter = new BatteryIcons(objectFields);
                        recyclerView.setAdapter(adapter);
                        this.recyclerView.bringToFront();

                        this.statusText.setText(firstDescription);
                        this.statusText.setTextColor(Color.parseColor("#E97034"));
                        nearestPoint = null;
                    }
                    startTimer = new DelayTimer();
                    if (!endTimer.running && readyToAnimate) {
                        endTimer.prepare();
                        endTimer.start();
                        this.hudView.setTargetInfo(nearestLine,nearestPoint,selectedPoint,0, firstDescription, secondDescription,minLineDistance);

                        readyToAnimate = false;
                        enterAnimationPlayed=false;
                    } else if (endTimer.finished && !readyToAnimate && endTimer.running) {
                        this.hudView.setTargetInfo(nearestLine,nearestPoint,selectedPoint,20, firstDescription, secondDescription,minLineDistance);
                        if (!enterAnimationPlayed) {
                            YoYo.with(enterAnimation)
                                    .duration(1500)
                                    .playOn(card);
                            card.setVisibility(View.VISIBLE);
                            card.bringToFront();
                            card.invalidate();
                            enterAnimationPlayed=true;
                        }
                    } else if (!enterAnimationPlayed) {
                        if (!endTimer.running) {
                            endTimer.prepare();
                            endTimer.start();
                        }
                        this.hudView.setTargetInfo(nearestLine,nearestPoint,selectedPoint,endTimer.progress, firstDescription, secondDescription,minLineDistance);
                    }
                } else {
                    // Nothing is near the centre: a shown card fades out, a new dwell is allowed,
                    // the HUD target is cleared and both timers are replaced.
                    if (enterAnimationPlayed) {
                        YoYo.with(exitAnimation)
                                .duration(1500)
                                .withListener(animationListener)
                                .playOn(card);
                        animationIdle=false;
                        enterAnimationPlayed=false;
                    }
                    readyToAnimate = true;
                    this.hudView.setTargetInfo(null,null,selectedPoint,0, firstDescription, secondDescription,minLineDistance);
                    startTimer = new DelayTimer();
                    endTimer = new DelayTimer();
                }
            }
            // The radar highlight goes to the point only when no line is chosen.
            if (nearestLine == null&&nearestPoint!=null) {
                nearestPoint.setIsSelectedradar(true);
            }

            if (arView != null) {
                this.arView.invalidate();
            }
        }
    }
    /**
     * Returns the camera's movement since cameraPosition, turned about the vertical axis by
     * headingError. cameraPosition must already be set by updateLocation or updateMeasurement.
     */
    public Point3D toLocalFrame(Camera camera, float headingError) {

        float x = (float) ((camera.getPose().tx() - this.cameraPosition.easting));
        float y = (float) (camera.getPose().ty() - this.cameraPosition.northing);
        // Z is negated before the turn, so forward camera motion comes out as positive z.
        float z = (float) ((-(camera.getPose().tz() - this.cameraPosition.height)));
        float alpha = headingError;
        // With x = 1, z = 0 and alpha = π/2, this gives x' = 0 and z' = -1.
        float xprime = (float) ((x * Math.cos(alpha) + z * Math.sin(alpha)));
        float zprime = (float) ((-x) * Math.sin(alpha) + z * Math.cos(alpha));
        return new Point3D(xprime, y, zprime, 3);
    }

    /**
     * Starts a new reference at each fix. Heading resets to the reference orientation, the current
     * compass reading becomes the base, and the current camera pose becomes the origin for later
     * motion.
     */
    public void updateLocation(Location location, Camera camera, Point3f euclidean){

        hasLocation=true;
        deviceLocation=location;
        currentOrientation.height=referenceOrientation.height;
        compassOffset=referenceOrientation.height;
        compassBase=euclidean.height;

        // Zeroed because the camera has not moved relative to the pose captured just below.
        cameraCorrection = new Point3D(0, 0, 0, 3);
        cameraPosition = new Point3D(camera.getPose().tx(), camera.getPose().ty(), camera.getPose().tz(), 3);

        // In net navigation the refresh waits for the next orientation or measurement update.
        if(!netNavigation)refresh();
    }

    /**
     * Builds the antenna offset from pitch (euclidean.north) and a heading in degrees
     * (euclidean.height). In mode 2 it also adopts the GPS-derived orientation when it turns
     * coherently with the compass. It always refreshes at the end.
     */
    public void updateMeasurement(Location location, Point3f euclidean, int accuracy,Point3f GPSeuclidean, Camera camera,
                                  boolean initialSet, double interAntennaHeight, double antennaRadius, double verticalDistance, int modemode) {

        Log.d("ArnetLog","update acme measure:");

        deviceLocation = location;
        cameraCorrection = new Point3D(0, 0, 0, 3);
        float newX, newY;
        float angle = (float) Math.toRadians(euclidean.height);
        // With pitch 0, newX = 0 and newY = antennaRadius, so the offset is (0, 0, 0).
        newX = (float) (Math.sin(euclidean.north) * interAntennaHeight);
        newY = (float) (Math.cos(euclidean.north) * antennaRadius);

        this.deviceOffset = new Point3D(Math.sin(angle) * newX,
                antennaRadius - newY,
                Math.cos(angle) * newX, 3);

        this.cameraPosition = new Point3D(camera.getPose().tx(), camera.getPose().ty(), camera.getPose().tz(), 3);


        // Only mode 2 uses GPSeuclidean; other modes keep the current orientation.
        if (modemode == 2) {
            int orientationRates = 1;

            // When initialSet is false, orientationRates stays 1 and the GPS orientation is
            // adopted without the coherence test.
            if (initialSet) {
                float lastDegrees = lastCompass;
                float newDegrees = GPSeuclidean.height;
                float compassRadians = lastRadians;
                float newRadians = (float) Math.toRadians(euclidean.height);
                // On the first call lastRadians is still 1000, so there is nothing to compare and
                // the reading is accepted.
                if (compassRadians != 1000) {
                    float headingDiff = normalizeAngle(newDegrees - lastDegrees);
                    headingSpeed =(float)Math.toDegrees(headingDiff);
                    float compassDiff = normalizeAngle(newRadians - compassRadians);
                    pitchSpeed =(float)Math.toDegrees(compassDiff);
                    // Rates of 2.0° and 2.5° give a jitter of 0.5°, which passes the test below; a
                    // rate of 7° in either fails it.
                    double diffj = headingDiff - compassDiff;
                    jitter=(float)Math.abs(Math.toDegrees(diffj));

                    // Solo se acepta la medida si el rumbo GPS y la brújula giran de forma coherente
                    if ((Math.abs(Math.toDegrees(diffj))<1&&(Math.abs(pitchSpeed)>0.001F&&Math.abs(pitchSpeed)<6.0F)&&(Math.abs(headingSpeed)>0.001F&&Math.abs(headingSpeed)<6.0F))) {
                        this.lastCompassTime=System.nanoTime();
                        hudView.setHighlight(true);

                    }
                    else {
                        // A rejected measurement leaves currentOrientation unchanged, but refresh
                        // still runs.
                        orientationRates = 0;

                    }
                }

                // Stored whether accepted or not, so the next call compares against this reading.
                this.lastCompass = GPSeuclidean.height;

                this.lastRadians = (float) Math.toRadians(euclidean.height);
            }
            // Accepted orientation replaces pitch, heading and roll, and becomes the new compass
            // base.
            if (orientationRates==1) {

                footYaw=(float) Math.toRadians(euclidean.height);
                currentOrientation.north=GPSeuclidean.north;
                currentOrientation.height=GPSeuclidean.height;
                currentOrientation.east=GPSeuclidean.east;

                compassBase = GPSeuclidean.height;
                this.orientation = accuracy;

            }
        }

        refresh();

    }
    /**
     * Three cases. Compass-only input uses compassOffset once a fix exists, or footYaw before
     * that. Initial pitch/yaw input switches to the footYaw base. Later pitch/yaw input uses
     * compassOffset. Every case then copies roll and accuracy and refreshes.
     */
    public void updateOrientation(Point3f euclidean, int accuracy, boolean isPitchYaw, boolean initialSet, Camera camera, double interAntennaHeight, double antennaRadius){
        currentOrientation.north=euclidean.north;

        if (!isPitchYaw) {
            if (hasLocation) {

                // footYaw is set to 1000 once a fix exists.
                footYaw = 1000;
                // Heading is the change since the last fix added to the reference heading. A base
                // of 0.5, offset of 1.2 and reading of 0.7 give 1.4 rad.
                this.currentOrientation.height=normalizeAngle(euclidean.height-compassBase+compassOffset);
                cameraCorrection = toLocalFrame(camera, compassOffset-compassBase);
            }
            else {
                // Without a captured pose, toLocalFrame cannot run, so heading and offsets are
                // left as they are.
                if (cameraPosition != null) {
                    cameraCorrection = toLocalFrame(camera, footYaw-compassBase);
                    currentOrientation.height=normalizeAngle(euclidean.height-compassBase+footYaw);
                    float newX, newY;

                    //calculate X and Y offset of the antenna
                    newX = (float) (Math.sin(currentOrientation.north) * interAntennaHeight);
                    newY = (float) (Math.cos(currentOrientation.north) * antennaRadius);

                    this.deviceOffset = new Point3D(Math.sin(currentOrientation.height) * newX,
                            antennaRadius - newY,
                            Math.cos(currentOrientation.height) * newX, 3);

                }
            }
        }

            else if (initialSet) {
                // This branch calls toLocalFrame without checking cameraPosition, so a camera pose
                // must already have been captured.
                hasLocation=false;
            cameraCorrection = toLocalFrame(camera,footYaw-compassBase);
            currentOrientation.height=normalizeAngle(euclidean.height-compassBase+footYaw);
            float newX, newY;

            //calculate X and Y offset of the antenna
            newX = (float) (Math.sin(currentOrientation.north) * interAntennaHeight);
            newY = (float) (Math.cos(currentOrientation.north) * antennaRadius);

            this.deviceOffset = new Point3D(Math.sin(currentOrientation.height) * newX,
                    antennaRadius - newY,
                    Math.cos(currentOrientation.height) * newX, 3);
        }
        else {
                // Later pitch/yaw input returns to the compassOffset base used after a fix.
                if (cameraPosition != null) {
                    currentOrientation.height=normalizeAngle(euclidean.height-compassBase+compassOffset);
                    cameraCorrection = toLocalFrame(camera, compassOffset-compassBase);
                }
            }




        // Roll is always copied, so the projection angle follows it in every case.
        currentOrientation.east = euclidean.east;

        this.orientation=accuracy;

        refresh();
    }

    /**
     * Wraps by at most one turn, so results fall in [-π, π] only for inputs within (-3π, 3π). For
     * example, 4 becomes 4 - 2π ≈ -2.28.
     */
    public float normalizeAngle(float angle) {
        if (angle < -Math.PI) angle += 2 * Math.PI;
        if (angle > Math.PI) angle -= 2 * Math.PI;
        return angle;
    }
    /**
     * Order: heading rate, pitch rate, jitter, last compass radians, last GPS heading.
     */
    public float[] getAngleDebugValues(){
        return new float[]{ headingSpeed, pitchSpeed,jitter,lastRadians,lastCompass};
    }
    /**
     * Total segments across all groups; an empty lineGroups gives 0.
     */
    public int getTotalLineCount() {
        int l=0;
        for (int o = 0; o < lineGroups.size(); o++) {
            l+=lineGroups.get(o).getLines().size();
        }
        return l;
    }

    public float dpToPx(float dp){

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Android's baseline is 160 dpi, so 15 dp is 45 px at 480 dpi.
        return dp * (displayMetrics.densityDpi / 160f);
    }

}
