/*
 * Lets the user pick a costume folder under a fixed storage directory, builds a DragonBones
 * project for it on the OpenGL thread, lists that costume's animations and plays the one tapped.
 * It also draws live camera preview frames into the loaded project. The `project` field is shared
 * state. It is written on the GL thread and read by the switch and button handlers and by the
 * camera preview callback. `afterViews` sets up the surface first because tapping a costume queues
 * work on that surface. Until a costume is chosen and built, every handler that reads `project`
 * does nothing.
 */
package me.torrenor.mobileedu.activity;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import me.torrenor.mobileedu.R;
import me.torrenor.mobileedu.gameengine.bone.DBAnimation;
import me.torrenor.mobileedu.gameengine.bone.DBArmature;
import me.torrenor.mobileedu.gameengine.bone.DBProject;
import me.torrenor.mobileedu.gameengine.bone.DBProjectFactory;
import me.torrenor.mobileedu.gameengine.bone.IDBAnimation;
import me.torrenor.mobileedu.gameengine.bone.JsonDragonBonesData;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.handler.CameraHandler;
import me.torrenor.mobileedu.handler.VoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.ICamera;
import me.torrenor.mobileedu.handler.interfaces.ICameraVoipDataCallback;
import me.torrenor.mobileedu.handler.interfaces.IVoipAndroidManager;
import me.torrenor.mobileedu.handler.interfaces.VoipComplete;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.voip.VoipImage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Registered in afterViews as a camera listener, so preview frames arrive through
 * onVoipPreviewDataCallback for as long as the camera runs.
 */
@EActivity(R.layout.activity_avatar_local_preview)
public class AvatarLocalPreviewActivity extends BaseActivity implements ICameraVoipDataCallback{
    private static final String TAG = AvatarLocalPreviewActivity.class.getSimpleName();

    @ViewById(R.id.rl_avatar_local_preview)
    RelativeLayout rootLayout;

    @ViewById(R.id.avatar_local_preview_name_button)
    Button nameButton;
    @ViewById(R.id.avatar_local_preview_name_editText)
    EditText nameEditText;

    @ViewById(R.id.avatar_local_preview_switch)
    Switch cameraSwitch;

    @ViewById(R.id.avatar_local_preview_audio_switch)
    Switch audioSwitch;

    @ViewById(R.id.avatar_local_preview_texture2_switch)
    Switch textureSwitch;

    @ViewById(R.id.avatar_local_preview_recyclerView)
    RecyclerView projectNameRecyclerView;
    @ViewById(R.id.avatar_local_preview_animation_recyclerView)
    RecyclerView animationNameRecyclerView;

    @Bean(VoipAndroidManager.class)
    IVoipAndroidManager voipAndroidManager;
    @Bean(DBProjectFactory.class)
    DBProjectFactory dbProjectFactory;
    @Bean(CameraHandler.class)
    ICamera cameraHandler;

    @Bean(FileUtils.class)
    IFile fileUtils;

    /**
     * Each entry directly under this directory is offered as a costume name, and getPath joins the
     * two.
     */
    static final String ROOT_PATH = "/sdcard/roles";

    /**
     * Holds the entries from the root listing. Its indexes match the positions in
     * projectNameAdapter, and it becomes an empty array when the listing fails.
     */
    String[] fileNames;
    /**
     * Written by the renderer's onSurfaceChanged callback and zero until it fires, so a project
     * built before then gets a 0 by 0 rect.
     */
    int surfaceWidth;
    int surfaceHeight;
    TextAdapter projectNameAdapter;
    TextAdapter animationNameAdapter;

    GLSurfaceView surfaceView;
    GLBaseRenderer renderer;
    /**
     * Volatile because initDBProject assigns it on the GL thread while handlers and the preview
     * callback read it elsewhere. This makes each read see the latest assigned project.
     */
    volatile DBProject project;

