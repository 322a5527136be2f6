/*
 * Displays a picture scaled to the screen width as a background, runs Android's FaceDetector on
 * it, and lays three draggable boxes for the two eyes and the mouth over the detected face, or in
 * a fixed default layout. afterViews measures the box and preview sizes, adds the boxes hidden and
 * loads a guide animation. setTemplateImage must then be called with a picture path; it sets
 * factorScreenDivImage, which both the box placement and getFaceViewsRects depend on. While a box
 * is dragged, a crop of the background around its center appears in a preview frame, and releasing
 * the box hides that frame. getFaceViewsRects converts the final on-screen boxes back to bitmap
 * coordinates.
 */
package me.torrenor.mobileedu.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import me.torrenor.mobileedu.MainApp;
import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.constant.ImageLoadType;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.sp.ScreenSP_;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.layout_face_template_edit)
public class FaceTemplateEditView extends RelativeLayout {

    @ViewById(R.id.gv_guide)
    CGImageView gvGuide;
    @ViewById(R.id.img_preview)
    ImageView ivPreview;
    @ViewById(R.id.frame_preview)
    FrameLayout framePreview;
    @ViewById(R.id.iv_background)
    ImageView ivBackground;

    @App
    MainApp app;
    @Pref
    ScreenSP_ screenSp;
    @Bean(ImageUtils.class)
    IImageUtils imageUtils;
    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    private int screenWidth;
    private int eyeViewWidth;
    private int eyeViewHeight;
    private int mouthViewWidth;
    private int mouthViewHeight;
    /**
     * Shrinks the preview crop. For example, if face_edit_preview_w resolves to 200 px, the crop
     * is 120 by 120 px.
     */
    private float previewScaleFactor = 0.6f;
    private int previewWidth;
    private int previewHeight;

    /**
     * The detector is asked for at most one face, so only faces[0] is ever read.
     */
    private static final int MAX_FACES = 1;
    /**
     * A face at or below this confidence is ignored and the default layout is used instead.
     */
    private static final float CONFIDENCE_LOWER_THRESHOLD = 0.3f;

    /**
     * 从屏幕宽度到图片宽度的缩放比例
     */
    float factorScreenDivImage;
    /**
     * Holds the resized picture. Its width sets factorScreenDivImage, and it is the bitmap handed
     * to the face detector.
     */
    Bitmap bitmapFace;
    /**
     * Filled lazily from the background view's drawing cache on the first drag, then reused as the
     * source of every preview crop.
     */
    private Bitmap bitmapAll;

    /**
     * 选择人脸的面板
     */
    View leftEyeView;
    View rightEyeView;
    View mouthView;

    /**
     * 中点
     */
    PointF eyeMidPoint = new PointF();
    /**
     * Top-left corners of the boxes in this layout's pixels, written by saveFacePosition and
     * applied as margins by setFacePosition.
     */
    private Point leftEyePoint = new Point();
    private Point rightEyePoint = new Point();
    private Point mouthPoint = new Point();

	public FaceTemplateEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    /**
     * Holds the left eye, right eye and mouth boxes in that order, so their visibility can be
     * switched together.
     */
    private List<View> faceViews = new ArrayList<>();

    @AfterViews
    void afterViews() {
        // Must run before initEyeMouthViews, because the boxes' layout params are built from the
        // sizes measured here.
        initDimens();

        initEyeMouthViews();

        setGuideView();

    }

    private void initDimens() {
        screenWidth = screenSp.width().get();

        eyeViewWidth = app.getPxFromDp(R.dimen.face_edit_rect_eye_w);
        mouthViewWidth = app.getPxFromDp(R.dimen.face_edit_rect_mouth_w);

        eyeViewHeight = app.getPxFromDp(R.dimen.face_edit_rect_eye_h);
        mouthViewHeight = app.getPxFromDp(R.dimen.face_edit_rect_mouth_h);

        previewWidth = (int) (app.getPxFromDp(R.dimen.face_edit_preview_w) * previewScaleFactor);
        // The height also comes from the preview width dimension, so the crop is square.
        previewHeight = (int) (app.getPxFromDp(R.dimen.face_edit_preview_w)*previewScaleFactor);
    }

