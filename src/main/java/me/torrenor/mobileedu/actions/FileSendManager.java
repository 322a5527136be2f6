/*
 * Sends chat messages that carry files, one at a time from a queue, and separately uploads files
 * in numbered chunks as they are produced. Chunks go to per-file missions in fileUploadBlocks, and
 * a single background chain uploads them one after another, retrying after a second and stopping a
 * mission after MAX_ERROR failures. A message whose file is still being chunk-uploaded is parked
 * on its mission. When the last chunk succeeds, the remote url is recorded in fileUploaded and the
 * message is fed back into addMessage. addMessage swaps in known remote urls, saves the message
 * and queues it; doFileSend picks the upload path, and finished sends call sendNext to start the
 * next queued message.
 */
package me.torrenor.mobileedu.actions;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.handwin.im.HttpUploadListener;
import com.palmwin.proxy.JsonProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import me.torrenor.mobileedu.actions.interfaces.IFileSendManager;
import me.torrenor.mobileedu.actions.interfaces.IMessageSendActions;
import me.torrenor.mobileedu.database.entity.DuduContact;
import me.torrenor.mobileedu.database.entity.DuduMessage;
import me.torrenor.mobileedu.handler.DBHandler;
import me.torrenor.mobileedu.handler.EventSender;
import me.torrenor.mobileedu.handler.FileHandler;
import me.torrenor.mobileedu.handler.interfaces.IDBHandler;
import me.torrenor.mobileedu.handler.interfaces.IEventSender;
import me.torrenor.mobileedu.handler.interfaces.IFileHandler;
import me.torrenor.mobileedu.model.FileResult;
import me.torrenor.mobileedu.model.VideoMessageData;
import me.torrenor.mobileedu.net.INetHandler;
import me.torrenor.mobileedu.net.NetHandler;
import me.torrenor.mobileedu.net.NetHandlerRetryInvocationHandler;
import me.torrenor.mobileedu.net.protocol.BlockUploadResult;
import me.torrenor.mobileedu.net.protocol.FileExist;
import me.torrenor.mobileedu.net.protocol.UploadFileResult;
import me.torrenor.mobileedu.sp.ConversationShareTimeSp_;
import me.torrenor.mobileedu.sp.UserInfoSP_;
import me.torrenor.mobileedu.util.CacheVideoPathUtils;
import me.torrenor.mobileedu.util.CommonCallback;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.ImageUtils;
import me.torrenor.mobileedu.util.JsonUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.ICacheVideoPathUtils;
import me.torrenor.mobileedu.util.interfaces.IFile;
import me.torrenor.mobileedu.util.interfaces.IImageUtils;
import me.torrenor.mobileedu.util.interfaces.IJsonUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Single shared instance, so the queue, the missions and the url cache below are shared by every
 * caller; messagePool and isSending are guarded by this object's monitor, the mission list and
 * blockUploading by fileUploadBlocks.
 */
@EBean(scope = EBean.Scope.Singleton)
public class FileSendManager implements IFileSendManager {

    /**
     * Consecutive failed attempts allowed per block before its mission is stopped, giving ten
     * attempts spaced by the one-second retry delay; a non-zero server result code jumps straight
     * to this count.
     */
    private final static int MAX_ERROR = 10;
    /**
     * Counter for mission ids passed to the server, starting at a random value from 0 to 99 and
     * increased by one per new mission; it is only incremented while fileUploadBlocks is locked.
     */
    private static int MISSION_ID = new Random().nextInt(100);

    @RootContext
    Context context;

    @Bean(EventSender.class)
    IEventSender eventSender;

    @Bean(MessageSendActions.class)
    IMessageSendActions messageSendActions;

    @Bean(DBHandler.class)
    IDBHandler dbHandler;

    @Bean(FileHandler.class)
    IFileHandler fileHandler;

    @Bean(invocationHandler = NetHandlerRetryInvocationHandler.class, value = NetHandler.class)
    INetHandler netHandler;

    @Bean(FileUtils.class)
    IFile fileUtils;

