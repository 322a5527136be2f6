/*
 * Builds DBProject and display item objects for costumes, loading each costume's bone JSON with
 * help from a static cache keyed by costume name. Loading prefers the costume's soft JSON file; if
 * that file is absent, the source JSON is read and costumeAction.divideJsonFile is called for the
 * costume. costumeUpdate drops a costume's entry and reloads it, and it is the only method that
 * puts data into the cache. Both create methods log failures and return null.
 */
package me.torrenor.mobileedu.gameengine.bone;

import android.graphics.Rect;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import me.torrenor.mobileedu.actions.CostumeActions;
import me.torrenor.mobileedu.actions.interfaces.ICostumeAction;
import me.torrenor.mobileedu.activity.view.DBProjectDisplayItemImp;
import me.torrenor.mobileedu.gameengine.opengl.GLBaseRenderer;
import me.torrenor.mobileedu.model.Costume;
import me.torrenor.mobileedu.util.FileUtils;
import me.torrenor.mobileedu.util.Utils;
import me.torrenor.mobileedu.util.interfaces.IFile;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * DBProject的工厂类
 */

@EBean(scope = EBean.Scope.Singleton)
public class DBProjectFactory {
    /**
     * Injected by AndroidAnnotations; init_ in DBProjectFactory_ assigns both fields.
     */
    @Bean(FileUtils.class) IFile fileUtils;
    @Bean(CostumeActions.class) ICostumeAction costumeAction;
    /**
     * Static and keyed by costume name, so costumes sharing a name share one entry.
     */
    private final static Map<String, JsonDragonBonesData> dragonBonesData = new HashMap<>();

    /**
     * 更新Costume的JsonFile数据
     * @param costume 要刷新的Costume
     */
    public void costumeUpdate(Costume costume){
        if(costume == null)
            return;
        // The entry is removed before loading so the load below cannot return the stale cached
        // value; if loading fails, the entry stays removed.
        dragonBonesData.remove(costume.getName());
        try {
            JsonDragonBonesData jsonDragonBonesData = loadJsonDragonBonesData(costume);
            if(jsonDragonBonesData != null)
                dragonBonesData.put(costume.getName(),jsonDragonBonesData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化DragonBoneData
     */
    public JsonDragonBonesData loadJsonDragonBonesData(Costume costume) throws FileNotFoundException {
        JsonDragonBonesData jsonDragonBonesData;
        // A null costume or a missing JSON path yields null rather than an exception.
        if(costume == null || costume.getJsonFile() == null)
            return null;
        jsonDragonBonesData = dragonBonesData.get(costume.getName());
        // On a cache miss, data is read from disk each time and not stored here.
        if(jsonDragonBonesData == null) {
            File softFile = new File(costume.getSoftJsonFile());
            if (softFile.exists()) {
                Utils.debugFormat("DBProjectFactory create dragon bone data from soft json file:%s", softFile.getAbsolutePath());
                jsonDragonBonesData = fileUtils.readJsonObjects(softFile.getAbsolutePath(), JsonDragonBonesData.class);
            } else {
                Utils.debugFormat("DBProjectFactory create dragon bone data from source json file:%s", softFile.getAbsolutePath());
                jsonDragonBonesData = fileUtils.readJsonObjects(costume.getJsonFile(), JsonDragonBonesData.class);
                // divideJsonFile runs after the source file has been read, on every cache miss
                // where the soft file does not exist.
                costumeAction.divideJsonFile(costume);
            }
        }
        return jsonDragonBonesData;
    }


    public DBProject createProject(Costume costume, Rect rect,boolean useTexture2,GLBaseRenderer renderer) {
        if(costume == null)
            return null;
        JsonDragonBonesData jsonDragonBonesData = null;
        try {
            jsonDragonBonesData = loadJsonDragonBonesData(costume);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Constructor exceptions are printed and turned into a null return.
        if(jsonDragonBonesData != null) {
            try {
                return new DBProject(costume,rect,jsonDragonBonesData,useTexture2, renderer);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else{
            Utils.debug("DBProject jsonDragonBonesData is null , costume is " + costume.getName());
        }
        return null;
    }
    /**
     * Same steps as createProject but builds a DBProjectDisplayItemImp; a null costume reaches
     * loading, which returns null, and the log line is skipped for it.
     */
    public DBProjectDisplayItemImp createProjectDisplayItem(Costume costume, Rect rect, boolean useTexture2, GLBaseRenderer renderer) {
        JsonDragonBonesData jsonDragonBonesData = null;
        try {
            jsonDragonBonesData = loadJsonDragonBonesData(costume);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if(jsonDragonBonesData != null && !jsonDragonBonesData.equals("")) {
            try {
                return new DBProjectDisplayItemImp(costume,rect,jsonDragonBonesData,useTexture2, renderer);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else{
            if(costume != null){
                Utils.debug("DBProject jsonDragonBonesData is null , costume is " + costume.getName());
            }
        }
        return null;
    }
}