    @AfterViews
    void afterViews(){
        Utils.debugFormat("AvatarLocalPreviewActivity afterViews");

        // Must come before initProjectList, whose item clicks queue events on surfaceView.
        initSurfaceView();
        initProjectList();
        initCameraSwitch();
        initAudioSwitch();

        // receive camera preview frames
        cameraHandler.addListener(this);
    }

    private void initAudioSwitch() {

        // When checked, sets the current project's animation speed to 10, otherwise back to 1. The
        // animation is found in the renderer's map under the project's hashCode.
        audioSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Utils.debugFormat("AvatarLocalPreviewActivity on audio switch checked : %s", isChecked);
            if (project != null) {
                IDBAnimation animation = (IDBAnimation) renderer.getIdbAnimationMap().get(project.hashCode());
                animation.speedX(isChecked ? 10.0f : 1.0f);
            }
        });
    }

    @Click(R.id.avatar_local_preview_name_button)
    void nameButtonClicked(){
        // The name is applied only to a project that already exists; text entered before any
        // costume is loaded is not kept.
        String userName = nameEditText.getText().toString();
        if (project != null){
            project.setUserName(userName);
        }
    }

    private void initCameraSwitch() {
        cameraSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

            Utils.debugFormat("AvatarLocalPreviewActivity on camera switch checked : %s", isChecked);

            // Turning on starts the camera and turning off stops it. The stop callback ignores
            // both completion and error codes.
            if (isChecked){
                cameraHandler.startCamera(null, false, false);
            }else {
                cameraHandler.stopCamera(new VoipComplete() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(int i) {
                    }
                });
            }

            // Only the project present at toggle time is updated here.
            if (project != null){
                project.setShowVideo(isChecked);
            }
        });
    }

    private void initProjectList() {

        File root = new File(ROOT_PATH);
        if (root.exists() && root.isDirectory()){
            Utils.debugFormat("AvatarLocalPreviewActivity root path:\"%s\" existed." ,ROOT_PATH);
            fileNames = root.list();
            // File.list returns null when the directory cannot be read; an empty array keeps the
            // adapter count at zero instead of failing.
            if (fileNames == null) {
                fileNames = new String[0];
            }
            projectNameAdapter = new TextAdapter(fileNames);
            projectNameRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            projectNameRecyclerView.setAdapter(projectNameAdapter);

            projectNameAdapter.setOnItemClickLitener((view, position) -> {
                if (position <= fileNames.length){
                    Utils.debugFormat("AvatarLocalPreviewActivity onItemClick : %s", fileNames[position]);
                    // the project is built on the GL thread
                    surfaceView.queueEvent(() -> initDBProject(surfaceWidth, surfaceHeight, fileNames[position]));
                }
            });
        }else {
            Utils.debugFormat("AvatarLocalPreviewActivity root path:\"%s\" not existed." ,ROOT_PATH);
        }
    }

    private void initSurfaceView() {

        surfaceView = new GLSurfaceView(this);

        // Of the four callbacks only onSurfaceChanged does anything: it records the size that
        // later project creation needs.
        renderer = new GLBaseRenderer(surfaceView, new GLBaseRenderer.StateListener() {
            @Override
            public void onDestroyed() {
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                surfaceWidth = width;
                surfaceHeight = height;
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        }, true);

        // Index 0 places the GL surface beneath the layout's other children, so the lists and
        // switches stay drawn on top of it.
        rootLayout.addView(surfaceView, 0);
    }

    void initDBProject(int surfaceWidth, int surfaceHeight, String costumeName){

        Utils.debugFormat("AvatarLocalPreviewActivity initDBProject " );

        // The renderer is cleared before building, so the previously loaded costume is removed
        // before the new one is drawn.
        renderer.clear(false);
        Costume costume = new Costume(costumeName, getPath(costumeName));
        // The texture switch is read only here, so toggling it affects the next costume loaded,
        // not the current one.
        project = dbProjectFactory.createProject(costume, new Rect(0, 0, surfaceWidth, surfaceHeight), textureSwitch.isChecked() ,renderer);
        // Called from the GL thread, but the @UiThread annotation makes AndroidAnnotations post
        // the call to the main thread, where views may be touched.
        initAnimationNameList(costume);
    }

    @UiThread
    void initAnimationNameList(Costume costume){

        // If parsing yields null, the animation list keeps showing the previous costume's entries.
        JsonDragonBonesData dragonBonesData = fileUtils.readJsonObjects(costume.getJsonFile(), JsonDragonBonesData.class);
        if (dragonBonesData != null) {
            String[] animations = dragonBonesData.getAnimations();
            animationNameAdapter = new TextAdapter(animations);
            animationNameRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            animationNameRecyclerView.setAdapter(animationNameAdapter);

            animationNameAdapter.setOnItemClickLitener((view, position) -> {

                if (position <= animations.length){
                    String animationName =  animations[position];
                    Utils.debugFormat("AvatarLocalPreviewActivity animation click:%s", animationName);

                    if (project != null){

                        DBArmature armature = project.getArmature();
                        Map<String, DBAnimation> animationMap = armature.getAnimations();
                        DBAnimation idbAnimation = animationMap.get(animationName);
                        // A name already in the armature's map is played directly. Otherwise
                        // parseAnimation is tried, and the name is played only if that returns
                        // non-null.
                        if (idbAnimation != null || armature.parseAnimation(animationName) != null){
                            armature.playAnimation(animationName);
                        }
                    }
                }
            });
        }
    }

    String getPath(String fileName){

        // For example, a costume named "cat" resolves to "/sdcard/roles/cat".
        return  ROOT_PATH + "/" + fileName;
    }

    /**
     * Shows one row per string, in array order. Both the costume list and the animation list use
     * it with a horizontal layout.
     */
    class TextAdapter extends RecyclerView.Adapter<TextAdapter.TextViewHolder>{

        String[] textNames = new String[0];
        private OnItemClickListener onItemClickListener;

        public TextAdapter(String[] textNames) {
            this.textNames = textNames;
        }

        @Override
        public TextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            TextViewHolder textViewHolder = new TextViewHolder(
                    LayoutInflater.from(AvatarLocalPreviewActivity.this).inflate(R.layout.avatar_local_preview_item, parent, false)
            );

            return textViewHolder;
        }

        @Override
        public void onBindViewHolder(TextViewHolder holder, int position) {
            holder.textView.setText(textNames[position]);

            if (onItemClickListener != null) {
                // The click position comes from getLayoutPosition at tap time, not from the
                // position given at bind time. The listener is attached only if one was set before
                // the row was bound; both callers set it right after setAdapter, before layout
                // binds any rows.
                holder.itemView.setOnClickListener(v -> {
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.itemView, pos);
                });

            }
        }

        @Override
        public int getItemCount() {
            return textNames.length;
        }

        class TextViewHolder extends RecyclerView.ViewHolder{

            TextView textView;
            public TextViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.avatar_local_preview_textView);
            }
        }

        /**
         * Stores the listener consulted in onBindViewHolder; replacing it affects only rows bound
         * afterwards.
         */
        public void setOnItemClickLitener(OnItemClickListener mOnItemClickListener) {
            this.onItemClickListener = mOnItemClickListener;
        }
    }

    /**
     * Receives the tapped row's view and its layout position.
     */
    interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    @Override
    public void onVoipPreviewDataCallback(VoipImage voipImage) {
        // Frames are dropped until a project with a video frame exists. Otherwise each frame is
        // rendered with its own rotation value.
        if (project != null && project.getVideoFrame() != null ){
            project.getVideoFrame().render(voipImage, true, voipImage.rotation, 0);
        }
    }

    /**
     * Decoded frames are not used on this screen.
     */
    @Override
    public void onVoipDecodedDataCallback(VoipImage voipImage){
    }

    /**
     * Remote video changes are ignored here.
     */
    @Override
    public void remoteVideoChanged(boolean enable) {

    }
}