    @Bean(ImageUtils.class)
    IImageUtils imageUtils;

    @Bean(JsonUtils.class)
    IJsonUtils jsonUtils;

    @Bean(CacheVideoPathUtils.class)
    ICacheVideoPathUtils cacheVideoPathUtils;

    @Pref
    ConversationShareTimeSp_ conversationShareTimeSp;
    @Pref
    UserInfoSP_ userInfoSP;

    /**
     * True while a message from messagePool is being sent, so addMessage only queues; changed only
     * inside this object's synchronized methods.
     */
    private boolean isSending = false;
    private Deque<DuduMessage> messagePool = new LinkedList<>();

    /**
     * One numbered chunk of a file; last marks the final chunk, which makes uploadBlock finish the
     * mission, and uploadBlock reads data, id and last directly.
     */
    public class FileBlock{
        private byte[] data;
        private int id;
        private boolean last = false;
        public FileBlock(int id,byte[] data,boolean last){
            this.data = data;
            this.last = last;
            this.id = id;
        }

        public byte[] getData(){
            return data;
        }

        public int getId(){
            return id;
        }
    }

    /**
     * Upload state of one file, found by its file name: the chunks still to upload in arrival
     * order, the server's upload id, the message waiting for the file, and failure bookkeeping.
     */
    class FileBlockUploadMission{
        private DuduMessage message;
        private List<FileBlock> blocks = new ArrayList();
        private String uploadId;
        /**
         * Consecutive failures of the current block; reset to zero on each success.
         */
        private int errorTime = 0;
        private String fileName;
        /**
         * Set false after too many failures; the mission then stays in the list, but
         * uploadNextBlock skips its blocks and addMessage no longer parks messages on it.
         */
        private boolean running = true;
        /**
         * Highest chunk id seen so far, sent with the last chunk as the final index.
         */
        private int blockId;
        /**
         * Total bytes added, used only for logging.
         */
        private int missionSize = 0;
        public FileBlockUploadMission(String fileName){
            this.fileName = fileName;
            missionId = String.valueOf(MISSION_ID++);
        }

        private String missionId;

        /**
         * Appends without sorting, so chunks upload in the order they arrive even if ids are out
         * of order; blockId keeps the maximum, e.g. ids 0, 2, 1 leave blockId at 2.
         */
        public synchronized FileBlock addBlock(byte[] data,boolean last,int id){
            FileBlock fileBlock = new FileBlock(id, data, last);
            blocks.add(fileBlock);
            missionSize+=data.length;
            if(id>blockId){
                blockId = id;
            }
            return fileBlock;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getUploadId() {
            return uploadId;
        }

        public void setUploadId(String uploadId) {
            this.uploadId = uploadId;
        }

        public List<FileBlock> getBlocks(){
            return blocks;
        }

        /**
         * Drops a chunk once it has been uploaded; called only after success, so a failed chunk
         * stays first in line.
         */
        public synchronized void blockOver(FileBlock block){
            blocks.remove(block);
        }
    }

    /**
     * Remote urls of finished uploads, keyed by the chunked file's name or, for plain uploads, by
     * the file's MD5. As a WeakHashMap, an entry can vanish once its key string is no longer
     * referenced elsewhere, so a miss only means uploading again.
     */
    private Map<String,String> fileUploaded = new WeakHashMap<String,String>();

    /**
     * Missions in creation order; the list also serves as the lock for missions, blockUploading
     * and the url recording of chunk uploads.
     */
    private List<FileBlockUploadMission> fileUploadBlocks = new ArrayList<FileBlockUploadMission>();
    /**
     * True while a background upload chain is running, so at most one chunk is in flight at a
     * time.
     */
    private boolean blockUploading = false;

    @Override
    public void uploadFileBlock(String fileName,byte[] data,int dataLen,boolean finished,int index){
        // Copies the first dataLen bytes into a new array so the queued chunk no longer depends on
        // the caller's buffer, which may be longer than the valid data.
        byte[] targetData = new byte[dataLen];
        System.arraycopy(data,0,targetData,0,dataLen);
        addNewFileBlock(fileName,targetData,finished,index);
    }