    private void showHideFaceViews(boolean show) {
        for(View v: faceViews){
            v.setVisibility(show ? VISIBLE : GONE);
        }
    }

    private void initEyeMouthViews() {
        leftEyeView = new View(getContext());
        rightEyeView = new View(getContext());
        mouthView = new View(getContext());
        faceViews.add(leftEyeView);
        faceViews.add(rightEyeView);
        faceViews.add(mouthView);

        RelativeLayout.LayoutParams lpLeftEye = new RelativeLayout.LayoutParams(eyeViewWidth, eyeViewHeight);
        RelativeLayout.LayoutParams lpRightEye = new RelativeLayout.LayoutParams(eyeViewWidth, eyeViewHeight);
        RelativeLayout.LayoutParams lpMouth = new RelativeLayout.LayoutParams(mouthViewWidth, mouthViewHeight);

        // One listener serves all three boxes. getX is relative to the box, and the box moves by
        // each offset, so the grab point stays under the finger and dx is the motion since the
        // previous event.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        float x = v.getX() + dx;
                        float y = v.getY() + dy;

                        // Keeps the box fully inside this layout. The right and bottom edges are
                        // clamped first, so a box larger than the layout ends up at 0.
                        if (x + v.getWidth() > getWidth()) {
                            x = getWidth() - v.getWidth();
                        }
                        if (x < 0) {
                            x = 0;
                        }
                        if (y + v.getHeight() > getHeight()) {
                            y = getHeight() - v.getHeight();
                        }
                        if (y < 0) {
                            y = 0;
                        }
                        v.setX(x);
                        v.setY(y);

                        // Refreshes the preview crop around the box's new center after every move.
                        previewSelectPosition(v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    // Cancel and release both hide the preview and clear its bitmap.
                    case MotionEvent.ACTION_UP:
                        framePreview.setVisibility(GONE);
                        ivPreview.setImageBitmap(null);
                        break;
                }
                // Consuming every event keeps the later MOVE and UP events of the gesture coming
                // to this box.
                return true;
            }
        };
        leftEyeView.setOnTouchListener(touchListener);
        rightEyeView.setOnTouchListener(touchListener);
        mouthView.setOnTouchListener(touchListener);

        // The boxes stay hidden until setFacePosition or setFacePositionDefault has placed them.
        showHideFaceViews(false);
        addView(leftEyeView, lpLeftEye);
        addView(rightEyeView, lpRightEye);
        addView(mouthView, lpMouth);

        leftEyeView.setBackgroundResource(R.drawable.ic_face_rect_eye);
        rightEyeView.setBackgroundResource(R.drawable.ic_face_rect_eye);
        mouthView.setBackgroundResource(R.drawable.ic_face_rect_mouth);
    }


    private void setGuideView() {
        // Loads the guide animation from the app's GIF data directory at its original size.
        gvGuide.load(fileHandler.getFileDirByType(IFileHandler.DataDir.GIF) + "f100a.gif",
                ImageLoadType.ORIGINAL);
    }

    public void setTemplateImage(String picPath) {


        /**
         * 设置图片
         */
        bitmapFace = imageUtils.resizeBitmap(picPath, screenWidth);
        /**
         * 设置背景
         */
        ivBackground.setImageBitmap(bitmapFace);
        // Converts image pixels to screen pixels. For example, a 720 px wide bitmap on a 1080 px
        // screen gives 1.5.
        factorScreenDivImage = (float)screenSp.width().get() / bitmapFace.getWidth();

        /**
         * 检测人脸
         */
        detectFace(bitmapFace);
    }

    private void detectFace(Bitmap bitmap) {


        if (bitmap == null) {
            Utils.debug("detectFace : bitmap is Null " + (bitmap == null));
            return;
        }

        FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), MAX_FACES);
        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        faceDetector.findFaces(bitmap, faces);
        // This entry stays null when the detector finds no face.
        FaceDetector.Face face = faces[0];
        // With no face found, the default layout is applied so the boxes can still be adjusted.
        if (face == null) {
            Utils.debug("detectFace : >> face is Null");
            setFacePositionDefault();
            return;
        }





        /**
         * 获取人脸信息
         */
        face.getMidPoint(eyeMidPoint);
        // eyeMidPoint now holds the point between the eyes, in bitmap pixels.
        Utils.debugFormat("detectFace : Confidence: %s, EyeDistance %s, x= %s, y= %s", face.confidence(), face.eyesDistance(), eyeMidPoint.x, eyeMidPoint.y);
        Utils.debugFormat("detectFace : Rotation: , X- %s, Y- %s, Z- %s", face.pose(FaceDetector.Face.EULER_X), face.pose(FaceDetector.Face.EULER_Y), face.pose(FaceDetector.Face.EULER_Z));
        Utils.debugFormat("detectFace : ScreenWidth %s, ScreenHeight %s, BitmapWidth %s, BitmapHeight%s",
                screenSp.width().get(), screenSp.height().get(),
                bitmapFace.getWidth(), bitmap.getHeight());

        /**
         * 设置位置
         */
        if (face.confidence() > CONFIDENCE_LOWER_THRESHOLD) {
            Utils.debug("detectFace : >> setPosition >> Detected");
            // Positions are computed in screen pixels before they are applied, so saveFacePosition
            // must run first.
            saveFacePosition(eyeMidPoint, face.eyesDistance());
            setFacePosition();
        } else {
            Utils.debug("detectFace : >> setPosition >> Default");
            setFacePositionDefault();
        }
    }

    /**
     * Lays the boxes out from the screen width alone. With a 1080 px screen and 100 px eyes, the
     * left eye spans 390–490 and the right eye 590–690 at top 360, and the mouth is centered at
     * top 720.
     */
    private void setFacePositionDefault() {
        RelativeLayout.LayoutParams lpLeftEye = (LayoutParams) leftEyeView.getLayoutParams();
        lpLeftEye.leftMargin = screenWidth/2 - eyeViewWidth * 3 / 2;
        lpLeftEye.topMargin = screenWidth/3;
        leftEyeView.setLayoutParams(lpLeftEye);
        leftEyeView.invalidate();

        RelativeLayout.LayoutParams lpRightEye = (LayoutParams) rightEyeView.getLayoutParams();
        lpRightEye.leftMargin = screenWidth/2 + eyeViewWidth / 2;
        lpRightEye.topMargin = screenWidth/3;
        rightEyeView.setLayoutParams(lpRightEye);
        rightEyeView.invalidate();

        RelativeLayout.LayoutParams lpMouth = (LayoutParams) mouthView.getLayoutParams();
        lpMouth.leftMargin = screenWidth/2 - mouthViewWidth / 2;
        lpMouth.topMargin = screenWidth * 2 / 3;
        mouthView.setLayoutParams(lpMouth);
        mouthView.invalidate();
        showHideFaceViews(true);
    }

    /**
     * The boxes have no RelativeLayout rules, so their left and top margins set their top-left
     * corners.
     */
    private void setFacePosition() {

        RelativeLayout.LayoutParams lpLeftEye = (LayoutParams) leftEyeView.getLayoutParams();
        lpLeftEye.leftMargin = leftEyePoint.x;
        lpLeftEye.topMargin = leftEyePoint.y;
        leftEyeView.setLayoutParams(lpLeftEye);
        leftEyeView.invalidate();

        RelativeLayout.LayoutParams lpRightEye = (LayoutParams) rightEyeView.getLayoutParams();
        lpRightEye.leftMargin = rightEyePoint.x;
        lpRightEye.topMargin = rightEyePoint.y;
        rightEyeView.setLayoutParams(lpRightEye);
        rightEyeView.invalidate();

        RelativeLayout.LayoutParams lpMouth = (LayoutParams) mouthView.getLayoutParams();
        lpMouth.leftMargin = mouthPoint.x;
        lpMouth.topMargin = mouthPoint.y;
        mouthView.setLayoutParams(lpMouth);
        mouthView.invalidate();
        showHideFaceViews(true);
    }



    /**
     * Scales the eye midpoint to the screen and centers each eye box half an eye distance to
     * either side. The mouth box is centered about one eye distance below. For example, midpoint
     * (200,150), eyesDistance 80 and factor 1.5 give midX 300, midY 225 and fullDistance 60; a
     * 100x50 eye box then lands at x 190 and 310 with y 200.
     */
    private void saveFacePosition(PointF midPoint, float eyeDistance) {
        int midX = (int) (midPoint.x*factorScreenDivImage);
        int midY = (int) (midPoint.y*factorScreenDivImage);
        int fullDistance = (int) (eyeDistance/2*factorScreenDivImage);
        // Multiplying this truncated quarter distance by 4 below can come out slightly under
        // eyeDistance times the factor.
        int halfDistance = (int) (eyeDistance/4*factorScreenDivImage);
        Utils.debugFormat("detectFace : midX %s, midY %s, fullDistance %s, leftEyeView.getWidth() %s，" +
                        "RightEyeView.getWidth() %s"
                , midX, midY, fullDistance
                , leftEyeView.getWidth(), rightEyeView.getWidth()
        );
        leftEyePoint.x = midX - fullDistance - eyeViewWidth / 2;
        leftEyePoint.y = midY  - eyeViewHeight/2;
        rightEyePoint.x = midX + fullDistance - eyeViewWidth / 2;
        rightEyePoint.y = midY - eyeViewHeight / 2;

        mouthPoint.x = midX - mouthViewWidth/2;
        mouthPoint.y = midY + halfDistance*4 - mouthViewHeight /2;
    }




    /**
     * Returns three rectangles in the order left eye, right eye, mouth. getHitRect reports bounds
     * in this layout's coordinates, including any movement made by dragging.
     */
    public List<Rect> getFaceViewsRects() {
        List<Rect> rects = new ArrayList<>();
        Rect rect1 = new Rect();
        leftEyeView.getHitRect(rect1);
        rects.add(changeViewRectToImageRect(rect1));

        Rect rect2 = new Rect();
        rightEyeView.getHitRect(rect2);
        rects.add(changeViewRectToImageRect(rect2));

        Rect rect3 = new Rect();
        mouthView.getHitRect(rect3);
        rects.add(changeViewRectToImageRect(rect3));

        return rects;
    }

    /**
     * Divides by the screen-to-image factor and truncates. With factor 1.5, (190,200,290,250)
     * becomes (126,133,193,166).
     */
    private Rect changeViewRectToImageRect(Rect v) {
        Rect rect = new Rect();
        rect.set(
                (int)((float)v.left / factorScreenDivImage),
                (int)((float)v.top / factorScreenDivImage),
                (int)((float)v.right / factorScreenDivImage),
                (int)((float)v.bottom / factorScreenDivImage));
        return rect;
    }



    /**
     * Centers a preview-sized window on the box center and clamps it to the cached background. For
     * example, with a 120 px preview and the center at x 50, the left edge is -10, which becomes
     * 0.
     */
    private void previewSelectPosition(View v){

        int v_center_x = (int) v.getX() + v.getWidth() / 2;
        int v_center_y = (int) v.getY() + v.getHeight() / 2;
        int frame_top_left_x = v_center_x - previewWidth / 2;
        int frame_top_left_y = v_center_y - previewHeight / 2;

        // The background is captured once and reused, so later changes to it do not reach the
        // preview.
        if(bitmapAll == null){
            ivBackground.setDrawingCacheEnabled(true);
            bitmapAll = ivBackground.getDrawingCache();
        }

        Bitmap bmp;
        if (frame_top_left_x < 0) {
            frame_top_left_x = 0;
        }
        if (frame_top_left_y < 0) {
            frame_top_left_y = 0;
        }
        if (frame_top_left_x > bitmapAll.getWidth() - previewWidth) {
            frame_top_left_x = bitmapAll.getWidth() - previewWidth;
        }
        if (frame_top_left_y > bitmapAll.getHeight() - previewHeight) {
            frame_top_left_y = bitmapAll.getHeight() - previewHeight;
        }

        // Copies only the clamped window, so the preview never reads outside bitmapAll.
        bmp = Bitmap.createBitmap(bitmapAll, frame_top_left_x, frame_top_left_y, previewWidth, previewHeight);
        ivPreview.setImageBitmap(bmp);
        framePreview.setVisibility(VISIBLE);
    }

}
