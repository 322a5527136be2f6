/*
 * Moves the point that local and peer video are centred on when rendered, in small steps rather
 * than jumps. Local video runs in cycles: ten frames each step the centre a tenth of the way from
 * a start point to an end point, then one frame builds a small bitmap, runs face detection, starts
 * a new segment from the old end, sets the face midpoint as the new end, renders and sends the
 * centre height to CallService. Peer video steps along its own start and end points the same way.
 * Each method locks its own centre point.
 */
package me.torrenor.mobileedu.activity.view;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.media.FaceDetector;

import me.torrenor.mobileedu.call.CallService;
import me.torrenor.mobileedu.gameengine.opengl.GLYUVVideoFrame;
import me.torrenor.mobileedu.util.ImagePackage;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class AbstractLivePreview {

	@Bean(value = ImagePackage.class)
	ImagePackage myImagePackage;

	private final static int FACE_BITMAP_TIMES = 10;
	private final static float FACE_BITMAP_WIDTH = 160;
	private final static float FACE_BITMAP_HEIGHT = 120;
	private final static float FACE_BITMAP_ROTATE = -90f;

	FaceDetector myFaceDetector;
	int myFaceDetectorWidth;
	int myFaceDetectorHeight;

	/**
	 * Both the face limit given to FaceDetector and the size of myFaces, so at most this many
	 * faces are found.
	 */
	int offset = 1;// 如果想找出n个人脸，需要定义new Face[n]数组
	FaceDetector.Face[] myFaces = new FaceDetector.Face[offset];
	PointF myFaceCenter = new PointF();

	PointF myCenterPoint = new PointF(0.5f, 0.5f);
	PointF peerCenterPoint = new PointF(0.5f, 0.5f);

	PointF myStartPoint = new PointF(0.5f, 0.5f);
	PointF peerStartPoint = new PointF(0.5f, 0.5f);

	PointF myEndPoint = new PointF(0.5f, 0.5f);
	PointF peerEndPoint = new PointF(0.5f, 0.5f);

	int myVideoFrames = 0;
	int peerVideoFrames = 0;

	public void myFaceShowVideo(GLYUVVideoFrame video, VoipImage data) {
		synchronized (myCenterPoint) {
			if (myVideoFrames < FACE_BITMAP_TIMES) {
				myVideoFrames++;
				// Linear step: with start x 0.5, end x 0.7 and frame 3, x is 0.5 + 0.2 × 3 / 10 =
				// 0.56; at frame 10 it reaches 0.7.
				myCenterPoint.set(myStartPoint.x + ((myEndPoint.x - myStartPoint.x) * myVideoFrames) / FACE_BITMAP_TIMES, myStartPoint.y
						+ ((myEndPoint.y - myStartPoint.y) * myVideoFrames) / FACE_BITMAP_TIMES);
				video.render(data, true, data.rotation, data.isFrontCamera ? 0 : 1, myCenterPoint, 1.0f);
			} else {
				// Reset so the next ten frames interpolate again; this frame does detection
				// instead of a stepped render.
				myVideoFrames = 0;
				myImagePackage.getBitmapFromVoipImage(data);
				Bitmap bitmap = myImagePackage.createBitmap(FACE_BITMAP_WIDTH, FACE_BITMAP_HEIGHT, FACE_BITMAP_ROTATE);
				// With no bitmap, this frame is neither rendered nor reported.
				if (bitmap != null) {
					// A FaceDetector is fixed to one width and height, so it is rebuilt only on
					// the first use or when the bitmap size changes.
					if (myFaceDetector == null || myFaceDetectorWidth != bitmap.getWidth() || myFaceDetectorHeight != bitmap.getHeight()) {
						myFaceDetectorWidth = bitmap.getWidth();
						myFaceDetectorHeight = bitmap.getHeight();
						myFaceDetector = new FaceDetector(myFaceDetectorWidth, myFaceDetectorHeight, offset);
					}
					int faceNumber = myFaceDetector.findFaces(bitmap, myFaces);
					// The new segment starts where the old one was aimed, and the centre snaps
					// there.
					myStartPoint.set(myEndPoint);
					myCenterPoint.set(myEndPoint);
					// Only a single detected face moves the target; with none, the end point stays
					// and the next ten frames hold still.
					if (faceNumber == 1) {
						myFaces[0].getMidPoint(myFaceCenter);
						float eyesDistance = myFaces[0].eyesDistance();
						// Scaled to 0..1 of the bitmap: a midpoint of (80, 60) in a 160 × 120
						// bitmap gives (0.5, 0.5).
						myEndPoint.set(myFaceCenter.x / bitmap.getWidth(), myFaceCenter.y / bitmap.getHeight());
						// Eye distance as a fraction of bitmap width; the render scale stays 1.0,
						// as on every other frame.
						eyesDistance /= bitmap.getWidth();
						video.render(data, true, data.rotation, data.isFrontCamera ? 0 : 1, myCenterPoint, 1.0f);
					} else {
						video.render(data, true, data.rotation, data.isFrontCamera ? 0 : 1, myCenterPoint, 1.0f);
					}
					// Sends the current centre's y as a whole percentage, e.g. 0.56 becomes 56.
					CallService.getInstance().sendFacePosition((int) (myCenterPoint.y * 100));
				}
			}
		}

	}

	public void peerFaceShowVideo(GLYUVVideoFrame video, VoipImage data) {
		synchronized (peerCenterPoint) {
			if (peerVideoFrames < FACE_BITMAP_TIMES) {
				peerVideoFrames++;
				peerCenterPoint
						.set(peerStartPoint.x + ((peerEndPoint.x - peerStartPoint.x) * peerVideoFrames) / FACE_BITMAP_TIMES, peerStartPoint.y
								+ ((peerEndPoint.y - peerStartPoint.y) * peerVideoFrames) / FACE_BITMAP_TIMES);
			}
			// Rendered on every frame; after ten frames the counter stops and the centre stays at
			// peerEnd.
			video.render(data, false, data.rotation, !data.isFrontCamera ? 1 : 0, peerCenterPoint, 1.0f);
		}

	}

}