    @Override
    public void removeFileBlock(String fileName){
        // Drops the mission so none of its remaining chunks are uploaded; the server-side cancel
        // runs in the background and is possible only once an upload id was received.
        synchronized (fileUploadBlocks){
            FileBlockUploadMission mission =getMissionByFile(fileName);
            if(mission!=null){
                Utils.debugFormat("BlockUpload cancel mission:%s ",mission.getUploadId());
                deleteMissionFromServer(mission);
                fileUploadBlocks.remove(mission);
            }
        }
    }

    @Background
    void deleteMissionFromServer(FileBlockUploadMission mission){
        if(!TextUtils.isEmpty(mission.uploadId)){
            netHandler.cancelBlockUpload(mission.uploadId);
        }
    }

    private void addNewFileBlock(String fileName,byte[] data,boolean finished,int index){
        Utils.debugFormat("BlockUpload addFileUpload file:%s id:%d,len:%d",fileName,index,data.length);
        // Creates the mission on the first chunk of a file. If no chain is running, this chunk
        // starts one; otherwise the running chain reaches it through uploadNextBlock.
        synchronized (fileUploadBlocks){
            FileBlockUploadMission mission = getMissionByFile(fileName);
            if(mission==null){
                mission = new FileBlockUploadMission(fileName);
                fileUploadBlocks.add(mission);
            }
            FileBlock block = mission.addBlock(data,finished,index);

            if(blockUploading==false){
                Utils.debugFormat("BlockUpload not uploading,direct upload");
                blockUploading=true;
                doBlockupload(fileName,block);
            }
        }
    }

    @Background
    void doBlockupload(String fileName,FileBlock block){
        FileBlockUploadMission mission;
        // Looked up again because removeFileBlock may have dropped the mission since the block was
        // scheduled; a missing mission just moves the chain on.
        synchronized (fileUploadBlocks){
            mission = getMissionByFile(fileName);
        }
        if(mission==null){
            uploadNextBlock();
            return;
        }
        Utils.debugFormat("BlockUpload do upload file:%s id:%d,uploadId:%s",fileName,block.getId(),mission.getUploadId());
        boolean upSucess = uploadBlock(mission,block);
        if(upSucess){
            Utils.debugFormat("BlockUpload upload successed.");
            if(mission!=null){
                mission.errorTime = 0;
                mission.blockOver(block);
            }
            uploadNextBlock();
        }else{
            // A null result counts as one failure; a server error code has already set errorTime
            // to MAX_ERROR, so this increment stops the mission at once.
            mission.errorTime++;
            // The mission stops and any parked message is marked failed, but the chain goes on
            // with other missions instead of ending.
            if(mission.errorTime>=MAX_ERROR){
                Utils.debugFormat("BlockUpload upload exceed max error.");
                mission.running = false;
                if(mission.message!=null){
                    sendTimeOutBroadcast(mission.message);
                }
                uploadNextBlock();
                return;
            }
            Utils.debugFormat("BlockUpload upload failed, reupload");
            // Retries the same block after one second; the chain stays active, so blockUploading
            // remains true meanwhile.
            delayRetryUploadBlock(fileName,block);
        }
    }

    @Background(delay = 1000)
    void delayRetryUploadBlock(String fileName,FileBlock block){
        doBlockupload(fileName,block);
    }

    /**
     * Returns the text after the last dot, or "tmp" when there is none; e.g. "clip.part.mp4" gives
     * "mp4".
     */
    private String getFileExtend(String fileName){
        int pos = fileName.indexOf('.');
        if(pos<0){
            return "tmp";
        }
        int extIndex = fileName.lastIndexOf('.');
        return fileName.substring(extIndex+1);
    }

    private boolean uploadBlock(FileBlockUploadMission mission,FileBlock block) {
        boolean res = false;


        // Non-last chunks send -1; the last one sends the highest chunk id seen, e.g. 4 for chunks
        // 0 to 4.
        String localOss = block.last?mission.blockId+"":"-1";

        BlockUploadResult result = netHandler.uploadFileBlock(mission.getUploadId(), block.data,
                block.id,Integer.parseInt(localOss),getFileExtend(mission.fileName),mission.missionId);
        if (result != null && result.getResultCode() == 0) {
            // The first successful response supplies the upload id; later chunks reuse it, so a
            // response without an id keeps the old one.
            if(!TextUtils.isEmpty(result.getUploadId())){
                mission.setUploadId(result.getUploadId());
            }
            if(block.last){
                Utils.debugFormat("BlockUpload upload over:%s,size:%d",result.getFileUrl(),mission.missionSize);
                DuduMessage parked;
                // Removing the mission, recording the url and taking the parked message happen
                // under one lock, so addMessage either parks on the mission or finds the url when
                // one was returned. addMessage is called after the lock is left, keeping its lock
                // order of this monitor, then fileUploadBlocks.
                synchronized (fileUploadBlocks){
                    fileUploadBlocks.remove(mission);
                    if(!TextUtils.isEmpty(result.getFileUrl())){
                        fileUploaded.put(mission.fileName,result.getFileUrl());
                    }
                    parked = mission.message;
                }
                if(parked!=null){
                    addMessage(parked);
                }
            }
            res = true;
        }else if(result!=null){
            // Any non-zero code is treated as final: errorTime is set to MAX_ERROR so the caller
            // stops the mission without retrying.
            if(result.getResultCode()!=0){
                mission.errorTime = MAX_ERROR;
                Utils.debugFormat("BlockUpload upload fail %d:%s.",result.getResultCode(),result.getResultMsg());
            }
        }

        return res;
    }

    /**
     * Continues the chain with the first running mission that still has chunks, so earlier
     * missions are drained before later ones; with nothing left it clears blockUploading so the
     * next addNewFileBlock starts a new chain. doBlockupload is a background call, so this does
     * not recurse on the stack.
     */
    private void uploadNextBlock(){
        Utils.debugFormat("BlockUpload upload next block.");
        synchronized (fileUploadBlocks){
            for(FileBlockUploadMission entry:fileUploadBlocks){
                if(entry.getBlocks().size()>0 && entry.running){
                    doBlockupload(entry.fileName,entry.getBlocks().get(0));
                    return;
                }
            }
            Utils.debugFormat("BlockUpload not data,stop.");
            blockUploading = false;
        }
    }

    /**
     * video_sm messages upload their image, video and audio in the background; other messages
     * whose raw value starts with "http" are sent as is, and the rest are uploaded from the local
     * path held in msgRaw.
     */
    private void doFileSend(DuduMessage message) {
        Utils.debug("debug:fileSend "+message.getMsgRaw());
        if (message.getMsgType().equals("video_sm")) {
            uploadVideoAndImage(message);
        } else {
            Utils.debug("doFileSend : "+message.getMsgRaw());

            if (message.getMsgRaw().startsWith("http")) {
                sendHttpFileMessage(message);
            } else {
                uploadFile(message);
            }
        }
    }

    private void uploadFile(final DuduMessage message) {
        // Both the memory cache and the server check are keyed by the file's MD5, so the same file
        // sent twice is uploaded once.
        String fileMd5 = imageUtils.getImageMD5(message.getMsgRaw());
        String url = fileUploaded.get(fileMd5);
        if(url!=null){
            Utils.debug("debug:fileSend uploaded in mem");
            onFileSendSucc(url,message);
        }else{
            FileExist fileExist = netHandler.getImageUploaded(fileMd5);
            // The server reports a stored copy only with result code 2000 and exist equal to 1.
            if(fileExist !=null && (fileExist.getResultCode()== 2000 && fileExist.getExist() ==1)){
                Utils.debug("debug:fileSend uploaded in server cache");
                fileUploaded.put(fileMd5,fileExist.getFileUrl());
                onFileSendSucc(fileExist.getFileUrl(),message);
            }else {
                Utils.debug("debug:fileSend upload not exist");
                int ret = netHandler.upload(message.getMsgRaw(), false, new HttpUploadListener() {
                    @Override
                    public void success(int id, Object response, int code) {
                        Utils.debug("debug:fileSend success");
                        FileResult result = JsonProxy.fromJson(String.valueOf(response), FileResult.class);
                        if (result == null) {
                            reUpload(message);
                        } else {
                            fileUploaded.put(fileMd5,result.getFileUrl());
                            onFileSendSucc(result.getFileUrl(),message);
                        }
                    }

                    @Override
                    public void error(int code, int msgid, String content, int resultcode) {
                        Utils.debug("debug:fileSend error... reupload");
                        reUpload(message);
                    }

                    @Override
                    public void uploadProgress(int code, long count, long now, int resultcode) {
                        // Percent of bytes sent, e.g. now 512 of count 2048 gives 25.
                        int progress = (int) (100L * now / count);
                        progress = progress == 100 ? progress - 1 : progress;//100 is reported only once the message is sent
                        onUploadProgress(progress,message);
                    }
                });

                // -1 means the upload could not be started, so the message fails and the queue
                // moves on; otherwise the listener finishes the send.
                if(ret==-1){
                    Utils.debug("debug:fileSend error,fail");
                    sendTimeOutBroadcast(message);
                    sendNext();
                }
            }
        }
    }

    /**
     * Shared success end of uploadFile: sends the url message, reports it and starts the next
     * queued message.
     */
    private void onFileSendSucc(String url,DuduMessage message){
        Utils.debug("debug:fileSend send success"+message.getMsgRaw());
        sendUrlMessage(message, url);
        sendProgressBroadcast(message);
        sendNext();
    }

    private void sendHttpFileMessage(final DuduMessage message) {
        // already uploaded: send the url as it is
        new Thread(() -> {
            Utils.debug("debug:fileSend already send "+message.getMsgRaw());
            sendUrlMessage(message, message.getMsgRaw());
            // Progress 100 with status -1 is reported here at once because the file needs no
            // upload.
            message.setMsgStatus(-1);
            message.setProgress(100);
            sendProgressBroadcast(message);
            sendNext();
        }).start();
    }

    //upload file order ： image then video, then audio
    @Background
    void uploadVideoAndImage(DuduMessage message) {
        VideoMessageData videMessageData = JsonProxy.fromJson(message.getMsgRaw(), VideoMessageData.class);
        try {
            // Each uploadFile call blocks until its upload finishes and stores the remote url on
            // the message; the first failure skips the rest and marks the message failed, and
            // sendNext runs either way.
            uploadFile(message.getFile2Url(), IFileHandler.CacheDir.IMAGE, message::setFile2Url);

            uploadFile(message.getFileUrl(), IFileHandler.CacheDir.VIDEO, message::setFileUrl);

            String audioUrl = videMessageData.getExtra().getAudioUrl();
            uploadFile(audioUrl, IFileHandler.CacheDir.AUDIO, message::setFile3Url);

            sendVideoUrlMessage(message);
        } catch (Exception ex) {
            Utils.debugFormat("FileSend send video fail");
            messageSendFail(message);
        } finally {
            sendNext();
        }
    }

    /**
     * Status 4 marks the message failed; it is saved and reported through the progress broadcast.
     */
    private void messageSendFail(DuduMessage message) {
        message.setMsgStatus(4);
        dbHandler.updateDuduMessage(message);
        sendProgressBroadcast(message);
    }

    /**
     * Paths already starting with "http" are left alone. Otherwise the file is uploaded
     * synchronously and moved to the local cache path of its new url, so the cached copy is found
     * under the remote address; a null path throws from startsWith and fails the whole send.
     */
    private void uploadFile(String file, IFileHandler.CacheDir targetCacheDir, CommonCallback<String> ifSuccess) throws Exception {
        if (!file.startsWith("http")) {
            UploadFileResult result = netHandler.upload(file, false);

            if (result == null || TextUtils.isEmpty(result.getFileUrl())) {
                throw new Exception("Upload file fail");
            }

            String targetFile = null;

            if (targetCacheDir == IFileHandler.CacheDir.VIDEO ) {
                targetFile = fileHandler.getLocalVideoFilePath(result.getFileUrl());
            } else if (targetCacheDir == IFileHandler.CacheDir.IMAGE ) {
                targetFile = imageUtils.getFrescoImageCacheFileName(result.getFileUrl());

            } else if (targetCacheDir == IFileHandler.CacheDir.AUDIO ) {
                targetFile = fileHandler.getLocalAudioFilePath(result.getFileUrl());
            }

            if (targetFile !=  null) {
                fileUtils.renameFile(file, targetFile);
            }
            ifSuccess.callback(result.getFileUrl());
        }
    }

    /**
     * Status -1 with a progress value marks an upload in progress.
     */
    private void onUploadProgress(int progress,DuduMessage message) {
        Utils.debug("onUploadProgress : " + progress + ", " + message.getMsgType());
        message.setProgress(progress);
        message.setMsgStatus(-1);
        sendProgressBroadcast(message);
    }

    /**
     * Messages to the user's own id or to a local contact are marked status 1 here without going
     * through messageSendActions, then saved at the end; others are saved and handed to
     * messageSendActions.
     */
    private void sendVideoUrlMessage(DuduMessage message) {
        Utils.debug("UploadVideo: sendVideoUrlMessage");
        DuduContact duduContact = dbHandler.getDuduContact(message.getConversationId());

        if(message.getConversationId().equals(userInfoSP.uid().get())){
            message.setMsgStatus(1);
            updateConversationList();
        }else{
            if(duduContact!=null && duduContact.isLocal()){
                message.setMsgStatus(1);
                updateConversationList();

                eventSender.sendMsgStatusChangeEvent(message.getMsgUUID(), message.getMsgId(), message);
                broadcastUploadVideoResult(message,true);
            }else{
                // stored before it is sent, as sendUrlMessage does: the send's success then writes the sent status
                dbHandler.updateDuduMessage(message);
                messageSendActions.sendMessage(message);
                return;
            }
        }
        dbHandler.updateDuduMessage(message);
    }

    private void broadcastUploadVideoResult(DuduMessage message, boolean isSucc) {
        Utils.debug("UploadVideo: broadcastUploadVideoResult");
        Intent intent = new Intent("me.torrenor.mobilecg_video_upload_result");
        intent.putExtra("message", message);
        intent.putExtra("is_succ", isSucc);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Records the current time as the last share time and signals that the conversation list
     * changed.
     */
    private void updateConversationList() {
        conversationShareTimeSp.lastShareTime().put(System.currentTimeMillis());
        eventSender.conversationUpdate();
    }

    protected void sendUrlMessage(DuduMessage message, String url) {
        Utils.debug("debug:fileSend upload file_url:"+url);

        //copy the local image to the cache paths of the uploaded url
        if (message.getMsgType().equals("picurl")) {
            String pathOld = message.getMsgRaw();
            String pathThumbNew = imageUtils.getFrescoImageCacheFileName(Utils.getThumbUrl(url));
            String pathNew = imageUtils.getFrescoImageCacheFileName(url);
            fileUtils.copyFile(pathOld, pathThumbNew);
            fileUtils.copyFile(pathOld, pathNew);
        }
        // msgRaw is replaced only after the copies, since its old value is the local source path.
        message.setMsgRaw(url);
        dbHandler.updateDuduMessage(message);
        messageSendActions.sendMessage(message);
    }

    private void sendProgressBroadcast(DuduMessage message) {
        Intent progressIntent = new Intent("me.torrenor.mobilecg_file_upload");
        progressIntent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(progressIntent);
    }

    /**
     * After a 5000 ms pause the whole send is retried, until the message is 120 seconds old; then
     * sendNext runs and the message is marked failed.
     */
    private void reUpload(DuduMessage message) {
        if (isMessageExpire(message.getSendTime())) {
            sendNext();
            sendTimeOutBroadcast(message);
        } else {
            Utils.sleep(5000);
            doFileSend(message);
        }
    }

    /**
     * Marks the message failed with status 4 and reports it through the status event, the video
     * result broadcast and the database; used for chunk and plain uploads as well as videos.
     */
    private void sendTimeOutBroadcast(DuduMessage message) {
        message.setMsgStatus(4);
        eventSender.sendMsgStatusChangeEvent(message.getMsgUUID(), message.getMsgId(), message);
        broadcastUploadVideoResult(message, false); //fail
        dbHandler.updateDuduMessage(message); //fail
    }

    /**
     * Expired once 120000 ms, two minutes, have passed since sendTime, e.g. a message sent 130 s
     * ago.
     */
    private boolean isMessageExpire(long sendTime) {
        return System.currentTimeMillis() - sendTime >= 120000L;
    }

    /**
     * Linear search by exact file name; callers hold the fileUploadBlocks lock, and a stopped
     * mission is still returned.
     */
    private FileBlockUploadMission getMissionByFile(String filePathName){
        for(int i=0;i<fileUploadBlocks.size();i++){
            FileBlockUploadMission existMission = fileUploadBlocks.get(i);
            if(existMission.fileName.equals(filePathName)){
                return existMission;
            }
        }
        return null;
    }

    /**
     * Copies rather than moves, leaving the source in place; failures are only logged so the send
     * goes on.
     */
    private void renameSourceFile(String oldPath, String newPath) {
        try {
            fileUtils.copyFile(oldPath, newPath);
        } catch (Exception ex) {
            Utils.debug("uploadImageAfterVideo image upload succ error : " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * A message with no fileUrl is dropped without queuing. If its file is still being
     * chunk-uploaded, the message is parked on that mission, replacing any earlier one, and comes
     * back here when the upload ends. Otherwise known remote urls replace the local paths and the
     * message is saved and queued; when idle, the first queued message is sent in the calling
     * thread while this monitor is held.
     */
    @Override
    synchronized public void addMessage(DuduMessage message) {
        Utils.debug("debug:fileSend add "+message.getMsgRaw()+"  isSending " + isSending);

        synchronized (fileUploadBlocks){
            String filePath = message.getFileUrl();
            if(filePath==null){
                return;
            }
            FileBlockUploadMission existMission = getMissionByFile(filePath);
            if(existMission!=null && existMission.running){
                //the message is queued once the block upload of this file finishes
                Utils.debug("BlockUpload mission is block uploading");
                existMission.message = message;
                return;
            }
            // Urls from finished chunk uploads are keyed by file path, so a hit means the video
            // needs no second upload.
            String url = fileUploaded.get(filePath);
            if(url!=null){
                File file = new File(filePath);
                Utils.debugFormat("BlockUpload mission1 uploaded %s size:%d",url,file.length());
               message.setFileUrl(url);
            }
            if(message.getFile2Url()!=null){
                String file2Path = message.getFile2Url();
                String url2 = fileUploaded.get(file2Path);
                if(url2!=null){
                    Utils.debugFormat("BlockUpload mission2 uploaded %s",url2);
                    // The local image is copied to the cache path of its remote url before the
                    // path is swapped.
                    renameSourceFile(file2Path, imageUtils.getFrescoImageCacheFileName(url2));
                    message.setFile2Url(url2);
                }
            }
            dbHandler.updateDuduMessage(message);
        }

        messagePool.addLast(message);
        if (!isSending) {
            isSending = true;
            doFileSend(messagePool.removeFirst());
        } else {
            Utils.debug("debug:fileSend pool " + messagePool.size());
        }
    }

    /**
     * Starts the next queued message or clears isSending; it can run on listener or background
     * threads, so it shares the monitor with addMessage.
     */
    synchronized private void sendNext() {
        if (messagePool.size() > 0) {
            isSending = true;
            doFileSend(messagePool.removeFirst());
        } else {
            isSending = false;
        }
    }
}
